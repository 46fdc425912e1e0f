/*
 * Opens the URL list of an index through UrlFileCommand. It first picks the file name from an
 * optional MOD argument and stores it in the shared static listFileName. It then opens that file
 * in the index directory. The reply is one status line (1, 12, 37 or 0 OK) with no end marker.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class LoadUrlListCommand extends UrlFileCommand implements CommandHandler2 {
    public LoadUrlListCommand(PrintStream stream) {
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
        // Holding the class lock keeps the chosen name and the open together, so another handler
        // locking the same class cannot change listFileName in between.
        synchronized (UrlFileCommand.class) {
        // A second argument of MOD in any case selects index.mod. Example: "idx mod" picks
        // index.mod, while "idx" alone or "idx x" picks FileList.int.
        if (arguments.size() > 1 && ((String)arguments.elementAt(1)).equalsIgnoreCase("MOD")) {
            UrlFileCommand.listFileName = "index.mod";
        } else {
            UrlFileCommand.listFileName = "FileList.int";
        }

        try {
            UrlFileCommand.openListFile(dbPath);
        } catch (IOException e) {
            this.printError("37 Unable to open URL file");
            // Returning here leaves the synchronized block, which releases the lock.
            return;
        }
        }

        this.printError("0 OK");
    }
}
