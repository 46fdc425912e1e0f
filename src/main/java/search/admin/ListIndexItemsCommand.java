/*
 * Lists the alternate servers recorded for a named index, printing each entry of
 * AltServerCatalog.getServersForSite as an NRIndexCatalog string on its own line.
 */
package search.admin;

import itm.nr.index3.AltServerCatalog;
import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import itm.nr.index3.NRIndexCatalog;
import search.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class ListIndexItemsCommand
////////////////////////////////////////////////////////////////////////////////
class ListIndexItemsCommand extends CatalogAdminHandler implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public ListIndexItemsCommand(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      Vector args = request.getArgs();
      String indexName;

      try {
         indexName = (String)args.elementAt(0);
      } catch (ArrayIndexOutOfBoundsException e) {
         printResult("1 Syntax Error");
         printEnd();
         return;
      }

      // Success is reported before the lookup; ItemNotFoundException and IOException are caught
      // without output, so a missing index or a read failure yields "0 OK" with a short or empty
      // list.
      printResult("0 OK");

      try {
         IndexCatalog catalog = IndexCatalog.getInstance();
         Database db = catalog.getDatabase(indexName);
         Vector v = AltServerCatalog.getServersForSite(db);
         for(int ix=0; ix<v.size(); ix++) {
            // Each element must be an NRIndexCatalog; any other type throws ClassCastException,
            // which is not caught here.
            printCaseLine(((NRIndexCatalog)v.elementAt(ix)).toString());
         }
      } catch (ItemNotFoundException e) {
      } catch (IOException e) {}

      printEnd();
   }
}
