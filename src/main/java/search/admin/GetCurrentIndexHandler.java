/*
 * Replies "0 OK" and then, if the default index has a non-empty name, that name in double quotes,
 * followed by the end marker.
 */
package search.admin;

import itm.nr.command.CommandHandler2;
import itm.nr.command.NrCommands;
import itm.nr.command.Request;
import itm.nr.index3.Database;
import search.util.PathNotFoundException;

import java.io.PrintStream;

public class GetCurrentIndexHandler extends NrCommands implements CommandHandler2 {
	public GetCurrentIndexHandler(PrintStream resultStream) {
		super(resultStream, 0);
	}

	public void handle(Request request) {
		this.request = request;
		// The status goes out first, so a PathNotFoundException from the lookup yields OK with an
		// empty list.
		printError("0 OK");
		try {
			Database db = indexRegistry.getDefaultIndex();
			String dbName = indexRegistry.getNameOf(db);
			if (dbName.length() > 0)  
				printWithRequestId("\"" + dbName + "\"");
		}
		catch (PathNotFoundException fnde) {
		}
		sendEnd();
	}
}
