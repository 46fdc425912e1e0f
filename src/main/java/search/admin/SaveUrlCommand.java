/*
 * Persists the file list through the inherited commitFileList and answers with one result line,
 * code 38 when an IOException is thrown and "0 OK" otherwise.
 */
package search.admin;

import java.io.IOException;
import java.io.PrintStream;

////////////////////////////////////////////////////////////////////////////////
// Class SaveUrlCommand
////////////////////////////////////////////////////////////////////////////////
class SaveUrlCommand extends AdminHandler implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public SaveUrlCommand(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      try {
         commitFileList();
      } catch (IOException e) {
         // Code 38 is shared with SaveUrlListCommand, so the code alone does not tell the client
         // which save failed.
         printResult("38 Unable to save URL file");
         return;
      }
      printResult("0 OK");
   }
}
