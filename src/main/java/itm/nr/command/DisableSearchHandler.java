package itm.nr.command;

import app.search.SearchState;

import java.io.PrintStream;

/**
 * 
 * disables searching.
 */

class DisableSearchHandler extends ToggleCommandSet implements CommandHandler2 {

	public DisableSearchHandler(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;

		SearchState searchState = SearchState.getInstance();
		// This changes the shared SearchState instance. Only OK is sent, with no END.
		searchState.setEnabled(false);

		printError("0 OK");
	}

}
