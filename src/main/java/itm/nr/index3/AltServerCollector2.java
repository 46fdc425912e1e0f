/*
 * Connects to the server named by a ServerEntry, sends one report line, then reads reply lines and
 * keeps those whose first token equals the tag as ServerEntry objects keyed by "host:port". The
 * constructor sends the report and calls start(). run fills a local table and stores it in
 * collected only after reading ends, so getCollected returns null until then. When onTimeout has
 * set timedOut, run leaves closing the connection to it.
 */
package itm.nr.index3;

import search.util.DirectoryEntries;
import search.util.Extent;
import search.util.IndexStore;
import search.util.Log;
import search.util.SocketClient;
import search.util.Tokenizer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A client for collecting server reports.
 */
public class AltServerCollector2 extends SocketClient implements DirectoryEntries {
	private String tag;
	private ServerEntry config;
	private boolean timedOut = false;
	private Hashtable collected = null;

	/**
	 * tag and config are set before start() because run reads both.
	 */
	public AltServerCollector2(String tag, ServerEntry config1, String report) throws IOException {
		super(config1.host, config1.port, config1.priority, Extent.bMid);
		this.tag    = tag;
		config = config1;
		setCloseDelay(0);
		out.println(report);
		setPriority(Extent.bMid);
		start();
	}

	protected synchronized void closeConnection() {
		if (out != null) {
			super.closeConnection();
			log("Connection closed", 0);
		}
	}

	public void finalize() {
		closeConnection();
	}

	public synchronized Hashtable getCollected() {
		return collected;
	}

	private void log(String text, int level) {
		Log.log(new StringBuffer("AltServerCollector:").append(socket.getPort()).toString(), text, level);
	}

	/**
	 * Reads report lines until END, collecting the entries that carry our tag.
	 */
	public void run() {
		Thread t = null;

		if (config.timeout > 0)
			t = new IndexStore(this, config.timeout, Extent.defaultHigh);

		Hashtable found = new Hashtable();

		do {
			Thread.yield();

			String line;
			try {
				line = in.readLine();
			} catch (IOException ex) {
				break;
			}

			// A null read, an empty line or the literal text "null" all end the reply, just as END
			// does.
			if (line == null || line.length() == 0 || line.equals("null"))
				break;

			log(line, 2);

			Vector strings = Tokenizer.tokenize(line);

			if (strings.size() == 0)
				continue;

			String tok = (String)strings.elementAt(0);

			if (tok.equals("END"))
				break; /* while */

			if (tok.equals(tag)) {
				String host;
				int port;
				int weight;
				int priority;
				int timeout;
				// A tagged line needs six tokens: "ALT h 80 1 2 30" with tag "ALT" gives key
				// "h:80", enabled true. Fewer tokens or a non-number skips the line, and a later
				// line with the same key replaces the earlier entry.
				try {
					host = (String)strings.elementAt(1);
					port = Integer.parseInt((String)strings.elementAt(2));
					weight   = Integer.parseInt((String)strings.elementAt(3));
					priority = Integer.parseInt((String)strings.elementAt(4));
					timeout  = Integer.parseInt((String)strings.elementAt(5));
				} catch (Exception ex) {
					continue; /* do loop again */
				}
				ServerEntry ie = new ServerEntry(host, port, weight, priority, timeout, true);
				found.put(new StringBuffer(String.valueOf(host)).append(":").append(port).toString(), ie);
			}
		} while (true);
		// Uses the same monitor as getCollected, so a reader sees either null or the finished
		// table.
		synchronized (this) {
			collected = found;
		}
		if (!timedOut) {
			if (t != null) {
				t.stop();
				t = null;
			}
			closeConnection();
		}

	} /* run() */

	/**
	 * An interval has expired
	 */
	public void onTimeout() {
		timedOut = true;
		log("Timeout", 2);
		closeConnection();
	}
}
