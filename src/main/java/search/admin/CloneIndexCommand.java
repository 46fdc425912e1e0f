package search.admin;

import itm.nr.index3.Database;
import search.util.FileNotDirectoryDialog;
import search.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

   /**
   * Corresponds to the CLONE NRCP command.
   */

class CloneIndexCommand extends IndexCommandTable implements CommandHandler {
   
   public CloneIndexCommand(PrintStream out) {
      super(out, 0);
   }
   
   public void handle(NrcpRequest request) 
   {
      this.request = request;
      Vector args = this.request.getArgs();
      String fromIndex, toIndex;
      try {
         fromIndex = (String)args.elementAt(0);
         toIndex = (String)args.elementAt(1);
      } catch (ArrayIndexOutOfBoundsException x) {
	 printResult("1 Syntax Error");
         return;
      }
      Database from = null;
      try {
         from = indexCatalog.getDatabase(fromIndex);
      }
      catch (FileNotDirectoryDialog nx) {
	 printResult("12 No such NRindex");
         return;
      }
      // An index being built cannot be cloned.
      if (from.isBeingIndexed()) {
	 printResult("23 Cannot clone a NRindex that is currently being indexed");
         return;
      }
      // Success means the target name is taken. Only a failed lookup goes on to clone.
      try {
         indexCatalog.getDatabase(toIndex);
         printResult("10 NRindex already exists");
         return;
      }
      catch (FileNotDirectoryDialog nx) {    
         try {	
            indexCatalog.cloneDatabase(from, toIndex);
         } catch (IOException x) {
            // Clean up after partial clone
            // No need to warn in case of an error
            try {
               // Removes a partially created target and its schedule entries. If nothing was
               // created, ItemNotFoundException is ignored.
               indexCatalog.removeDatabase(toIndex);
               Scheduler.removeByTerm(toIndex);
            } catch (ItemNotFoundException inf) {
               // Shouldn't need to do anything
            }
            printResult("11 Unable to create NRindex");
            return;
         }
      }
      printResult("0 OK");
   }
}
