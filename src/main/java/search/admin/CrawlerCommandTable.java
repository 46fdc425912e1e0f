package search.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Command table for the URL crawler commands.
 */

public class CrawlerCommandTable
extends CrawlerHandler {

   public static final String CRAWLER_GET_KEY = "CRAWLER_GET";
   public static final String CRAWLER_SET_KEY = "CRAWLER_SET";

   /**
    * Only this constructor fills the handler table with the two crawler commands.
    */
   public CrawlerCommandTable(PrintStream out) {
      super(out);
      handlers = new Hashtable();
      handlers.put(CRAWLER_GET_KEY, new CheckFileListCommand(out));
      handlers.put(CRAWLER_SET_KEY, new NullHandler(out));
   }

   // Used by the single command handlers, which fill no table
   public CrawlerCommandTable(PrintStream out, int dummy) {
      // Leaves handlers unset, so an instance built this way cannot dispatch.
      super(out);
   }
   
   /**
    *	Sleep a certain number of milliseconds
    */
   
   public void pause(int num_millis)
   {
      // An interrupt ends the sleep early and is swallowed, so the call may return before
      // num_millis pass.
      try
      {
	 Thread.sleep(num_millis);
      }
      catch (InterruptedException x) {}
   }
}
