package search.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Command table for the time scheduling of operations.
 */

public class ScheduleCommandTable extends CrawlerHandler {

   /**
    * DELETE is handled by AddTimedEntry as the table stands.
    */
   public ScheduleCommandTable(PrintStream out) {
      super(out); 
      handlers = new Hashtable();
      handlers.put("GET", new ListTimedEntries(out));
      handlers.put("SET", new SetTimeCommand(out));
      handlers.put("DELETE", new AddTimedEntry(out));
      handlers.put("GET_TIME", new ExpiryTimeCommand(out));
   }

   // Used by the single command handlers, which fill no table
   public ScheduleCommandTable(PrintStream out, int dummy) {
      // Leaves handlers unset, so an instance built this way cannot dispatch.
      super(out);
   }
}
