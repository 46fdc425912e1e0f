package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command handler class for List File Extensions requests.
 */
class ExtListHandler extends NrcpFile implements CommandHandler2 {
    public ExtListHandler(PrintStream out) {
        super(out, 0);
    }

    public void handle(Request r) {
        request = r;

        Vector args = request.getArguments();
        String indexName;

        // get data from argument
        try {
            indexName = (String) args.elementAt(0);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Unlike most handlers, errors here are followed by sendEnd, so the client always
            // receives a terminated listing.
            printError("1 Syntax Error"); sendEnd(); return;
        }

        // make sure named NRindex exists
        Database db = null;
        try {
            db = NRIndexCatalog.getInstance().getIndex(indexName);
        } catch (PathNotFoundException e) {
            printError("12 No such NRindex"); sendEnd(); return;
        }
        // Ext.lst is read from this index directory.
        String path = db.getPath();

        // report success, then listing of file extensions
        printError("0 OK");
        try {
            // A failure reading Ext.lst leaves the listing empty, but the reply has already read
            // "0 OK".
            printPropertyFile(path + File.separator + "Ext.lst");
        } catch (IOException e) {
            // no file formats or problem opening file
        }
        sendEnd();
    }
}
