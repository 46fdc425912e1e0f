/*
 * Handles the clone request for an index: it takes a source and a target name, refuses when the
 * source is missing, is being indexed or the target already exists, and otherwise copies the
 * source under the new name. Every outcome, success included, is reported as a numbered status
 * line through printError.
 */
package search.admin;

import itm.nr.command.CommandHandler2;
import itm.nr.command.NrCommands;
import itm.nr.command.Request;
import itm.nr.command.Scheduler;
import itm.nr.index3.Database;
import search.util.ItemNotFoundException;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

   /**
   * Corresponds to the CLONE NRCP command.
   */

public class CloneIndexCommand extends NrCommands implements CommandHandler2 {
   
   public CloneIndexCommand(PrintStream out) {
      super(out, 0);
   }
   
   public void handle(Request request) 
   {
      this.request = request;
      Vector args = this.request.getArguments();
      String fromIndex, toIndex;
      try {
         // With fewer than two arguments elementAt throws, which is reported as a syntax error;
         // extra arguments are ignored.
         fromIndex = (String)args.elementAt(0);
         toIndex = (String)args.elementAt(1);
      } catch (ArrayIndexOutOfBoundsException x) {
	 printError("1 Syntax Error");
         return;
      }
      Database from = null;
      try {
         from = indexRegistry.getIndex(fromIndex);
      }
      catch (PathNotFoundException nx) {
	 printError("12 No such NRindex");
         return;
      }
      if (from.isInverting()) {
	 printError("23 Cannot clone a NRindex that is currently being indexed");
         return;
      }
      try {
         // A successful lookup means the name is taken, so only the PathNotFoundException path
         // goes on to copy.
         indexRegistry.getIndex(toIndex);
         printError("10 NRindex already exists");
         return;
      }
      catch (PathNotFoundException nx) {    
         try {	
            indexRegistry.copyIndex(from, toIndex);
         } catch (IOException x) {
            // Clean up after partial clone
            // No need to warn in case of an error
            try {
               // A failed copy may leave a partial target, so it is removed and any schedule
               // entries under its name are cancelled.
               indexRegistry.removeIndex(toIndex);
               Scheduler.cancelByName(toIndex);
            } catch (ItemNotFoundException inf) {
               // Shouldn't need to do anything
            }
            printError("11 Unable to create NRindex");
            return;
         }
      }
      printError("0 OK");
   }
}
