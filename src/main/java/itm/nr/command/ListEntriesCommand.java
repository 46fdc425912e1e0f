/*
 * Sends the per-user entries file of a named index. The arguments are index name and user, and the
 * file read is <index path>/<user>Entries.usr. After "0 OK", a file that is missing, unreadable or
 * outside the index just ends the reply with no lines.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class ListEntriesCommand
        extends FormatTemplateCommands
        implements CommandHandler2 {

    public ListEntriesCommand (PrintStream ps) {
        super (ps, 0);
    }

    public void handle (Request req) {
        this.request = req;

        Vector args = request.getArguments ();

        String indexName;
        String user;
        Database db;
        try {
            indexName = (String)args.elementAt (0);
            user  = (String)args.elementAt (1);

            db = null;
        } catch (ArrayIndexOutOfBoundsException ex) {
            printError ("1 Syntax Error");
            sendEnd ();
            return;
        }

        try {
            db = NRIndexCatalog.getInstance ().getIndex (indexName);
        } catch (PathNotFoundException pnfex) {
            printError ("12 No such NRindex");
            sendEnd ();
            return;
        }

        String indexPath = db.getPath ();
        printError ("0 OK");

        FileInputStream fin;
        try {
            String entriesPath = new StringBuffer (String.valueOf (indexPath))
                                               .append ("/")
                                               .append (user)
                                               .append ("Entries.usr")
                                               .toString ();
            // Because user is part of the path, a value such as "../other" would resolve outside
            // the index; such a path ends the reply with no lines.
            if (!isInsideIndex (String.valueOf (indexPath), entriesPath)) {
                sendEnd ();
                return;
            }
            fin = new FileInputStream (entriesPath);
        } catch (IOException ioe) {
            sendEnd ();
            return;
        }
        DataInputStream in = new DataInputStream (fin);
        try {
            String line;
            while ((line = in.readLine ()) != null) {
                // Every '=' becomes a space, so "key=value" is sent as "key value".
                line = line.replace ('=', ' ');
                printWithRequestId (line);
            }
        } catch (IOException e) {
        }
        sendEnd ();
        try {
            fin.close ();
        } catch (IOException e) {
        }
    }

    /**
     * Canonicalizes both paths, which resolves ".." and symbolic links, and ends the base with a
     * separator so that "/idx2" does not count as inside "/idx". Trace: base "/idx/", target
     * "/idx/../etc/x" becomes "/etc/x", which gives false.
     */
    private static boolean isInsideIndex (String indexPath, String filePath)
            throws IOException {
        String base = new File (indexPath + "/").getCanonicalPath ();
        if (!base.endsWith (File.separator)) {
            base = base + File.separator;
        }
        String target = new File (filePath).getCanonicalPath ();
        return target.startsWith (base);
    }

}
