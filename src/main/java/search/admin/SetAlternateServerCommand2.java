/*
 * Records an alternate server for an index: it takes the index name, host and port from the
 * request arguments and passes them to AltServerCatalog.updateSiteEntry with the flag true,
 * replying with one result line.
 */
package search.admin;

import itm.nr.index3.AltServerCatalog;
import itm.nr.index3.NRIndexCatalog;
import search.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class SetAlternateServerCommand2
////////////////////////////////////////////////////////////////////////////////
class SetAlternateServerCommand2 extends CatalogAdminHandler implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public SetAlternateServerCommand2(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      Vector args = request.getArgs();
      String indexName, server;
      int port;

      try {
         indexName = (String)args.elementAt(0);
         server = (String)args.elementAt(1);
         // The port must parse as a decimal int; a missing argument and a value such as "80x" both
         // give syntax error code 1.
         port = Integer.parseInt((String)args.elementAt(2));
      } catch (ArrayIndexOutOfBoundsException e) {
         printResult("1 Syntax Error");
         return;
      } catch (NumberFormatException e) {
         printResult("1 Syntax Error");
         return;
      }

      NRIndexCatalog nric = new NRIndexCatalog();
      nric.host = server; nric.port = port;
      try {
         // ItemNotFoundException and IOException map to the same code 28, so the reply does not
         // say whether the index was unknown or the write failed.
         AltServerCatalog.updateSiteEntry(indexName, server, port, true);
      } catch (ItemNotFoundException e) {
         printResult("28 Unable to set alternate server");
         return;
      } catch (IOException e) {
         printResult("28 Unable to set alternate server");
         return;
      }
      printResult("0 OK");
   }
}
