package itm.nr.command;

import java.io.PrintStream;

/**
 * 
 * marks the crawler as paused and stopped.
 */
class CrawlerStartHandler 
	extends CrawlerProtocol
	implements CommandHandler2 {

	/**
	 * 
	 * 
	 * @param out java.io.PrintStream
	 */
	public CrawlerStartHandler (PrintStream out) {

		super (out, 0);

	}

	/**
	 * 
	 * 
	 * @param request  the request to handle
	 */
	public void handle (Request request) {

		this.request = request;

		// The crawler is left paused, not running and stopped.
		CommandHandler.crawlerState.paused = true;

		CommandHandler.crawlerState.setCrawlerRunning (false, CrawlerStatus.NO_STATE);

		CommandHandler.crawlerState.setCrawlerStop (true);

		pagesDone = 0;

		// The reply order is the status line, then NEXT END, then END.
		printError ("0 OK");

		sendNextEnd ();	

		sendEnd ();

	}

}
