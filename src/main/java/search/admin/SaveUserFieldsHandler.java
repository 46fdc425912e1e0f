/*
 * Saves user-defined fields through the inherited commitEntries, replying 57 if it throws
 * IOException and "0 OK" otherwise.
 */
package search.admin;

import java.io.IOException;
import java.io.PrintStream;

class SaveUserFieldsHandler extends EntryStore implements CommandHandler {
	public SaveUserFieldsHandler(PrintStream resultStream) {
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request) {
		this.request = request;
		try {
			commitEntries();
		}
		catch (IOException ioe) {
			printResult("57 Unable to save user-defined fields");
			return;
		}
		printResult("0 OK");
	}
}
