/*
 * Writes the current stop terms through the inherited commitStopTerms and replies with a single
 * result line: code 36 if the write throws IOException, otherwise "0 OK".
 */
package search.admin;

import java.io.IOException;
import java.io.PrintStream;

////////////////////////////////////////////////////////////////////////////////
// Class SaveStopTermsCommand
////////////////////////////////////////////////////////////////////////////////
class SaveStopTermsCommand extends StopTermHandler implements CommandHandler
{
   ////////////////////////////////////////
   // Contructor
   ////////////////////////////////////////

   public SaveStopTermsCommand(PrintStream s)
   {
      super(s, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r)
   {
      request = r;

      try
      {
        commitStopTerms();
      }
      catch (IOException e)
      {
         printResult("36 Unable to save stop terms");
         // Unlike the listing commands, no printEnd follows; the reply is just the result line.
         return;
      }
      printResult("0 OK");
   }
}
