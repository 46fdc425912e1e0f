package search.admin;

import java.io.PrintStream;

/** 
  * Stops a running URL crawler.
  */

class StopIndexingCommand extends CrawlerAdminHandler implements CommandHandler {

   public StopIndexingCommand(PrintStream out) {
     super(out, 0);
   }

   public void handle(NrcpRequest request) 
   {
      this.request = request;
      // Running is cleared before stop is set, and the crawled count resets before OK is sent.
      CrawlerState.verbose = true;

      // Set the crawler running flag to false
      CrawlerHandler.state.setCrawlerRunning(false, CrawlerHandler.state.UNSET);

      // Set the stop flag
      CrawlerHandler.state.setCrawlerStop(true);

      // Reset the crawling count
      CrawlerHandler.crawledCount = 0;

      printResult("0 OK");

      // End the response
      printNextEnd();
      // The response ends the same way WaitAndStopCommand does when it sees the stop flag.
      printEnd();
   }
}
