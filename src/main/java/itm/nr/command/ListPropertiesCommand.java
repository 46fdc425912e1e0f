/*
 * Lists the file map of a named index as "key value" lines. loadFileMap reads the properties for
 * the index. A missing map file is answered as OK with no lines, other read errors and unknown
 * indexes get their own error replies, and each branch ends with sendEnd.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;
import search.util.EscapingProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

class ListPropertiesCommand
        extends NrcpFile
        implements CommandHandler2 {

    public ListPropertiesCommand (PrintStream ps) {
        super (ps, 0);
    }

    public void handle (Request req) {
        this.request = req;

        Vector args = request.getArguments ();

        String indexName;
        try {
            indexName  = (String)args.elementAt (0);
        } catch (ArrayIndexOutOfBoundsException ex) {
            printError ("1 Syntax Error");
            sendEnd ();
            return;
        }

        try {
            Database db = NRIndexCatalog.getInstance ().getIndex (indexName);
            EscapingProperties props = loadFileMap (db);
            // OK is printed only after the map has loaded, so no error line can follow it.
            printError ("0 OK");
            Enumeration e = props.propertyNames ();
            while (e.hasMoreElements ()) {
                String key = (String)e.nextElement ();
                String value = props.getProperty (key);
                printWithRequestId (new StringBuffer (String.valueOf (key)).append (" ")
                                                                          .append (value)
                                                                          .toString ());
            }
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is caught before its superclass IOException, so a map that
            // does not exist yet reads as empty and not as an error.
            printError ("0 OK");
        } catch (IOException ex) {
            printError (UNABLE_TO_OPEN_MAP_FILE);
        } catch (PathNotFoundException ex) {
            printError (NO_SUCH_DATABASE);
        }

        sendEnd ();

    }

}
