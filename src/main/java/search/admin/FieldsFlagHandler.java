package search.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Saves the fields flag given as the first argument ("T" for true).
 */
class FieldsFlagHandler extends ConfigCommandHandler implements CommandHandler {
	public FieldsFlagHandler(PrintStream out) {
		super(out, 0);
	}

	public void handle(NrcpRequest request) {
		this.request = request;
		Vector args = this.request.getArgs();
		
		boolean contents = false;
		try {
			if (((String)args.elementAt(0)).equals("T")) {
				contents = true;
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			printResult("1 Syntax Error");
			return;
		}

		// Save the store
		try {
			saveStore(contents);
		}
		catch (IOException e) {
			printResult(UNABLE_TO_SAVE_FIELDS);
			return;
		}

		// Tell client the happy news
		printResult("0 OK");
	}
}
