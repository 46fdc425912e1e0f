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
		EscapingProperties table2 = new EscapingProperties();
		// Alt.srv keys are "host:port" with empty values, and only key membership is used.
		table2.loadFromFile(new StringBuffer(String.valueOf(dirPath)).append(File.separator).append("Alt.srv").toString());
		Vector all = getEntries();
		Vector found = new Vector();
		for (int i = 0; i < all.size(); i++) {
			ServerEntry ae = (ServerEntry)all.elementAt(i);
			if (table2.containsKey(new StringBuffer(String.valueOf(ae.host)).append(":").append(ae.port).toString()))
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
		EscapingProperties table3 = new EscapingProperties();
		table3.loadFromFile(catalogPath);
		Vector entries = new Vector();
		Enumeration e = table3.propertyNames();
		while(e.hasMoreElements()) {
			String fromId = (String)e.nextElement();
			ServerEntry ie = new ServerEntry();
			// Entries are dropped if the key has no colon, the port is non-numeric, fewer than
			// four fields are present, or a number fails to parse. For example, "h1:8080" = "5 1
			// 30 T note" gives weight 5, priority 1, timeout 30, enabled, comment "note". Any flag
			// other than "T" means disabled.
			int colon = fromId.indexOf(':');
			if (colon < 0) 
				continue; /* while */
			ie.host   = fromId.substring(0, colon);
			try {
				ie.port= Integer.parseInt(fromId.substring(colon + 1));
			} catch (NumberFormatException ex) { 
				continue; /* while */ 
			}
			Vector fields = Tokenizer.tokenize(table3.getProperty(fromId));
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
	public static boolean hasServer(String origId, int from) {
		EscapingProperties table4 = new EscapingProperties();
		try {
			// An unreadable catalog counts as the server being absent.
			table4.loadFromFile(catalogPath);
		} catch (IOException ex) {
			return false;
		}
		String fromId = new StringBuffer(String.valueOf(origId)).append(":").append(String.valueOf(from)).toString();
		return table4.containsKey(fromId);
	}

	/**
	 * Adds a host:port to the alt server list of the named index, or removes it
	 * when changed is true.
	 */
	public static void updateServer(String indexName, String id, int amount, boolean changed) throws IOException, ItemNotFoundException {
		String dirPath = NRIndexCatalog.getInstance().getIndex(indexName).getPath();
		if (dirPath == null)
			throw new ItemNotFoundException();
		EscapingProperties t5 = new EscapingProperties();
		// A missing Alt.srv starts an empty list, so the first add creates the file.
		try {
			t5.loadFromFile(new StringBuffer(String.valueOf(dirPath)).append(File.separator).append("Alt.srv").toString());
		} catch (IOException ex) { }
		
		String fromId = new StringBuffer(String.valueOf(id)).append(":").append(String.valueOf(amount)).toString();
		if (changed) 
			t5.remove(fromId);
		else 
			t5.put(fromId, "");
		t5.saveToFile(new StringBuffer(String.valueOf(dirPath)).append(File.separator).append("Alt.srv").toString(), "");	
		// Clears the cache so the next loadForItem rereads the files.
		cachedItem = null;
		cachedServers = null;
	}

	/**
	 * Saves an alt server to the catalog, or removes it from the catalog and
	 * from every index's list when deleted is true.
	 */
	public static void saveServer(ServerEntry ae, boolean deleted) throws IOException {
		EscapingProperties t6 = new EscapingProperties();
		try {
			t6.loadFromFile(catalogPath);
		} catch (IOException ex) {
		}
		String fromId = new StringBuffer(String.valueOf(ae.host)).append(":").append(String.valueOf(ae.port)).toString();
		if (deleted) {
			t6.remove(fromId);
			// Deleting also removes the server from every index's list. Indices without a path are
			// skipped.
			Vector All = NRIndexCatalog.getInstance().getIndexNames();
			for (int i = 0; i < All.size(); i++) {
				try {
					updateServer((String)All.elementAt(i), ae.host, ae.port, true);
				} catch (ItemNotFoundException ex) {}
			}
		} else {
			String flag = ae.enabled?"T":"F";
			// Writes only weight, priority, timeout and flag, e.g. "5 1 30 T". Any comment stored
			// for this key is replaced.
			t6.put(fromId, new StringBuffer(String.valueOf(String.valueOf(ae.weight))).append(" ").append(String.valueOf(ae.priority)).append(" ").append(String.valueOf(ae.timeout)).append(" ").append(flag).toString());
		}
		t6.saveToFile(catalogPath, "");
		cachedItem = null;
		cachedServers = null;	
	}

}
