/*
 * Reads the stop word list of the named index: the index is looked up in the catalog, the path to
 * its stop word file is built from its directory, and loadStopTerms reads that file once the OK
 * status has been sent.
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Loads the stop word list of an index.
 */

class StopWordCommand extends StopTermHandler implements CommandHandler {

   public StopWordCommand(PrintStream out) {
     super(out, 0);
   }

   public void handle(NrcpRequest request) {
      this.request = request;
      //**************************************************************************
      // Fetch info
      //**************************************************************************
      Vector args = this.request.getArgs();  

      Database db = null;
      String indexName = null;

      try {
        indexName = (String) args.elementAt(0);

      } catch (ArrayIndexOutOfBoundsException x) {
        // Each failure reply is followed by printEnd so the response is always closed before
        // returning.
        printResult("1 Syntax Error");
        printEnd();
        return;
      }
      try {
        db = IndexCatalog.getInstance().getDatabase(indexName);

      } catch (FileNotDirectoryDialog nx) {
        printResult("12 No such NRindex");
        printEnd();
        return;
      }

      String indexPath = db.getDirectory();
      // The file name comes from StopWordFiles.STOP_WORD_FILE joined with the platform separator,
      // so on Unix-like systems a directory d gives d/StopWord.lst.
      String path = indexPath + File.separator + StopWordFiles.STOP_WORD_FILE;

      //**************************************************************************
      // If we haven't returned by now, everything's OK!
      //**************************************************************************
      printResult("0 OK");

      //**************************************************************************
      // Read the stop list for this database
      //**************************************************************************
      loadStopTerms(path);
      // The response is closed only after loadStopTerms returns, so anything it writes falls
      // between the OK status and the end.
      printEnd();
   }
}
