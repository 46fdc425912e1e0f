/*
 * Replies to a get value request with the help text for the named item: OK, then the text prefixed
 * with the request id when there is one, then END.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * 
 * this class handles the get value command.
 */

class GetValueHandler extends HelpCommands implements CommandHandler2 {

	public GetValueHandler(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;

		Vector arguments = this.request.getArguments();

		String name = null;

		try {
			name = (String) arguments.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) {
			printError("1 Syntax Error");
			sendEnd();
			return;
		}

		String value = null;

		// A failed read is swallowed and leaves value null, so the reply is still OK followed only
		// by END.
		try {
			value = getHelpText(name);
		} catch (IOException e) {
		}

		printError("0 OK");

		if (value != null) {
			printWithRequestId(value);
		}

		sendEnd();

	}

}
