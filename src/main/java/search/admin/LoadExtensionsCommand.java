/*
 * Sends the Ext.lst file of a named index through the inherited sendProperties. The index name is
 * the only argument. A missing name or unknown index gets an error and the end marker before any
 * "0 OK".
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * LoadExtensionsCommand
 * <p>
 */

class LoadExtensionsCommand extends FileMapCommand implements CommandHandler { 

    public LoadExtensionsCommand(PrintStream out) {
        super(out, 0);
    }

    public void handle(NrcpRequest request) {
        this.request = request;
        String useError = "1 Syntax Error";
        String dbError = "12 No such NRindex";

        Vector<String> args = this.request.getArgs(); 

        Database db;
        String dbName;

        try {
            dbName = (String) args.elementAt(0); 
        } catch (ArrayIndexOutOfBoundsException e) {
            printResult(useError);
            printEnd();
            return;
        }

        try {
            db = IndexCatalog.getInstance().getDatabase(dbName);
        } catch (FileNotDirectoryDialog e) {
            printResult(dbError);
            printEnd();
            return;
        }
        String toDir = db.getDirectory();

        printResult("0 OK");

        // An IOException is swallowed, so a missing or unreadable Ext.lst still ends with "0 OK"
        // and the end marker, carrying whatever was sent before the failure.
        try {
            sendProperties(toDir + File.separator + "Ext.lst" );
        } catch (IOException e) {}
        printEnd();
    }
}
