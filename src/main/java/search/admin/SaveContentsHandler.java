/*
 * Commits the template edit started through ContentsWriter and maps the result codes of
 * commitTempFile to reply lines.
 */
package search.admin;

import java.io.IOException;
import java.io.PrintStream;

class SaveContentsHandler extends ContentsWriter implements CommandHandler {
	public SaveContentsHandler(PrintStream resultStream) {
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request) {
		this.request = request;
		try {
			// RESULT_OK matches no case and falls through to "0 OK"; an IOException, including the
			// one thrown when nothing is open, becomes code 40.
			switch (commitTempFile()) {
			case RESULT_IN_USE:
				printResult("20 Unable to delete referenced format template");
				return;
			case RESULT_DEFAULT:
				printResult("47 Cannot delete default template");
				return;
			}
		}
		catch (IOException ioe) {
			printResult("40 Unable to save format template");
			return;
		}
		printResult("0 OK");
	}
}
