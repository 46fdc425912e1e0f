/*
 * Answers a request for one database's state. The first argument names the index; it is looked up
 * first with a dollar prefix added and, if that throws, under the name as given. The reply is 0 OK
 * plus the state, or 12 No such NRindex.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import search.util.PathNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

class DatabaseInfoCommand extends NrCommands implements CommandHandler2 {

	public DatabaseInfoCommand(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;
		Vector args = this.request.getArguments();
		String sysId;
		Database db;
		// A missing first argument surfaces as ArrayIndexOutOfBoundsException from elementAt and
		// is answered with 1 Syntax Error.
		try {
			sysId = (String) args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException je) {
			printError("1 Syntax Error");
			sendEnd();
			return;
		}
		try {
			String test = indexRegistry.prefixWithDollar(sysId);
			db = indexRegistry.getIndex(test);
		} catch (Exception e) {
			try {
				db = indexRegistry.getIndex(sysId);
			} catch (PathNotFoundException e2) {
				printError("12 No such NRindex");
				sendEnd();
				return;
			}
		}
		printError("0 OK");
		printWithRequestId(String.valueOf(db.getState()));
		sendEnd();
	}
}
