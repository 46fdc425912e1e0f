package itm.nr.command;

import itm.nr.index3.Database;

import java.io.PrintStream;

/**
 * Command handler for returning the name of the active index
 */
class GetActiveIndex extends NrCommands implements CommandHandler2 {
	/** initialize */
	public GetActiveIndex(PrintStream writer) {
		super(writer, 0);
	}

	public void handle(Request request) {
		this.request = request;

		// Return the name

		printError("0 OK");

		// With no index or an empty name, only "0 OK" and the end marker are sent. A leading "$"
		// is stripped, so "$main" goes out as "main" in quotes.
		Database item = indexRegistry.findInvertingIndex();

		if (item != null) {
			String name = indexRegistry.getNameOf(item);
			if (name.length() > 0) {
				if (name.startsWith("$")) {
					name = name.substring(1);
				}
				printWithRequestId("\"" + name + "\"");
			}
		}
		sendEnd();
	}
}
