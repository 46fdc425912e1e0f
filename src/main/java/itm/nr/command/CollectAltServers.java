/*
 * Answers a request by relaying its raw line to each enabled alternate server read from
 * AltServerStore, each through its own AltServerCollector, then polls until no collector is alive,
 * merges their result tables with the locally known servers keyed by "host:port", and prints each
 * merged entry before the end marker. A busy flag, tested and set inside a block synchronized on
 * the class object, keeps a second request from starting collectors while one is running; that
 * request gets only the enabled local entries instead.
 */
package itm.nr.command;

import itm.nr.index3.AltServerCollector;
import itm.nr.index3.AltServerStore;
import itm.nr.index3.ServerEntry;
import search.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Command to cause the server collector threads to query all known alternate
 * servers
 */
class CollectAltServers extends CommandDispatcher implements CommandHandler2 {
	/** initialize */
	public CollectAltServers(PrintStream writer) {
		super(writer, 0);
	}

	public void handle(Request request) {
		this.request = request;

		// The OK status goes out first, so every later path, including a failed store read,
		// finishes with sendEnd rather than an error code.
		printError("0 OK");

		// Get a reference to all of the collector processes

		Vector serverEntries = null;

		try {
			serverEntries = AltServerStore.getEntries();
		}

		catch (Exception e) {
			// An unreadable store is logged and answered with an empty list, just as an empty
			// store is below.
			Log.log(toString(), e, "Unable to read alternate servers");
			sendEnd();

			return;
		}

		if (serverEntries.size() == 0) {
			sendEnd();

			return;
		}

		// Start the collectors

		synchronized (CollectAltServers.class) {
			// The test and the set share one synchronized block, so two requests cannot both see
			// the flag clear and both start collectors.
			if (isBusy()) {
				Log.log(toString(), "Still collecting", Log.DEBUG);

				for (int i = 0; i < serverEntries.size(); i++) {
					ServerEntry item = (ServerEntry) (serverEntries.elementAt(i));

					Log.log(toString(), item.toString(), Log.DEBUG);

					if (item.enabled) {
						printWithRequestId(item.toString());
					}
				}

				sendEnd();

				return;
			}

			setBusy(true);
		}

		Vector collectors = new Vector();

		for (int i = 0; i < serverEntries.size(); i++) {
			ServerEntry item = (ServerEntry) (serverEntries.elementAt(i));

			if (item.enabled) {
				try {
					Log.log(toString(), "Relaying :" + request.getRawLine() + " to " + item.toString(), Log.DEBUG);

					// A collector whose constructor throws IOException is logged and left out, so
					// the wait and merge loops see only those that were created.
					collectors.addElement(new AltServerCollector(request.getFirstArg(), item, request.getRawLine()));
				}

				catch (IOException e) {
					Log.log(toString(), e, "Unable to collect");
				}
			}
		}

		Log.log(toString(), "Waiting for collectors (" + collectors.size() + ") to finish", Log.DEBUG);

		while (true) {
			try {
				// Polls every 500 ms; the loop ends on the first pass where no collector is alive,
				// which with an empty list is right after the first sleep.
				Thread.sleep(500);
			}
			catch (InterruptedException e) {}

			boolean waiting = false;

			for (int i = 0; i < collectors.size(); i++) {
				if (((AltServerCollector) (collectors.elementAt(i))).isAlive()) {
					waiting = true;
					break;
				}
			}

			if (!waiting) {
				break;
			}
		}

		Log.log(toString(), "Alt server collectors finished", Log.DEBUG);

		// Merge the results

		Hashtable results = new Hashtable();

		for (int i = 0; i < collectors.size(); i++) {
			Hashtable collectorResults = ((AltServerCollector) (collectors.elementAt(i))).getResults();

			if (collectorResults == null) {
				continue;
			}

			for (Enumeration e = collectorResults.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();

				// When two collectors report the same key, the later collector in the list
				// overwrites the earlier one.
				results.put(key, collectorResults.get(key));
			}
		}

		// Include our known servers

		for (int i = 0; i < serverEntries.size(); i++) {
			ServerEntry item = (ServerEntry) (serverEntries.elementAt(i));

			// Local entries go in last under "host:port", so they replace any collected entry with
			// the same key, and disabled local entries are included here.
			results.put(item.host + ":" + item.port, item);
		}

		// Return response.

		for (Enumeration e = results.elements(); e.hasMoreElements();) {
			ServerEntry item = (ServerEntry) (e.nextElement());

			printWithRequestId(item.toString());
		}

		// Complete request

		sendEnd();
		setBusy(false);
	}
}
