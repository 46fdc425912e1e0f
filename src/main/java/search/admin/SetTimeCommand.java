/*
 * Adds a scheduler entry by parsing a time, a priority and an index name, checking each, and
 * storing the rest of the raw request line to run at that time.
 */
package search.admin;

import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

/**
 * Schedules a command line for a given time, priority and index.
 */
class SetTimeCommand extends ScheduleCommandTable implements CommandHandler {
   
   public SetTimeCommand(PrintStream out) {
      super(out, 0);
   }

   public void handle(NrcpRequest request) {
      this.request = request;
      Vector args = this.request.getArgs();
      Date date;
      int priority;
      String idx;
      try {
         String timeArg =(String)args.elementAt(0);
         date = DateStamp.parseDate(timeArg) ;
         priority = Integer.parseInt((String)args.elementAt(1));
         idx = (String)args.elementAt(2);
      }
      catch (Exception x) {
         printResult("1 Syntax Error");
         return;
      }
      // A name of zero or one character skips the catalog lookup, so it is scheduled unchecked.
      if (idx.length() > 1) {
         try {
            IndexCatalog catalog = IndexCatalog.getInstance();
            catalog.getDatabase(idx);
         } 
         catch (FileNotDirectoryDialog nx) {
            printResult("12 No such NRindex");
            return;
         }
      }
      if (!TimedEntry.isValidPriority(priority)) {
         printResult("1 Syntax Error");
         return;
      }
      String entryStr = request.getLine();
      String vers = NrcpRequest.getProtocolVersion();
      // Skip over the start of the line up to the second protocol version
      int commaPos = entryStr.indexOf(vers, vers.length());
      if (commaPos < 0) {
         printResult("1 Syntax Error");
         return;
      }
      entryStr = entryStr.substring(commaPos);
      if ((new Date()).after(date)) {
         printResult("31 Specified time has passed");
         return;
      }
      Scheduler.add(date, entryStr, priority, idx);
      printResult("0 OK");
   }
}
