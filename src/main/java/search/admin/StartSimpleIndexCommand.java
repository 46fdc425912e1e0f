/*
 * Handles an update indexing request with two arguments, a clean-index flag and a database name,
 * and stores a new UpdateInversionThread in en unless the current en reports isAlive.
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.PrintStream;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class StartSimpleIndexCommand
////////////////////////////////////////////////////////////////////////////////
class StartSimpleIndexCommand extends AdminCommandHandler implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public StartSimpleIndexCommand(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      boolean cleanIndexFile = false;
      Vector args = request.getArgs();
      String dbName = null;

      try {
         String val = (String)args.elementAt(0);
         // Only the exact string "T" asks for a clean index file; any other value leaves it false.
         if (val.equals("T")) cleanIndexFile = true;
         dbName = (String)args.elementAt(1);
      } catch (ArrayIndexOutOfBoundsException e) {
         printResult("1 Syntax Error");
         return;
      }
      Database db;

      IndexCatalog catalog;
      try {
         catalog = IndexCatalog.getInstance();
         // A missing database surfaces as FileNotDirectoryDialog and maps to code 12.
         db = catalog.getDatabase(dbName);
      } catch (FileNotDirectoryDialog e) {
         printResult("12 No such NRindex");
         return;
      }

      // A live en gets code 5 and the request is dropped; otherwise the previous value is
      // replaced.
      if (en != null && en.isAlive()) {
         printResult("5 Indexing in progress");
         return;
      }
      en = new UpdateInversionThread(db, cleanIndexFile);
      printResult("0 OK");
   }
}
