/*
 * Closes the shared URL list writer through UrlFileCommand.closeWriter. It replies 0 OK, or 38 if
 * closing throws IOException, with no end line.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;

class SaveUrlListCommand extends UrlFileCommand implements CommandHandler2 {
    public SaveUrlListCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;

        try {
            UrlFileCommand.closeWriter();
        } catch (IOException e) {
            this.printError("38 Unable to save URL file");
            return;
        }

        this.printError("0 OK");
    }
}
