/*
 * Starts index inversion for a named index. Argument 0 selects merge mode only when it equals "T",
 * and argument 1 names the index. Only one inversion thread runs at a time; it is tracked in the
 * static StatusCommandTable.inversionThread.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

class IndexCommand
        extends StatusCommandTable
        implements CommandHandler2 {

    public IndexCommand (PrintStream ps) {
        super (ps, 0);
    }

    public void handle (Request req) {
        this.request = req;

        boolean merge;
        String indexName;
        Database db;

        Vector args = request.getArguments ();
        try {
            merge = ((String)args.elementAt (0)).equals ("T");
            indexName = (String)args.elementAt (1);
            db = null;
        } catch (ArrayIndexOutOfBoundsException ex) {
            printError ("1 Syntax Error");
            return;
        }

        try {
            db = NRIndexCatalog.getInstance ()
                                .getIndex (indexName);
        } catch (PathNotFoundException ex) {
            printError ("12 No such NRindex");
            return;
        }

        // A still-running earlier thread makes the request fail with code 5 instead of starting a
        // second one; a finished or absent thread lets it go ahead.
        if ((StatusCommandTable.inversionThread != null)
                && (StatusCommandTable.inversionThread.isAlive ())) {
            printError ("5 Indexing in progress");
            return;
        }

        StatusCommandTable.inversionThread = new UpdateInversionThread (db,
                                                               merge);
        printError ("0 OK");

    }
}
