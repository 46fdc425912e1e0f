package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Command handler for saving the stop terms file
 */

class SaveStopTerms extends StopWordCommandTable implements CommandHandler2 {
	public SaveStopTerms(PrintStream writer) {
		super(writer, 0);
	}

	public void handle(Request request) {

		this.request = request;

		// Close the file

		try {
			// Closing the stop word file is what saves it. On IOException, code 36 is sent instead
			// of "0 OK".
			closeStopWordFile();
		}

		catch (IOException e) {
			printError(ErrorCodes2.UNABLE_TO_SAVE_STOP_TERM);
			return;
		}

		// Return results

		printError("0 OK");
	}
}
