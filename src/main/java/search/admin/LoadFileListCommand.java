package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

   /**
   * Opens the list of URLs of an index, either the FileList.int or the index.mod
   * file in the index's directory.
   */
 
class LoadFileListCommand extends AdminHandler implements CommandHandler {

   public LoadFileListCommand(PrintStream out) {
     super(out, 0);
   }

   /**
    * Argument 0 names the index. An optional MOD in argument 1 selects the modification list.
    */
   public void handle(NrcpRequest request) {
      this.request = request;
      
      //**************************************************************************
      // Fetch database object
      //**************************************************************************
      Vector args = this.request.getArgs();
      Database db = null;

      try {
        // The lookup is inside the same try, so a missing argument fails before the catalog is
        // used.
        String indexNum = (String) args.elementAt(0);
        db = IndexCatalog.getInstance().getDatabase(indexNum);

      } catch (ArrayIndexOutOfBoundsException x) {
        printResult("1 Syntax Error");
        return;
      }
      catch (FileNotDirectoryDialog nx) {
        printResult("12 No such NRindex");
        return;
      }

      String path = db.getDirectory();

      //**************************************************************************
      // Open the file - use the ordinary FileList or the modify list ?
      //**************************************************************************
      if ((args.size() > 1) && ((String) args.elementAt(1)).equalsIgnoreCase("MOD"))
      {
	 // MOD matches in any case. Any other second argument, or none, opens FileList.int.
	 indexFileName = "index.mod";
      }
      else {
	 indexFileName = "FileList.int";
      }


      //**************************************************************************
      // Open the file
      //**************************************************************************
      try {
         // indexFileName must be set before this call, since openIndexFile opens that name inside
         // the index directory.
         openIndexFile(path);
      } catch (IOException x) {
         printResult("37 Unable to open URL file");
         return;
      }

      //*****************************************************
      // If we haven't returned by now, everything's OK!
      //*****************************************************
      printResult("0 OK");
   }
}
