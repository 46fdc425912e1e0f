/*
 * Reports indexing progress as "PROGRESS <urls> <documents>" from the counts InversionThread fills
 * into two Holders, plus an EXCEPTION line with the last recorded error when there is one.
 */
package search.admin;

import search.util.Holder;

import java.io.PrintStream;

////////////////////////////////////////////////////////////////////////////////
// Class ProgressCommand
////////////////////////////////////////////////////////////////////////////////
class ProgressCommand extends AdminCommandHandler implements CommandHandler {
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public ProgressCommand(PrintStream s) {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      printResult("0 OK");

      Holder urlCount = new Holder();
      Holder docCount = new Holder();
      InversionThread.getCounts(urlCount, docCount);
      printCaseLine("PROGRESS " + urlCount.value + " " + docCount.value);

      String s = InversionThread.getLastError();
      // An empty string means no error; getLastError must not return null, or length() throws.
      if (s.length() != 0) {
         printCaseLine("EXCEPTION \"" + s + "\"");
      }
      printEnd();
   }
}
