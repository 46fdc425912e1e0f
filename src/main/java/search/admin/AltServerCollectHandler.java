package search.admin;

import itm.nr.index3.AltServerCatalog;
import itm.nr.index3.AltServerCollector2;
import itm.nr.index3.NRIndexCatalog;
import search.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handler to get catalogs from alternate servers.
 */
class AltServerCollectHandler extends CatalogAdminHandler implements CommandHandler {
	public AltServerCollectHandler(PrintStream out) {
		super(out, 0);
	}

	public void handle(NrcpRequest request) {
		this.request = request;
		printResult("0 OK");

		Vector catalogs;
		try {
			catalogs = AltServerCatalog.loadCatalog();
		}
		catch (Exception e) {
			printEnd();
			return;
		}
		if (catalogs.size() == 0) {
			// Tell the client that there is nothing to report.
			printEnd();
			return;
		}

		// Is collection already in progress?
		if (isSuspended()) {
			Log.log(toString(), "Still collecting", 2);

			// Give the client whatever we have now.
			for (int i = 0; i < catalogs.size(); i++) {
				NRIndexCatalog catalog = (NRIndexCatalog)catalogs.elementAt(i);
				Log.log(toString(), catalog.toString(), 2);
				if (catalog.enabled) {
					printCaseLine(catalog.toString());
				}
			}

			printEnd();
			return;
		}

		// Mark collection as in progress.
		setSuspended(true);

		// Create collectors for each catalog
		Vector collectors = new Vector();
		for (int i = 0; i < catalogs.size(); i++) {
			NRIndexCatalog catalog = (NRIndexCatalog)catalogs.elementAt(i);
			if (!catalog.enabled) {
				continue;
			}
			try {
				Log.log(toString(), "Relaying :" + this.request.getLine() + " to " +
					catalog.toString(), 2);
				collectors.addElement(new AltServerCollector2(this.request.getRequestId(),
													 catalog, this.request.getLine()));
			}
			catch (IOException e) {
				Log.log(toString(), e, "Unable to collect");
			}
		}

		Log.log(toString(), "Waiting for collectors (" +
				collectors.size() + ") to finish", 2);

		/*
		 * Wait until all the collectors are finished
		 * before we can give the data to the client.
		 */
	wait:	while (true) {
			try {
				// Sleep for a while
				Thread.sleep(500);
			}
			catch (InterruptedException e) {}
			
			// Still waiting?
			for (int i = 0; i < collectors.size(); i++) {
				if (((AltServerCollector2)collectors.elementAt(i)).isAlive()) {
					continue wait;
				}
			}

			// Finished
			Log.log(toString(), "Alt server collectors finished", 2);
			break;
		}

		// Results are back. Now collate them and print out the new database info.
		/*
		 * To collate, all we have to do is unify everything into one hashtable,
		 * later entries replacing earlier ones with the same key.
		 */
		Hashtable collated = new Hashtable();
		for (int i = 0; i < collectors.size(); i++) {
			Hashtable t = ((AltServerCollector2)collectors.elementAt(i)).getCollected();
			if (t != null) {
				for (Enumeration e = t.keys(); e.hasMoreElements(); ) {
					String key = (String)e.nextElement();
					collated.put(key, t.get(key));
				}
			}
		}

		// Add our own catalogs into the mix, keyed by host:port
		for (int i = 0; i < catalogs.size(); i++) {
			NRIndexCatalog catalog = (NRIndexCatalog)catalogs.elementAt(i);
			collated.put(catalog.host + ":" + catalog.port, catalog);
		}

		// Dump the contents
		for (Enumeration e = collated.elements(); e.hasMoreElements(); ) {
			NRIndexCatalog catalog = (NRIndexCatalog)e.nextElement();
			printCaseLine(catalog.toString());
		}

		// Terminate
		printEnd();
		setSuspended(false);
	}
}
