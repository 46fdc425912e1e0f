/*
 * Replies with OK, then whatever loadStopWordFile sends for the relative path etc/StopWord.lst,
 * then END.
 */
package itm.nr.command;

import java.io.File;
import java.io.PrintStream;

/**
 *	returns the stop word list
 */

class StopWordListHandler extends StopWordCommandTable implements CommandHandler2 {

	public StopWordListHandler(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;

		printError("0 OK");

		String name = "etc" + File.separator + "StopWord.lst";

		loadStopWordFile(name);

		sendEnd();
	}

}
