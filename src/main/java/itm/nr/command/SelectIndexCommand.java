/*
 * Stores the index named by the first argument in the inherited currentIndex field and then resets
 * the settings. On an unknown name, currentIndex stays unchanged and 12 No such NRindex is sent.
 */
package itm.nr.command;

import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

class SelectIndexCommand extends NrIndexCommandHandler implements
		CommandHandler2 {
	public SelectIndexCommand(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;
		Vector args = this.request.getArguments();
		String arg;
		try {
			arg = (String) args.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException ae) {
			printError("1 Syntax Error");
			return;
		}
		try {
			currentIndex = NRIndexCatalog.getInstance().getIndex(arg);
		} catch (PathNotFoundException e) {
			printError("12 No such NRindex");
			sendEnd();
			return;
		}
		resetSettings();
		printError("0 OK");
	}
}
