/*
 * Updates an alternate server that is already registered: it parses name, host and port, requires
 * AltServerStore to know that host and port, and stores the entry as unsubscribed.
 */
package itm.nr.command;

import itm.nr.index3.AltServerStore;
import search.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * store information for an existing alternate server
 */
class SetAlternateServerCommand3 extends CommandDispatcher implements
		CommandHandler2 {
	public SetAlternateServerCommand3(final PrintStream output) {
		// Uses the two-argument dispatcher constructor, which does not build a handler table.
		super(output, 0);
	}

	public void handle(final Request request) {
		this.request = request;
		Vector args = this.request.getArguments();
		String name = null;
		String server;
		int port;

		try
		{
			name = (String) args.elementAt(0);
			server = (String) args.elementAt(1);
			// A non-numeric port such as "80x" gives the same syntax error as a missing argument.
			port = Integer.parseInt((String) args.elementAt(2));
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			printError("1 Syntax Error");
			return;
		}
		catch (NumberFormatException ex)
		{
			printError("1 Syntax Error");
			return;
		}
		boolean subscribed = false;
		String hostName = server;
		if (!AltServerStore.hasServer(hostName, port)) {
			printError("29 Unknown alternate server");
			return;
		}
		// A missing entry and an I/O failure both give code 28.
		try {
			AltServerStore.updateServer(name, server,
					port, subscribed);
		} catch (ItemNotFoundException ex) {
			printError("28 Unable to set alternate server");
			return;
		} catch (IOException ex) {
			printError("28 Unable to set alternate server");
			return;
		}
		printError("0 OK");
	}
}
