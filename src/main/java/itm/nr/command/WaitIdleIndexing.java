package itm.nr.command;

import java.io.PrintStream;

/**
 * Class for handling the request to block until the crawler is idle
 */

class WaitIdleIndexing extends CrawlerProtocol implements CommandHandler2 {
	/** Constructor */
	public WaitIdleIndexing(PrintStream writer) {
		super(writer, 0);
	}

	/** Handle the work for the given request */
	public void handle(Request request) {
		this.request = request;
		printError("0 OK");
		int setByWhich;

		// Wait for the crawler to become idle
		do
		{
			// Re-reads the crawler state until it reports IDLE.
			setByWhich = crawlerState.getSetByWhich();
		} while (setByWhich != CrawlerStatus.IDLE);
		
		// A stop request gets a next-end marker instead of the monitor response. The flag is then
		// cleared, so the next wait replies normally.
		if (!crawlerState.getCrawlerStop())
		{
			sendMonitorResponse();
			sendEnd();
		}
		else
		{
			sendNextEnd();
			sendEnd();
			// Reset the stop flag
			crawlerState.setCrawlerStop(false);
		}
	}

}
