/*
 * Opens a new stop-term list file for an index through the itm.nr.command request API. The two
 * arguments are the index name and a stop term. buildStopTermFileName turns the stop term into a
 * file name, and openNewList opens it under the index path. All replies, including success, are
 * sent through printError.
 */
package search.admin;

import itm.nr.command.CommandHandler2;
import itm.nr.command.Request;
import itm.nr.command.UrlFileCommand;
import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

public class OpenStopTermHandler extends UrlFileCommand implements CommandHandler2
{
	public OpenStopTermHandler(PrintStream resultStream)
	{
		super(resultStream, 0);
	}

	public void handle(Request request)
	{
		this.request = request;
		String term, stopTerm;
		Vector args = this.request.getArguments();
		Database db = null;

		try {
			term = (String)args.elementAt(0);
			// Both arguments are required; a missing one yields code 1 before any lookup.
			stopTerm = (String)args.elementAt(1);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			printError("1 Syntax Error");
			return;
		}

		try {
			db = NRIndexCatalog.getInstance().getIndex(term);
		} catch (search.util.PathNotFoundException e) {
			printError("12 No such NRindex");
			return;
		}

		String dbName = db.getPath();
		// The second argument of buildStopTermFileName is a fixed string; its effect on the name
		// lies in that method.
		String temp = buildStopTermFileName(stopTerm, "Crawler_StopTerm_Selected_Open");
		try {
			openNewList(dbName, temp);
		}
		catch (IOException ioe) {
			// Any IOException while opening the list is reported as code 37.
			printError("37 Unable to open URL file");
			return;
		}

		printError("0 OK");
	}
}
