package search.admin;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Crawler administration operations. Creates a CrawlerAdminHandler that can
 * accept requests CRAWLER_STOP, CRAWLER_LISTEN, CRAWLER_NEXT, and
 * CRAWLER_MONITOR.
 * 
 */
public class CrawlerAdminHandler extends CrawlerHandler 
{
	public static final String LISTEN_COMMAND = "CRAWLER_LISTEN";
	public static final String MONITOR_COMMAND = "CRAWLER_MONITOR";
	public static final String NEXT_COMMAND = "CRAWLER_NEXT";
	public static final String STOP_COMMAND = "CRAWLER_STOP";
	public static final String GET_COMMAND = "CRAWLER_GET";
	public static final String SET_COMMAND = "CRAWLER_SET";

	/**
	 * Constructs CrawlerAdminHandler putting the command names in a table with
	 * their handlers.
	 * 
	 * @param resultStream 	Input/Output stream 
	 */
	public CrawlerAdminHandler(PrintStream resultStream)
	{
		super(resultStream);
		handlers = new Hashtable<String, CommandHandler>();
		handlers.put("CRAWLER_LISTEN", new FlushCommand(resultStream));
		handlers.put("CRAWLER_MONITOR", new WaitAndStopCommand(resultStream));
		handlers.put("CRAWLER_NEXT", new CrawlerNextHandler(resultStream));
		handlers.put("CRAWLER_STOP", new StopIndexingCommand(resultStream));
	}

	/**
	 * Constructor for subclasses; sets up no handler table.
	 * 
	 * @param resultStream 	Input/Output stream 
	 */
	public CrawlerAdminHandler(PrintStream resultStream, int i)
	{
		super(resultStream);
	}

	public void pause(int millis)
	{
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException ie) {
		}
	}
}
