package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler class for Set Stop Terms requests.
 */
class SetStopTermsHandler extends StopWordCommandTable implements CommandHandler2 {
    public SetStopTermsHandler(PrintStream out) {
        super(out, 0);
    }

    public void handle(Request r) {
        request = r;

        Vector args = request.getArguments();
        String term;

        // make sure there is at least one argument
        int i = 0;
        try {
            // Probes index 0 so that an empty argument list is a syntax error.
            args.elementAt(i);
        } catch (ArrayIndexOutOfBoundsException e) {
            printError("1 Syntax Error"); return;
        }

        // try writing each term to the database
        for (i = 0; i < args.size(); i++) {
            try {
                // Terms are trimmed before writing. writeTerm fails unless a stop-word file is
                // open, and terms written before a failure stay written.
                term = ((String) args.elementAt(i)).trim();
                writeTerm(term);
            } catch (IOException e) {
                printError("16 Unable to set stop term"); return;
            }
        }
        printError("0 OK");
    }
}
