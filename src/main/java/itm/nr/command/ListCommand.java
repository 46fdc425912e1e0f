/*
 * Replies OK and then each name from CustomFormatTemplateCatalog.listTemplateFiles on its own
 * line, then end.
 */
package itm.nr.command;

import itm.nr.index3.CustomFormatTemplateCatalog;

import java.io.PrintStream;
import java.util.Vector;

class ListCommand extends ContentsCommands implements CommandHandler2 {
    public ListCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        this.printError("0 OK");
        Vector files = CustomFormatTemplateCatalog.listTemplateFiles();

        // An empty vector leaves only the OK and end lines.
        for(int i = 0; i < files.size(); ++i) {
            this.printWithRequestId((String)files.elementAt(i));
        }

        this.sendEnd();
    }
}
