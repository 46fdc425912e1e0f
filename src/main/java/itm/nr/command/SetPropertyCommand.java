/*
 * Sets one application setting from the first two request arguments, name then value, and ignores
 * any further arguments. Fewer than two arguments make elementAt throw, giving "1 Syntax Error"; a
 * name AppSettings does not know gives "6"; otherwise the reply is "0 OK".
 */
package itm.nr.command;

import search.util.AppSettings;
import search.util.ItemNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

class SetPropertyCommand extends ConfigCommand implements CommandHandler2 {
	public SetPropertyCommand(PrintStream outputStream) { super(outputStream, 0); }

	public void handle(Request request) {
		this.request = request;

		Vector arguments = this.request.getArguments();

		String name, value;

		try {
			name = (String) arguments.elementAt(0);
			value = (String) arguments.elementAt(1);
		} catch (ArrayIndexOutOfBoundsException e) {
			printError("1 Syntax Error");
			return;
		}

		try {
			AppSettings.setProperty(name, value);
		} catch (ItemNotFoundException e) {
			printError("6 Unknown property");
			return;
		}

		printError("0 OK");
	}
}
