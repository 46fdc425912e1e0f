/*
 * Terminates the inherited inversion thread if one is set, drops the reference and replies 0 OK
 * even when none was set.
 */
package itm.nr.command;

import java.io.PrintStream;

class StopInvertCommand extends StatusCommandTable implements CommandHandler2 {
	public StopInvertCommand(PrintStream aWriter) {
		super(aWriter, 0);
	}

	public void handle(Request request) {
		this.request = request;
		if (inversionThread != null) {
			inversionThread.terminate();
		}
		inversionThread = null;
		printError("0 OK");
	}
}
