/*
 * Maps the crawler command names to handler objects in the inherited handlers table, each built
 * with the same output stream. The second constructor registers nothing, and sleep pauses the
 * calling thread.
 */
package itm.nr.command;

import java.io.PrintStream;
import java.util.Hashtable;

public
class CrawlerProtocol extends CommandHandler {
	public final static String LISTEN_CMD = "CRAWLER_LISTEN";
	public final static String MONITOR_CMD = "CRAWLER_MONITOR";
	public final static String NEXT_CMD = "CRAWLER_NEXT";
	public final static String STOP_CMD = "CRAWLER_STOP";
	public final static String GET_CMD = "CRAWLER_GET";
	public final static String SET_CMD = "CRAWLER_SET";

	public CrawlerProtocol(PrintStream outputStream) {
		super(outputStream);

		handlers = new Hashtable();

		/*-- Crawler control ---*/
		handlers.put(LISTEN_CMD, new ShutdownCommand(outputStream));
		handlers.put(MONITOR_CMD, new WaitIdleIndexing(outputStream));
		handlers.put(NEXT_CMD, new WaitIdleCommand(outputStream));

		handlers.put(STOP_CMD, new CrawlerStartHandler(outputStream));
	}

	/**
	 * The int argument is ignored; only the stream reaches the superclass, and the handlers table
	 * is left as the superclass sets it.
	 */
	public CrawlerProtocol(PrintStream outputStream, int dummy) {
		super(outputStream);
	}

	/**
	 * An InterruptedException is caught and dropped, so an interrupted pause returns early and the
	 * thread's interrupted flag stays cleared.
	 */
	public void sleep(int sleepUnit) {
		try {
			Thread.sleep(sleepUnit);
		} catch (InterruptedException ie) {}
		return;
	}


} // CrawlerProtocol
