package search.admin;

import java.io.PrintStream;

/** 
  * Waits until the crawler is not setting a status and then either ends
  * the response when the crawler is stopping, or sends the crawler status.
  */

class WaitAndStopCommand extends CrawlerAdminHandler implements CommandHandler {

   public WaitAndStopCommand(PrintStream out) {
     super(out, 0);
   }

   public void handle(NrcpRequest request) 
   {
      this.request = request;
      int setByWhich;

      // OK is sent before waiting, so the client gets it even while the crawler is still setting
      // its status.
      printResult("0 OK");

      // Wait until the crawler has finished setting its status

      do {
	 // Loops with no pause or timeout until the setter mark returns to its initial value.
	 setByWhich = CrawlerHandler.state.getSetByWhich();
      }
      while (setByWhich != CrawlerHandler.state.INITIAL_SET_BY_WHICH);

      if (CrawlerHandler.state.getCrawlerStop()) {
	 // If the crawler is stopping, send the terminating nextEnd()
	 printNextEnd();
	 printEnd();
	 // The stop flag is cleared only after the end markers are sent, so the next call reports the
	 // monitor instead.
	 CrawlerHandler.state.setCrawlerStop(false);
      }
      else { 
	 printMonitor();
	 printEnd();
      }
   }
}
