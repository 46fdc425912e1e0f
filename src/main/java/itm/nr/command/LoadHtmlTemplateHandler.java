/*
 * Handles a request to load an HTML template. It takes only the first argument as the file name,
 * always uses the "HTML" format, and ignores any extra arguments.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler class for Load HTML Template requests.
 */
class LoadHtmlTemplateHandler extends ContentsCommands implements CommandHandler2 {
    public LoadHtmlTemplateHandler(PrintStream out) {
        super(out, 0);
    }

    public void handle(Request r) {
        request = r;

        Vector args = request.getArguments();
        String fileName, format;
        
        // get data from arguments
        try {
            fileName = (String) args.elementAt(0);
			format = "HTML";
        } catch (ArrayIndexOutOfBoundsException e) {
            printError("1 Syntax Error"); return;
        }

        // try setting template, report result
		try {
			 // The static call opens the template; any IOException from it is reported as code 34.
			 ContentsCommands.openContentsTmp(format,fileName);
		} catch (IOException e) {
			printError("34 Cannot open format template"); return;
		}

		printError("0 OK");
	}
}
