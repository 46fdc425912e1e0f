/*
 * Reads a host and a numeric port from the request's first two arguments and passes that entry to
 * AltServerStore.saveServer with true, replying with a single status line.
 */
package itm.nr.command;

import itm.nr.index3.AltServerStore;
import itm.nr.index3.ServerEntry;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Removes a server from the alternate server catalog and from the lists of every index
 */
class DeleteCatalogCommand extends CommandDispatcher implements CommandHandler2 {
	public DeleteCatalogCommand(PrintStream output) {
		super(output, 0);
	}

	public void handle(Request request) {
		this.request = request;
		Vector args = this.request.getArguments();
		ServerEntry server = new ServerEntry();

		// A missing argument or a port such as "abc" both reply "1 Syntax Error", and nothing is
		// saved.
		try {
			server.host = (String) args.elementAt(0);
			server.port = Integer.parseInt((String) args.elementAt(1));
		} catch (ArrayIndexOutOfBoundsException ex) {
			printError("1 Syntax Error");
			return;
		} catch (NumberFormatException ex) {
			printError("1 Syntax Error");
			return;
		}

		try {
			AltServerStore.saveServer(server, true);
		} catch (IOException ex) {
			printError("27 Unable to delete alternate server");
			return;
		}

		// Success goes out through printError, the same route as the error replies.
		printError("0 OK");
	}
}
