/*
 * Replies with the number of items in a named index, finding it through the inherited indexCatalog
 * and printing getCount on a single line after "0 OK".
 */
package search.admin;

import itm.nr.index3.Database;
import search.util.FileNotDirectoryDialog;

import java.io.PrintStream;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class ItemCountCommand
////////////////////////////////////////////////////////////////////////////////
class ItemCountCommand extends IndexCommandTable implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public ItemCountCommand(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      Vector args = request.getArgs();
      String indexName, resolvedName;
      Database db;

      try {
         indexName = (String)args.elementAt(0);
      } catch (ArrayIndexOutOfBoundsException e) {
         // A request without arguments is rejected with code 1.
         printResult("1 Syntax Error");
         printEnd();
         return;
      }
      try {
         // The name is first passed through resolveIndexName; any exception there or in that
         // lookup falls back to the name exactly as given, and only a failure of the second lookup
         // yields code 12.
         resolvedName = indexCatalog.resolveIndexName(indexName);
         db = indexCatalog.getDatabase(resolvedName);
      } catch (Exception e) {
         try {
            db = indexCatalog.getDatabase(indexName);
         } catch (FileNotDirectoryDialog fe) {
            printResult("12 No such NRindex");
            printEnd();
            return;
         }
      }
      printResult("0 OK");
      printCaseLine(String.valueOf(db.getCount()));
      printEnd();
   }
}
