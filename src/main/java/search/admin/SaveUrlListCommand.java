/*
 * Persists the URL list through the inherited commitUrlList and answers with one result line and
 * no printEnd: code 38 when an IOException is thrown, "0 OK" otherwise.
 */
package search.admin;

import java.io.IOException;
import java.io.PrintStream;

////////////////////////////////////////////////////////////////////////////////
// Class SaveUrlListCommand
////////////////////////////////////////////////////////////////////////////////
class SaveUrlListCommand extends AdminHandler implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public SaveUrlListCommand(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      try {
         // Any exception other than IOException propagates out of handle without a reply.
         commitUrlList();
      } catch (IOException e) {
         printResult("38 Unable to save URL file");
         return;
      }
      printResult("0 OK");
   }
}
