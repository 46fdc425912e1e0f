package itm.nr.command;

import search.util.EscapingProperties;

import java.io.PrintStream;
import java.util.Vector;

/**
 * This class implements the functionality for handling the expand url file
 * command for lists when running as a thread.
 */
public class UrlExpandCrawlerThread extends Thread {

	private String indexPath;
	public static final String LIST_C_ACTION = "LIST_C"; // NRCP LIST [C]
	public static final String LIST_CM_ACTION = "LIST_CM"; // NRCP LIST [CM]
	private String action; // this string is LIST_C or LIST_CM
	private String urlFilter;
	private String stopTerms;
	private String urlFilterValue;
	private String outputPath;
	private String parameter;

	private ListCrawler crawlerThread;
	public int priority;
	public boolean started = false;
	public EscapingProperties extensions;
	public static PrintStream out = null;
	private PrintStream ownOut;
	private String url;
	private String urlList;
	private int depth;
	public static UrlFileCommand urlSession = null;

	public UrlExpandCrawlerThread(PrintStream ps, String cmd, int prio,
			EscapingProperties tok, String list, String msg, int dpth) {
		// Each new instance replaces the static urlSession and out. The crawl events of each
		// instance go to its own stream.
		urlSession = new UrlFileCommand(ps, prio);
		this.indexPath = msg;
		out = ps;
		ownOut = ps;
		url = cmd;
		priority = prio;
		extensions = tok;
		urlList = list;
		depth = dpth;
		action = null;
		urlFilter = null;
		stopTerms = null;
		urlFilterValue = null;
		outputPath = null;
		parameter = null;
		crawlerThread = null;
	}

	public String getIndexPath() {
		return indexPath;
	}

	public String getUrlFilterValue() {
		return urlFilterValue;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public String getStopTerms() {
		return stopTerms;
	}

	public String getAction() {
		return action;
	}

	public String getParameter() {
		return parameter;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 
	 * Splits the '|' separated arguments into the six fields.
	 * 
	 * @return false if the arguments do not have six fields
	 * @param arguments
	 *            java.lang.String
	 */
	public boolean parseFields(String arguments) {
		// Exactly six '|' fields are expected, for example "LIST_C|filter|stop|value|path|param".
		// On any other count the fields keep their earlier values.
		Vector fields = urlSession.tokenize(arguments, "|");
		if (fields.size() == 6) {
			action = (String) fields.elementAt(0);
			urlFilter = (String) fields.elementAt(1);
			stopTerms = (String) fields.elementAt(2);
			urlFilterValue = (String) fields.elementAt(3);
			outputPath = (String) fields.elementAt(4);
			parameter = (String) fields.elementAt(5);
			return true;
		}
		return false;
	}

	/**
	 * Checks the action of the LIST command, creates the ThreadEventCommand
	 * and its ListCrawler, and then starts the ListCrawler to crawl the
	 * expand url file.
	 */
	public void run() {
		// action must be set by parseFields or setAction before run(), since a null action throws
		// here.
		if (action.equals(LIST_C_ACTION)) {
			ThreadEventCommand thrd = new ThreadEventCommand(ownOut, parameter);
			crawlerThread = new ListCrawler(thrd, this);
			this.startCrawl(action, true, true);
			// startCrawl marks the session busy and crawlDepth is set before the crawler thread
			// starts, so monitor replies carry the new depth.
			CommandHandler.crawlDepth = depth;
			crawlerThread.start();
		} else if (action.equals(LIST_CM_ACTION)) {
			ThreadEventCommand thrd = new ThreadEventCommand(ownOut, parameter,
					stopTerms);
			crawlerThread = new ListCrawler(thrd, this);
			this.startCrawl(LIST_C_ACTION, true, true);
			CommandHandler.crawlDepth = depth;
			crawlerThread.start();
		} else {
			System.out.println("Error in NRCPURLExt.java -> run()!");
		}
	}

	public void setUrlFilterValue(String string) {
		urlFilterValue = string;
	}

	public void setOutputPath(String string) {
		outputPath = string;
	}

	public void setStopTerms(String string) {
		stopTerms = string;
	}

	public void setAction(String string) {
		action = string;
	}

	public void setParameter(String string) {
		parameter = string;
	}

	public void setUrl(String string) {
		url = string;
	}

	/**
	 * This method 1) sets the pending path to the action of the crawl
	 * process, and 2) sets the busy tag. pendingPath and busy are static
	 * variables owned by the UrlFileCommand class.
	 * 
	 */
	public void startCrawl(String args, boolean fromIndexBrowser,
			boolean linktableIncluded) {
		// pendingPath takes the action field, either LIST_C or LIST_CM.
		urlSession.pendingPath = action;
		urlSession.busy = true;
		started = true;
	}

	public void startExpansion() {
		// A list that does not split into six fields never starts the thread. A Thread can be
		// started only once.
		if (!parseFields(urlList)) {
			System.out.println("Error in NRCPURLExt.java -> urlExpandCrawlerStart()!");
			return;
		}
		this.start();
	}

}
