package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Command handler class for Save Map requests.
 */
class SaveMapHandler extends NrcpFile implements CommandHandler2 {
    public SaveMapHandler(PrintStream out) {
        super(out, 0);
    }

    /**
     * Takes no arguments. The reply is "0 OK" only if saveFileMap completes, otherwise code 35.
     */
    public void handle(Request r) {
        request = r;

        // try saving map, report results
        try {
            saveFileMap();
        } catch (IOException e) {
            printError("35 Unable to save map"); return;
        }
        printError("0 OK");
    }
}
