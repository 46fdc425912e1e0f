/*
 * Resolves an index to its directory and has NrcpFile.openExtList open the extension list there.
 * The reply is always a single status line with no end marker. It is 1 for a missing argument, 12
 * for an unknown index, 42 when opening throws IOException, and 0 OK otherwise.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Looks up the index path and passes it to openExtList. Failures are reported as 42 and OK is
 * never sent.
 */
class LoadExtensionsCommand extends NrcpFile implements CommandHandler2 {
    public LoadExtensionsCommand(PrintStream stream) {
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
            // Only an IOException from opening is caught and reported as 42.
            NrcpFile.openExtList(dbPath);
        } catch (IOException e) {
            this.printError("42 Unable to open extensions file");
            return;
        }

        // OK is sent only after openExtList returns normally.
        this.printError("0 OK");
    }
}
