/*
 * Writes each request argument, trimmed, as a stop term through the inherited writeStopTerm,
 * replying "0 OK" once all have been written.
 */
package search.admin;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetStopTermsHandler extends StopTermHandler implements CommandHandler {
	public SetStopTermsHandler(PrintStream resultStream) {
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request) {
		this.request = request;
		Vector p = this.request.getArgs();
		int i = 0;
		try {
			// Reading element 0 is only a probe, so a request with no arguments is rejected as a
			// syntax error.
			p.elementAt(i);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			printResult("1 Syntax Error");
			return;
		}
		while (i < p.size()) {
			try {
				String term = (String) p.elementAt(i);
				term = term.trim(); 
				// The first IOException stops the loop with code 16; terms written before it are
				// not undone.
				writeStopTerm(term);
			}
			catch (IOException ioe) {
				printResult("16 Unable to set stop term");
				return;
			}
			i++;
		}
		printResult("0 OK");
	}
}
