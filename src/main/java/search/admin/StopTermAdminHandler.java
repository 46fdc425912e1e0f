package search.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/** Handles all Stop term related commands. The three commands that it handles are 
 * CRAWLER_URL_STOPTERM_TYPE, CRAWLER_URL_STOPTERM_LIST, CRAWLER_URL_STOPTERM_SELECTED.
 */
public class StopTermAdminHandler extends CrawlerHandler
{
  /**
   * Constructor responsible for adding the handlers for CRAWLER_URL_STOPTERM_TYPE, 
   * CRAWLER_URL_STOPTERM_LIST, and CRAWLER_URL_STOPTERM_SELECTED
   */
  public StopTermAdminHandler(PrintStream out)
  {
    super(out);
    // Replaces any table set up by CrawlerHandler. Keys are mixed case: "Type" goes to
    // StopTermCheckHandler, "List" to LoadStopTermsCommand, and "Selected" to
    // ListStopTermsCommand.
    handlers = new Hashtable();
    handlers.put("Crawler_Url_StopTerm_Type", new StopTermCheckHandler(out));
    handlers.put("Crawler_Url_StopTerm_List", new LoadStopTermsCommand(out));
    handlers.put("Crawler_Url_StopTerm_Selected", new ListStopTermsCommand(out));
  }

  /**
   * Constructor for subclasses; registers no handlers
   */
  public StopTermAdminHandler(PrintStream out, int i)
  {
    super(out);
  }

   /* Sleep for millis msec.
   */
   public void sleepMillis(int millis) {
      // Interruption is swallowed, so the sleep may end early without the caller knowing.
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {}
   }
 
}
