package search.admin;

import java.io.PrintStream;

/**
 * Handles CRAWLER_NEXT command.
 */
class CrawlerNextHandler extends CrawlerAdminHandler implements CommandHandler 
{
	public CrawlerNextHandler(PrintStream resultStream) {
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request) {
		int setBy;

		this.request = request;

		/**
		 * In the initial state, raise the flag, wait until it is cleared and
		 * reset the running state
		 */
		if (state.getSetByWhich2() == CrawlerState.INITIAL_SET_BY_WHICH) {
			CrawlerState.verbose = true;
			do {
			} while (CrawlerState.verbose); /* wait a while */

			state.setCrawlerRunning2(false, CrawlerState.UNSET);
		}
		/**
		 * wait until the state is back at its initial value
		 */
		while (true) {
			if ((setBy = state.getSetByWhich2()) == CrawlerState.INITIAL_SET_BY_WHICH)
					break;
		}
		printResult("0 OK");

		if (state.getNrRunning2()) {
			state.setCrawlerStop2(true);
			printNextEnd();
			crawledCount = 0;
		}
		else {
			printNextNext();
		}
		printEnd();
	}
}
