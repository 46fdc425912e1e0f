/*
 * Handles a full indexing request: it reads a clean-index flag, an index name, a database name and
 * an optional overwrite-tags flag, looks up the database in IndexCatalog, and stores a new
 * FullInversionThread in en unless the current en reports isAlive.
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.PrintStream;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class StartIndexCommand
////////////////////////////////////////////////////////////////////////////////
class StartIndexCommand extends AdminCommandHandler implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public StartIndexCommand(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      boolean cleanIndexFile = false;
      boolean overwriteTags = false;
      Vector args = request.getArgs();
      String val, indexName, dbName = null;

      try {
         val = (String)args.elementAt(0);
         // Only the exact string "T" sets a flag; "t", "true" or any other value leaves it false.
         if (val.equals("T")) cleanIndexFile = true;
         indexName = (String)args.elementAt(1);
         // The second argument must be present for the request to parse, but the database lookup
         // uses this third one.
         dbName = (String)args.elementAt(2);
         if (args.size() > 3) {
            val = (String)args.elementAt(3);
            if (val.equals("T")) overwriteTags = true;
         }
      } catch (ArrayIndexOutOfBoundsException e) {
         printResult("1 Syntax Error");
         return;
      }
      Database db;
      IndexCatalog catalog;
      try {
         catalog = IndexCatalog.getInstance();
         db = catalog.getDatabase(dbName);
      } catch (FileNotDirectoryDialog e) {
         printResult("12 No such NRindex");
         return;
      }

      // The lookup runs before this check, so an unknown database reports code 12 even when en is
      // alive; a live en yields code 5 and is left in place.
      if (en != null && en.isAlive()) {
         printResult("5 Indexing in progress");
         return;
      }
      en = new FullInversionThread(db, cleanIndexFile, overwriteTags);
      printResult("0 OK");
   }
}
