package itm.nr.command;

import app.search.FindResult;

import java.io.PrintStream;

/**
 * 
 * disables searching.
 */

class DisableSearchHandler extends SearchCommand implements Handler {

	public DisableSearchHandler(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;

		FindResult fr = FindResult.getInstance();
		// This changes the shared FindResult instance. Only OK is sent, with no END.
		fr.setEnabled(false);

		printError("0 OK");
	}

}
