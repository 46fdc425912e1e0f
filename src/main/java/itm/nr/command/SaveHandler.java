/*
 * Stores the collected nrindex field settings into the current index. The exclusive flag is set
 * only when the first argument is exactly "T"; any other value leaves it false.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * 
 * this class provides the handling of the save nrindex command.
 */
class SaveHandler extends NrIndexCommandHandler implements CommandHandler2 {

	public SaveHandler(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;

		Vector arguments = this.request.getArguments();

		boolean isExclusive = false;

		try {
			String exclusiveString = (String) arguments.elementAt(0);
			if (exclusiveString.equals("T")) {
				isExclusive = true;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// No END line follows either this error or the final status, so the reply is a single
			// line.
			printError(ErrorCodes.SYNTAX_ERROR);
			return;
		}

		try {
			// When no current index is set, saveSettings does nothing and OK is still reported.
			saveSettings(isExclusive);
		} catch (IOException e) {
			printError("51 Unable to save fields");
			return;
		}

		printError(ErrorCodes.OK);

	}

}
