/*
 * Reports whether searching is enabled: OK, then T or F from the shared SearchState prefixed with
 * the request id, then END.
 */
package itm.nr.command;

import app.search.SearchState;

import java.io.PrintStream;

/**
 * 
 * reports whether searching is enabled (T) or not (F).
 */

class SearchStatusHandler extends ToggleCommandSet implements CommandHandler2 {

	public SearchStatusHandler(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;

		printError("0 OK");

		SearchState searchState = SearchState.getInstance();

		boolean isEnabled = searchState.isEnabled();

		if (isEnabled) {
			printWithRequestId("T");
		} else {
			printWithRequestId("F");
		}

		sendEnd();
	}

}
