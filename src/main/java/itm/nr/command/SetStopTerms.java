package itm.nr.command;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler that adds each argument as a trimmed pattern
 */
class SetStopTerms extends NrIndexCommandHandler implements CommandHandler2 {
	/** initialize */
	public SetStopTerms(PrintStream writer) {
		super(writer, 0);
	}

	public void handle(Request request) {
		this.request = request;

		// Extract the values as patterns

		Vector args = this.request.getArguments();

		int pos = 0;

		try {
			pos = 0;
			// Reads element 0 only so that an empty argument list is rejected as a syntax error.
			args.elementAt(pos);
		}

		catch (ArrayIndexOutOfBoundsException e) {
			printError("1 Syntax Error");
			return;
		}

		// Set each pattern

		for (int i = 0; i < args.size(); i++) {
			// Every argument is trimmed and added, including ones that trim to empty.
			String pattern = ((String) (args.elementAt(i))).trim();

			addSetting(pattern);
		}

		// Return results

		printError("0 OK");
	}
}
