/*
 * Makes the named catalog index the current one for later configuration commands by storing it in
 * the inherited index field and resetting the shared store.
 */
package search.admin;

import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Selects the index passed as a parameter.
 */
class SelectIndexCommand extends ConfigCommandHandler implements CommandHandler {
   
   public SelectIndexCommand(PrintStream out) {
      super(out, 0);
   }
   
   public void handle(NrcpRequest request) {
      this.request = request;
      Vector args = this.request.getArgs();
      String indexNumber;
      try {
         indexNumber = (String)args.elementAt(0);
      }
      catch (ArrayIndexOutOfBoundsException x) {
         printResult("1 Syntax Error");
         return;
      }
      try {
         IndexCatalog catalog = IndexCatalog.getInstance();
         index = catalog.getDatabase(indexNumber);
      }
      catch (FileNotDirectoryDialog nx) {
         printResult("12 No such NRindex");
         // Only this reply also ends the response with printEnd.
         printEnd();
         return;
      }
      // The reset happens only after a successful lookup, so a failed selection leaves the
      // previous index in place.
      ConfigCommandHandler.resetStore();
      printResult("0 OK");
   }
}
