package itm.nr.index3;

import search.util.ItemNotFoundException;
import search.util.EscapingProperties;
import search.util.Tokenizer;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Manipulator for alt server objects
 *
 */
public class AltServerStore {
	private static final String
		serverFileName = "Alt.srv",
		catalogPath 
			= new StringBuffer("etc").append(File.separator).append("Alt.cat").toString();

	/**
	 * Single-entry cache keyed by Database identity. Every change to a list or to the catalog
	 * clears it.
	 */
	private static Database cachedItem = null;
	private static Vector cachedServers;

	/**
	 * Returns copies of the alt servers enabled for the given index; the result
	 * is cached until the next change.
	 */
	public static Vector loadForItem(Database item) throws IOException, ItemNotFoundException {
		// A cache hit returns the same Vector instance as the previous call.
		if (cachedItem == item)
			return cachedServers;
		String dirPath = item.getPath();
		if (dirPath == null)
			throw new ItemNotFoundException();
		EscapingProperties indexServers = new EscapingProperties();
		// Alt.srv keys are "host:port" with empty values, and only key membership is used.
		indexServers.loadFromFile(new StringBuffer(String.valueOf(dirPath)).append(File.separator).append("Alt.srv").toString());
		Vector all = getEntries();
		Vector found = new Vector();
		for (int i = 0; i < all.size(); i++) {
			ServerEntry ae = (ServerEntry)all.elementAt(i);
			if (indexServers.containsKey(new StringBuffer(String.valueOf(ae.host)).append(":").append(ae.port).toString()))
				found.addElement(ae.clone());
		} 
		cachedItem    = item;
		cachedServers = found;
		return found;
	}

	/**
	 Reads the alt server catalog. Each key is "host:port"; each value holds
	 weight, priority, timeout, the enabled flag and an optional comment.
	 */
	public static Vector getEntries() throws IOException {
		EscapingProperties catalog = new EscapingProperties();
		catalog.loadFromFile(catalogPath);
		Vector entries = new Vector();
		Enumeration e = catalog.propertyNames();
		while(e.hasMoreElements()) {
			String key = (String)e.nextElement();
			ServerEntry ie = new ServerEntry();
			// Entries are dropped if the key has no colon, the port is non-numeric, fewer than
			// four fields are present, or a number fails to parse. For example, "h1:8080" = "5 1
			// 30 T note" gives weight 5, priority 1, timeout 30, enabled, comment "note". Any flag
			// other than "T" means disabled.
			int colon = key.indexOf(':');
			if (colon < 0) 
				continue; /* while */
			ie.host   = key.substring(0, colon);
			try {
				ie.port= Integer.parseInt(key.substring(colon + 1));
			} catch (NumberFormatException ex) { 
				continue; /* while */ 
			}
			Vector fields = Tokenizer.tokenize(catalog.getProperty(key));
			try {
				ie.weight= Integer.parseInt((String)fields.elementAt(0));
				ie.priority= Integer.parseInt((String)fields.elementAt(1));
				ie.timeout= Integer.parseInt((String)fields.elementAt(2));
				if (((String)fields.elementAt(3)).equals("T"))
					ie.enabled= true;
				else
					ie.enabled= false;
				try {
					ie.comment= (String)fields.elementAt(4);
				} catch (ArrayIndexOutOfBoundsException ex) {
					ie.comment= null;
				}
			} catch (ArrayIndexOutOfBoundsException ex) { 
				continue; /* while */ 
			} catch (NumberFormatException ex) { 
				continue; /* while */ 
			}
			entries.addElement(ie);
		}
		return entries;
	}

	/**
	 * Checks whether the given host and port are already in the alternate list.
	 */
	public static boolean hasServer(String host, int port) {
		EscapingProperties catalog = new EscapingProperties();
		try {
			// An unreadable catalog counts as the server being absent.
			catalog.loadFromFile(catalogPath);
		} catch (IOException ex) {
			return false;
		}
		String key = new StringBuffer(String.valueOf(host)).append(":").append(String.valueOf(port)).toString();
		return catalog.containsKey(key);
	}

	/**
	 * Adds a host:port to the alt server list of the named index, or removes it
	 * when remove is true.
	 */
	public static void updateServer(String indexName, String host, int port, boolean remove) throws IOException, ItemNotFoundException {
		String dirPath = NRIndexCatalog.getInstance().getIndex(indexName).getPath();
		if (dirPath == null)
			throw new ItemNotFoundException();
		EscapingProperties indexServers = new EscapingProperties();
		// A missing Alt.srv starts an empty list, so the first add creates the file.
		try {
			indexServers.loadFromFile(new StringBuffer(String.valueOf(dirPath)).append(File.separator).append("Alt.srv").toString());
		} catch (IOException ex) { }
		
		String key = new StringBuffer(String.valueOf(host)).append(":").append(String.valueOf(port)).toString();
		if (remove) 
			indexServers.remove(key);
		else 
			indexServers.put(key, "");
		indexServers.saveToFile(new StringBuffer(String.valueOf(dirPath)).append(File.separator).append("Alt.srv").toString(), "");	
		// Clears the cache so the next loadForItem rereads the files.
		cachedItem = null;
		cachedServers = null;
	}

	/**
	 * Saves an alt server to the catalog, or removes it from the catalog and
	 * from every index's list when deleted is true.
	 */
	public static void saveServer(ServerEntry ae, boolean deleted) throws IOException {
		EscapingProperties catalog = new EscapingProperties();
		try {
			catalog.loadFromFile(catalogPath);
		} catch (IOException ex) {
		}
		String key = new StringBuffer(String.valueOf(ae.host)).append(":").append(String.valueOf(ae.port)).toString();
		if (deleted) {
			catalog.remove(key);
			// Deleting also removes the server from every index's list. Indices without a path are
			// skipped.
			Vector names = NRIndexCatalog.getInstance().getIndexNames();
			for (int i = 0; i < names.size(); i++) {
				try {
					updateServer((String)names.elementAt(i), ae.host, ae.port, true);
				} catch (ItemNotFoundException ex) {}
			}
		} else {
			String enabledFlag = ae.enabled?"T":"F";
			// Writes only weight, priority, timeout and flag, e.g. "5 1 30 T". Any comment stored
			// for this key is replaced.
			catalog.put(key, new StringBuffer(String.valueOf(String.valueOf(ae.weight))).append(" ").append(String.valueOf(ae.priority)).append(" ").append(String.valueOf(ae.timeout)).append(" ").append(enabledFlag).toString());
		}
		catalog.saveToFile(catalogPath, "");
		cachedItem = null;
		cachedServers = null;	
	}

}
