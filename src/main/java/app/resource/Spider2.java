package app.resource;

import itm.nr.command.CrawlerStatus;
import itm.nr.command.UrlExpandCrawlerThread;
import itm.nr.command.UrlFileCommand;
import itm.nr.crawler.Utils;
import itm.nr.url.ResultFileLocator;
import search.util.DailyLogger;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Crawls URLs starting from a root and enumerates the fetched connections.
 */
public class Spider2 implements UrlCallback, Enumeration {	

	protected PrintStream out;
	
	public UrlQueue todo = new UrlQueue();
	protected UrlQueue pending = new UrlQueue();	
	protected Hashtable allowedPrefixes;
	private int maxUrls = 0;
	public Hashtable seen;		
	public ResourceEntry current;	
	private URL currentUrl;	
	private Vector listeners = new Vector();
	private DailyLogger log = new DailyLogger("Spider");	
	private String baseUrl = null;		
	private	int currentDepth;
	/**
	 * This is static, so all instances share it, and the last constructor to set it wins. The
	 * value -1 disables the depth limit in nextElement.
	 */
	public static int maxDepth;
	private Vector excluded = null;
	private Vector seenLinks = new Vector();
	private PrintStream reportStream = null;
	
	/**
	 * This is static and shared by all instances; while it is null, queueIfAllowed queues nothing.
	 */
	public static UrlExpandCrawlerThread adminInfo = null; 
	
	private boolean hasNextUrl = false;		

	public Spider2() {
		this(System.err);
	}

	public Spider2(int maxUrls, int size) {
		this(maxUrls, size, System.err);
	}

	public Spider2(int maxUrls, int size, PrintStream out) {
		this.out = out;
		this.maxUrls = maxUrls;
		// A size of 0 gives an unbounded table; any other size uses SizedHashtable.
		if (size == 0) {
			this.seen = new Hashtable();
		}
		else {
			this.seen = new SizedHashtable(size);
		}                         
	}
	
	public Spider2(PrintStream out) {	
		this.out =  out;
		// maxUrls stays 0 here, which queueLink treats as no cap.
		seen =  new Hashtable();
	}

	public Spider2(String root, int depthLimit, Vector excludedPrefixes, PrintStream out, UrlExpandCrawlerThread adminCallback) throws MalformedURLException {	
		this(root, excludedPrefixes, out, adminCallback);
		maxDepth = depthLimit;										
	}

	public Spider2(String root, PrintStream out) throws MalformedURLException {	
		this(out);		
		currentDepth = 0;		
		baseUrl = root;
		allowedPrefixes = new Hashtable();
		
		if (baseUrl.endsWith("/")) {
			allowedPrefixes.put(baseUrl, baseUrl);					
		}
		else {
			int i = baseUrl.lastIndexOf("/");
			String prefix = baseUrl.substring(0, i+1);
			allowedPrefixes.put(prefix, prefix);						
		}
		addSeed(root);
	}
	
	public Spider2(String root, Vector excludedPrefixes, PrintStream out, UrlExpandCrawlerThread adminCallback) throws MalformedURLException {
		this(root, System.err);
		// The five-argument constructor overwrites this after this constructor returns.
		maxDepth = -1;			
		if (excludedPrefixes == null) {
			excluded = null;			
		}
		else {
			excluded = excludedPrefixes;
		}		
		reportStream = out;
		adminInfo = adminCallback;
	}
	
	/**
	 * Links are queued only when an admin callback is set and the crawler state is not paused. A
	 * URL without "://" is taken as relative and always processed.
	 */
	private void queueIfAllowed(String thisUrlStr, URL page, ResourceEntry context) {
		if (adminInfo != null) {			
    	CrawlerStatus state = UrlFileCommand.crawlerState;								 			 			
			boolean paused = state.paused; 
			if (!paused) {
				// exclude urls from external protocol like mailto and news and prevent to add'm to the todo list
				int pos = thisUrlStr.indexOf("://");
				if (pos < 0) {
					// internal urls
					processLink(thisUrlStr, page, context);
				}
				else {
					String protocol = thisUrlStr.substring(0, pos);			
					if (isAllowedProtocol(protocol)) {
						processLink(thisUrlStr, page, context);					
					}										
				}									
			}
		}
	}
			
	public synchronized void addListener(UrlCallback cb) {
		listeners.addElement(cb);
	}
	
	private void queueLink(String thisUrlStr, URL page, ResourceEntry context) {
		if (isExcluded(thisUrlStr)) {
			return;
		}
		if (!seen.containsKey(thisUrlStr) && matchesPrefix(thisUrlStr, context.hops+1, context.prefix)) {
			// A maxUrls of 0 means no cap.
			if ((maxUrls == 0) || (todo.size() < maxUrls)) {
				todo.enqueue(new ResourceEntry(thisUrlStr, page, context.hops+1, currentDepth, context.prefix));
			}
		}
	}
	
	/**
	 * A seed has hops 0 and no referring URL, which describe prints as "an initial URL".
	 */
	public synchronized void addSeed(String root) throws MalformedURLException {
		URL url = UrlUtil.toUrl(root);
		String urlStr = url.toExternalForm();
		String prefix = Utils.baseUrlStr(urlStr);
		
		todo.enqueue(new ResourceEntry(urlStr, null, 0, currentDepth, prefix));
	}
	private void processLink(String thisUrlStr, URL page, ResourceEntry context) {
		// Only links ending in an html, shtml or txt extension, or in '/', are followed.
		if (!isHtml(thisUrlStr)) {
			return;
		}
		try {
			thisUrlStr = UrlUtil.resolveUrl(page, thisUrlStr).toExternalForm();
			thisUrlStr = appendIndex(thisUrlStr);
			queueLink(thisUrlStr, page, context);
			
			String root = (new URL(new URL(thisUrlStr), "/")).toExternalForm();
			while (thisUrlStr.length() > root.length()) {
				thisUrlStr = thisUrlStr.substring(0, thisUrlStr.lastIndexOf('/', thisUrlStr.length()-2)+1);
				queueLink(thisUrlStr, page, context);				
				if (thisUrlStr.startsWith(context.prefix)) {
					// Each new prefix is recorded once and printed to reportStream, so
					// reportStream must be set before links arrive.
					if (!(allowedPrefixes.containsKey(thisUrlStr))) {
						allowedPrefixes.put(thisUrlStr, thisUrlStr);
						reportStream.println(thisUrlStr);						
					}
				}
			}
		}
		catch (MalformedURLException e) {
			String excMesg = e.getMessage();
			if (isReportableError(excMesg)) {
				reportBrokenLink(describe(page), thisUrlStr, excMesg);
			}
		}					
	}
	
	/**
	 * Report an attemped fetch on an unparseable or broken URL.
	 * @param referringUrl the URL being processed when the
	 *  URL was found
	 * @param url the URL being requested that was malformed
	 * @param message a further description of the problem	 
	 */

	protected void reportBrokenLink(String referringUrl, String url, String message) {
		out.println("Broken link in " + referringUrl);
		out.println("    pointing to " + url);
		out.println("    " + message);
	}
	
	/**
	 * Decide if a malformed-URL message should be reported.
	 * Messages about unknown protocols such as gopher, ftp,
	 * file, telnet, news, mailto and javascript are ignored.
	 * @param message the error message
	 * @return true if the message should be reported, false to ignore
	 */
	 
	private static boolean isReportableError(String message) {
		if (!message.startsWith("unknown protocol: ")) {
			return true;
		}
		// The protocol is the text after the last space of the message.
		String proto = message.substring(message.lastIndexOf(' ') + 1);
		if (proto.equalsIgnoreCase("gopher") || 
		    proto.equalsIgnoreCase("ftp") ||
			proto.equalsIgnoreCase("file") ||
			proto.equalsIgnoreCase("telnet") ||
			proto.equalsIgnoreCase("news") ||
			proto.equalsIgnoreCase("mailto") ||
			proto.equalsIgnoreCase("javascript") 
) {
			return false;
		}
		return true;
	}
	
	public void dumpDone() {
		for (Enumeration e = seen.keys(); e.hasMoreElements(); ) {
			String doneUrl = (String)e.nextElement();
			System.out.println("++ In done.thisUrlStr = " + doneUrl);
		}
	}
	
	public void dumpTodo() {
		for (Enumeration e = todo.elements(); e.hasMoreElements(); ) {
			ResourceEntry entry = (ResourceEntry) e.nextElement();
			System.out.println("-- In todo.thisUrlStr = " + entry.name);
			}
	}

	public void dumpPending() {
		for (Enumeration e = pending.elements(); e.hasMoreElements(); ) {
			ResourceEntry entry = (ResourceEntry) e.nextElement();
			System.out.println("-- In todo_.thisUrlStr = " + entry.name);
			}
	}
	
	public void  dumpExcluded() {
		for (int i=0; i < excluded.size(); i++) {
			System.out.println("++ In excludedUrlVector.v = " + (String)excluded.elementAt(i));
			}
	}

	protected boolean matchesPrefix(String thisUrlStr, int hops, String prefix) {
		if (thisUrlStr.startsWith(prefix)) {
			return true;
		}
		return false;
	}
	
	public boolean isHtml(String thisUrlStr) {
		if (thisUrlStr.endsWith(".html") || thisUrlStr.endsWith(".HTML") ||
		    thisUrlStr.endsWith(".htm") || thisUrlStr.endsWith(".HTM") ||
			thisUrlStr.endsWith(".shtml") || thisUrlStr.endsWith(".SHTML") ||
			thisUrlStr.endsWith(".txt") || thisUrlStr.endsWith(".TXT") || 
			thisUrlStr.endsWith("/")) {
			return true;
		}
		return false;
	}

	/**
	 * Modify a URL string to append "index.html" if needed.
	 * Checks the string identified as a URL to see if it ends
	 * with / and if so appends index.html.
	 * @param thisUrlStr the url being checked
	 * @return the modified url	 
	 */	
	public String appendIndex(String thisUrlStr) {
		if (thisUrlStr.endsWith( "/" )) {
			thisUrlStr += "index.html";
		}
		return thisUrlStr;
	}
	
	private synchronized void fetchNext() {
		// Loops until one unseen entry yields a URL. The name is marked seen before the URL is
		// built, so a malformed name is not retried.
		while (!todo.isEmpty()) {
			current = (ResourceEntry) todo.dequeue();
			if (current.depth <= currentDepth) {
				if (!seen.containsKey(current.name)) {
					seen.put(current.name, current.name);					
					try {
						currentUrl = new URL(current.name);		
						hasNextUrl = true;
						return;
					}
					catch (MalformedURLException e) {
						String excMesg = e.getMessage();
						if (isReportableError(excMesg)) {
							reportBrokenLink(describe(current.url), current.name, excMesg);
						}
					}
					catch (Exception e) {
						reportError(describe(current.url), current.name, e.toString());
					}
				}
			}
			// pass it on for the next level
			else {
					addPending(current);					
			}			
		}
		hasNextUrl = false;		
	}

	/**
	 * Extract the tokens of a String into a Vector of Strings.
	 * Actually uses a StringTokenizer but returns a Vector so the
	 * caller can insert and remove tokens from the collection as well
	 * as just obtain a token count.
	 * @param tokenString the String to parse
	 * @param delim string with one or more delimiter chars	 
	 * @return Vector, the String's tokens
	 */
	 
	public Vector tokenize(String tokenString, String delim) {
		// A null input yields an empty vector, not null.
		Vector tokens = new Vector();
		if (tokenString != null) {
			StringTokenizer tok = new StringTokenizer(tokenString, delim);
			while (tok.hasMoreTokens()) {
				tokens.addElement(tok.nextToken());
			}
			return tokens;
		}
		else {
			return tokens;
		}
	}
		
	public void onHref(String thisUrlStr, URL page, Object context) {
		queueIfAllowed(thisUrlStr, page, (ResourceEntry)context);
	}
	
	public void onSrc(String thisUrlStr, URL page, Object context) {
		queueIfAllowed(thisUrlStr, page, (ResourceEntry)context);
	}
	
	public void onError(String thisUrlStr, URL page, Object context) {
		queueIfAllowed(thisUrlStr, page, (ResourceEntry)context);
	}
	
	public void onClose(String thisUrlStr, URL page, Object context) {
		queueIfAllowed(thisUrlStr, page, (ResourceEntry)context);
	}
	
	/**
	 * This fetches ahead into current and currentUrl. The flag stays set until nextElement
	 * consumes it, so repeated calls do not skip entries.
	 */
	public synchronized boolean hasMoreElements() {
		if (!hasNextUrl) {
			fetchNext();
		}
		return hasNextUrl;
	}
		
	/*
		does this url start with one of the excluded prefixes?
	*/

	public boolean isExcluded(String referringUrl) {
		int i, j;						
		// Surrounding whitespace is trimmed before the prefix match.
		String url = referringUrl.trim();
		
		if (excluded != null) {
			j = excluded.size();
			if (j > 0)
				for (i = 0;  i < j; i++) {
						if (url.startsWith((String)excluded.elementAt(i))) {
							return true;
						}
				}
			else
				return false;
			}
			else
			return false;
		return false;
	}

	/**
	 * The first call for a URL records it and returns false; later calls return true. The lookup
	 * is a linear scan.
	 */
	public boolean isVisited(String referringUrl) {
		// urls outside the base url count as visited
			if (!referringUrl.startsWith(baseUrl)) {
				return true;
				}

			int i, j;			
			if ((j = seenLinks.size()) > 0) {			 			
				for (i = 0;  i < j; i++) {
					if (referringUrl.equals((String)seenLinks.elementAt(i))) {
						return true;
					}
				}
			}
			seenLinks.addElement(referringUrl);										
			return false;
	}

	/**
	 * Decide if links with the given protocol are followed.
	 * @param protocol the protocol of the URL
	 * @return false for gopher, ftp, file, telnet, news, mailto
	 *   and javascript, true otherwise
	 */

	public boolean isAllowedProtocol(String protocol) {															
		if (protocol.equals("gopher") ||
			protocol.equals("ftp") ||
			protocol.equals("file") || 
			protocol.equals("telnet") ||
			protocol.equals("news") ||
			protocol.equals("mailto") ||
			protocol.equals("javascript") 
			) {																
			return false;
		}
		return true;
	}

	/**
	 * Convert a URL to a readable string for error output;
	 * a null URL stands for the initial URL.
	 * @param url the url to format, may be null
	 * @return a String for that URL	 
	 */
	 
	private String describe(URL url) {
		if (url == null)
			return "an initial URL";
		else {
			return url.toExternalForm();
		}
	}
	
	/**
	 * Null is returned when the queue is exhausted, and also when the depth limit is hit or the
	 * fetch fails. Null is therefore not an end marker; use hasMoreElements.
	 */
	public synchronized Object nextElement() {						
		if (!hasNextUrl) {
			fetchNext();                         
		}
		
		if (!hasNextUrl) {          
			return null;                           
		}
		hasNextUrl = false;
		ResourceEntry context = current;		
		URL url = currentUrl;			
		// hops counts link hops from the seed, since queueLink adds 1 per hop.
		if (maxDepth > -1)
				if (context.hops > maxDepth)
			return null;		
		try {
			URLConnection conn = (url).openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();	
			String contentType = conn.getContentType();						
			// Only an exact "text/html" is parsed; any other content type returns the raw
			// connection.
			if ("text/html".equals(contentType)) {
				HtmlParser parser = new HtmlParser(in, url, this, context);
				// Listeners are attached to each new parser, so listeners added later apply only
				// to later pages.
				for (Enumeration e  = listeners.elements(); e.hasMoreElements();) {
					parser.addListener((UrlCallback) e.nextElement());
				}					
				return new HtmlResponse(conn, parser);								
			}
			else {
				return conn;
				}
		}
		catch (FileNotFoundException ee) {
			reportBrokenLink(describe(context.url), context.name, ee.getMessage());
		}
		catch (UnknownHostException ee) {
			reportBrokenLink(describe(context.url), context.name, "unknown host -- " + ee.getMessage());
		}
		catch (Exception ee) {
			reportError(describe(context.url), context.name, ee.toString());
		}      			
		return null;
	}

	
	/**
	 * Report a problem, such as an IO error, that prevents
	 * a URL from being fetched. 
	 * @param referringUrl the URL being processed when the
	 *  problem occurred	 
	 * @param url the URL being requested
	 * @param message a further description of the problem	 
	 */
	 
	protected void reportError(String referringUrl, String url, String message) {
		out.println("Error in " + referringUrl);
		out.println("    pointing to " + url);
		out.println("    " + message);
	}	


	/**
	 * Connects to a URL and, when a parser is found for its file name,
	 * writes it to the crawler output. Returns false on errors.
	 */

	public boolean checkLink(String thisUrlStr) {			
		URLConnection conn = null;
		try {			
			conn = (new URL(thisUrlStr)).openConnection();
			conn.connect();	
			
			Vector urlTokens = tokenize(thisUrlStr, "/");					
			// A URL with no non-slash token makes lastElement throw. That is caught below and
			// returns false.
			String urlName = (String) urlTokens.lastElement();
			String nurl = ResultFileLocator.normalize(thisUrlStr);		
						
			UrlFileCommand adminSession = UrlExpandCrawlerThread.urlSession;						
			String tag = adminSession.findParser(urlName, adminInfo.extensions);
			if (tag != null) {
				int length = conn.getContentLength();                
				long lastModified  = conn.getLastModified();
				UrlExpandCrawlerThread.out.println(nurl + " " + tag + " " + adminInfo.priority + " " + 
																	 		length + "_" + lastModified);
				UrlFileCommand.pagesDone++;
				UrlFileCommand.pagesTotal++;		                			
				// The normalized form is stored in seen only when a parser tag was found.
				seen.put(nurl, nurl);
			}
			return true;
		}
		catch (MalformedURLException ee) {
			String excMesg = ee.getMessage();
			if (isReportableError(excMesg)) {
				// Errors are reported against the entry in current, not against thisUrlStr.
				reportBrokenLink(describe(current.url), current.name, excMesg);
				return false;
			}
		}
		catch (Exception ee) {
			reportError(describe(current.url), current.name, ee.toString());
			return false;
		}
		finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
		return true;
	}
	
	public void addPending(ResourceEntry entry) {		
		// Duplicates are detected by name with a linear scan of pending.
		if (!pending.isEmpty()) {
			for (int i = 0; i < pending.size(); i++) {
				ResourceEntry pendingEntry = (ResourceEntry)pending.elementAt(i);
				if (entry.name.equals(pendingEntry.name)) {					
					return;
				}
			}
		}
		// here entry is not in pending
		pending.enqueue(entry);
	}	
}
