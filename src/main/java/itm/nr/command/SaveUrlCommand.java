/*
 * Commits the URL list with commitList and replies through printError with "38" when it throws
 * IOException, otherwise "0 OK".
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;

class SaveUrlCommand extends UrlFileCommand implements CommandHandler2 {
	public SaveUrlCommand(PrintStream outputStream) {
		super(outputStream, 0);
	}

	public void handle(Request request) {
		this.request = request;

		try {
			commitList();
		} catch (IOException e) {
			printError("38 Unable to save URL file");
			return;
		}

		printError("0 OK");
	}
}
