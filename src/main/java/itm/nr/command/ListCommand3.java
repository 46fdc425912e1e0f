package itm.nr.command;

import itm.nr.index3.Database;
import search.util.ResultCodes;
import search.util.PathNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

class ListCommand3 extends NrCommands implements CommandHandler2, ResultCodes {
	
	public ListCommand3(final PrintStream output) {
		super(output, 0);
	}
	
	/**
	* prints the status messages of the named index
	*/
	public void handle(final Request request) {
		this.request = request;
		Vector args = this.request.getArguments();
		String dbName;

		try
		{		
			dbName = (String) args.elementAt(0);
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			
			printError("1 Syntax Error");
			sendEnd();

			return;
		}

		// OK goes out as soon as a name argument exists. An index that cannot be found still gets
		// OK, then no messages, then the end marker.
		printError("0 OK");

		// if this is a database name, try to get it directly instead of
		// trying to interpret it as a path.

		Database record = null;
		// The dollar-prefixed name is tried first. If that lookup throws anything, the plain name
		// is tried as a path. A PathNotFoundException there leaves record null.
		try {
			String prefixedName = indexRegistry.prefixWithDollar(dbName);
			record = indexRegistry.getIndex(prefixedName);
		}
		catch (Exception ex) {
			try {
				// then try as a path
				record = indexRegistry.getIndex(dbName);
			}
			catch (PathNotFoundException ex2) {
			}
		}
		if (record != null) {
			Vector messages = record.getStatusMessages();
			for (int i = 0; i < messages.size(); i++) {
				printWithRequestId((String) messages.elementAt(i));
			}
		}
		sendEnd();
	}
}
