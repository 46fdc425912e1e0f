package itm.nr.command;

import java.io.PrintStream;

/**
 * Command handler class for Reset NRindex requests.
 */
class ResetIndexHandler extends NrCommands implements CommandHandler2 {
    public ResetIndexHandler(PrintStream out) {
        super(out, 0);
    }

    public void handle(Request r) {
        request = r;

        // try closing default NRindex, if any
        try {
            // Any exception, including unchecked ones, is swallowed here.
            indexRegistry.closeDefaultIndex();
        } catch (Exception e) {}
        // closing is a "best effort", report success regardless of results
        printError("0 OK");
    }
}
