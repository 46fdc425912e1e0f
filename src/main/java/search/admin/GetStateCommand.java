/*
 * Answers a request for one index's enabled state: it reads the index name from the first
 * argument, looks it up in the IndexCatalog singleton, and replies with "0 OK" followed by a
 * single T or F line.
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.PrintStream;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class GetStateCommand
////////////////////////////////////////////////////////////////////////////////
class GetStateCommand extends ConfigCommandHandler implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public GetStateCommand(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      Vector args = request.getArgs();
      String indexName = null;
      Database db;
      IndexCatalog catalog;

      try {
         indexName = (String)args.elementAt(0);
      } catch (ArrayIndexOutOfBoundsException e) {
         // With no argument the reply is syntax error code 1; every path closes the response with
         // printEnd.
         printResult("1 Syntax Error");
         printEnd();
         return;
      }

      try {
         catalog = IndexCatalog.getInstance();
         db = catalog.getDatabase(indexName);
      } catch (FileNotDirectoryDialog e) {
         // An unknown index surfaces as FileNotDirectoryDialog from getDatabase and maps to code
         // 12.
         printResult("12 No such NRindex");
         printEnd();
         return;
      }

      printResult("0 OK");
      printCaseLine(db.getIndexState().isEnabled() ? "T" : "F");
      printEnd();
   }
}
