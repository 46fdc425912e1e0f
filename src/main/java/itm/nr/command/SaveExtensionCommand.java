/*
 * Handles SAVE_EXT, the command NrcpFile maps to this class, by writing out the extension list
 * opened earlier. A closed or empty list or a failed write gives "45", otherwise "0 OK"; both
 * replies go through printError.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;

class SaveExtensionCommand extends NrcpFile implements CommandHandler2 {
        public SaveExtensionCommand(PrintStream outputStream) { super(outputStream, 0); }

        public void handle(Request request) {
                this.request = request;

                try {
                        saveExtensions();
                } catch (IOException e) {
                        printError("45 Unable to save extension");
                        return;
                }

                printError("0 OK");
        }
}
