/*
 * Stops indexing by calling terminate on en when it is set and then clearing en, so a later
 * isAlive check in a start command is not reached through it; the reply is "0 OK" even when en was
 * already null.
 */
package search.admin;

import java.io.PrintStream;

////////////////////////////////////////////////////////////////////////////////
// Class StopIndexCommand
////////////////////////////////////////////////////////////////////////////////
class StopIndexCommand extends AdminCommandHandler implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public StopIndexCommand(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      if (en != null) {
         en.terminate();
      }
      en = null;
      printResult("0 OK");
   }
}
