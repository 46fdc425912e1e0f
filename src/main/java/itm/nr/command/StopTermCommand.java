/*
 * Opens the stop-word file of an index through StopWordCommandTable.openStopWordFile, using the
 * index directory found via NRIndexCatalog. Replies are single status lines (1, 12, 15 or 0 OK)
 * with no end marker.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class StopTermCommand extends StopWordCommandTable implements CommandHandler2 {
    public StopTermCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        this.request = request;
        Vector arguments = this.request.getArguments();
        String indexName;

        try {
            indexName = (String)arguments.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.printError("1 Syntax Error");
            return;
        }

        Database item;
        try {
            item = NRIndexCatalog.getInstance().getIndex(indexName);
        } catch (PathNotFoundException e) {
            this.printError("12 No such NRindex");
            return;
        }

        String dbPath = item.getPath();

        try {
            // An IOException while opening is reported as 15 and OK is not sent.
            StopWordCommandTable.openStopWordFile(dbPath);
        } catch (IOException e) {
            this.printError("15 Unable to open stop term file");
            return;
        }

        this.printError("0 OK");
    }
}
