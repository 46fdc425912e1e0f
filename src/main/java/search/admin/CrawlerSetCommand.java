package search.admin;

import itm.nr.index2.PathUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Sets a file map from a URL either to a directory or to the URL crawler.
 */

class CrawlerSetCommand extends FileMapCommand implements CommandHandler {
   
   public CrawlerSetCommand(PrintStream out) {
     super(out, 0);
   }

   /**
    * Argument 1 picks the mode. The literal URL_CRAWLER maps the URL in argument 0 to the crawler
    * itself. Any other value is taken as a directory path for that URL.
    */
   public void handle(NrcpRequest request) {
      this.request = request;
      Vector args = this.request.getArgs();
      String param1, param2;
      try {
         // Argument 1 is read first, so a request with fewer than two arguments gets a syntax
         // error before any path is resolved.
         param1 = (String)args.elementAt(1);
      }
      catch (ArrayIndexOutOfBoundsException x) {
         printResult("1 Syntax Error");
         return;
      }
      if (!param1.equals("URL_CRAWLER")) {
         try {
            param1 = PathUtil.resolvePath((String)args.elementAt(0));
            // Crude check that param1 is a valid URL
            new URL(param1);
            // Crude check that param2 is a valid directory
            File f =new File(PathUtil.resolvePath((String)args.elementAt(1)));
            if( !f.isDirectory() || !f.exists()){
               printResult("25 Invalid directory");
               return;
            }
            // The map stores the directory in its File.toString form, not the raw argument text.
            param2 = f.toString();
         }
         catch (ArrayIndexOutOfBoundsException x) {
            printResult("1 Syntax Error");
            return;
         }
         catch (MalformedURLException y) {
            printResult("1 Syntax Error");
            return;
         }
         // Create the file map
         try {
            // The map key is the resolved text of argument 0. The URL object only validates it and
            // is discarded.
            FileMapCommand.putFileMap(param1, param2);
         }
         catch (IOException x) {
            printResult("26 Unable to set map");
            return;
         }
         printResult("0 OK");
      }
      else {
         // The URL is mapped to the crawler itself
         param2 = param1;
         // Argument 1 was read above, so argument 0 exists and only a malformed URL can fail here.
         try {
            param1 = PathUtil.resolvePath((String)args.elementAt(0));
            // Crude check that param1 is a valid URL
            new URL(param1);
         }
         catch (MalformedURLException y) {
            printResult("1 Syntax Error");
            return;
         } 
         // Create the file map
         try {
            // The map value is the literal URL_CRAWLER string, which marks the URL as served by
            // the crawler.
            FileMapCommand.putFileMap(param1, param2);
         }
         catch (IOException x) {
            printResult("26 Unable to set map");
            return;
         }
         printResult("0 OK");
      }
   }
}
