/*
 * Adds every request argument, trimmed, to the shared static URL table through addUrl, and replies
 * with one result line.
 */
package search.admin;

import java.io.PrintStream;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class SetCommand
////////////////////////////////////////////////////////////////////////////////
class SetCommand extends ConfigCommandHandler implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public SetCommand(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      Vector args = request.getArgs();
      int ix;

      try {
         // This only checks that a first argument exists; an empty argument list gets syntax error
         // code 1 before anything is added.
         args.elementAt(0);
      } catch (ArrayIndexOutOfBoundsException e) {
         printResult("1 Syntax Error");
         return;
      }

      for(ix=0; ix<args.size(); ix++) {
         String urlName = ((String)args.elementAt(ix)).trim();
         // Each call also raises the pending-add count that saveStore checks to decide whether to
         // set the table's exclusive flag.
         addUrl(urlName);
      }
      printResult("0 OK");
   }
}
