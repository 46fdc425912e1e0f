/*
 * Replies with the alias of a named index. The name is first resolved through the inherited
 * indexCatalog and looked up under the resolved name. If either step throws anything, the raw name
 * is looked up directly instead. Only a failure of that fallback gives "12 No such NRindex".
 */
package search.admin;

import itm.nr.index3.Database;
import search.util.FileNotDirectoryDialog;

import java.io.PrintStream;
import java.util.Vector;

/**
 * GetIndexNameCommand
 * <p>
 */

class GetIndexNameCommand extends IndexCommandTable implements CommandHandler { 

    public GetIndexNameCommand(PrintStream out) {
        super(out, 0);
    }

    public void handle(NrcpRequest request) {
        this.request = request;
        String useError = "1 Syntax Error";
        String dbError = "12 No such NRindex";

        Vector<String> args = this.request.getArgs(); 

        String dbName;
        String showAlias = null;
        Database db;

        try {
            dbName = (String) args.elementAt(0); 
        } catch (ArrayIndexOutOfBoundsException e) {
            printResult(useError);
            printEnd();
            return;
        }

        try {
            String fullName = indexCatalog.resolveName(dbName); 
            db = indexCatalog.getDatabase(fullName);
        } catch (Exception e) {

            try {
                db = indexCatalog.getDatabase(dbName);
            } catch (FileNotDirectoryDialog e1) { 
                printResult(dbError);
                printEnd();
                return;
            }
        }

        printResult("0 OK");

        // With no alias set, the reply is just "0 OK" and the end marker.
        if (( showAlias = db.getAlias()) != null) {
            printCaseLine("\"" + showAlias + "\""); 
        }
	printEnd();
    }
}
