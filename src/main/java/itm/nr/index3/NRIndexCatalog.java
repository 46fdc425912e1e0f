/*
 * Keeps a single shared table from index names to opened Database objects, mirrored by a
 * name-to-path properties table that is written to database/db.cat. The private constructor, run
 * on the first getInstance call, opens every listed path and picks a default index. Creating,
 * copying and removing an index update both tables and then rewrite the file. The default index is
 * tracked separately: it is demoted with setAvailable and promoted with setDefault whenever it
 * changes.
 */
package itm.nr.index3;

import app.search.SearchActiveState;
import search.util.Log;
import search.util.PathNotFoundException;
import search.util.EscapingProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A list of all indices available to the searcher.
 *
 */
public class NRIndexCatalog extends Hashtable implements ContentFormats {

	private static final String databaseDir     = "database";
	private static final String catalogFileName = "db.cat";

	private static NRIndexCatalog instance;

	/**
	 * Holds only name-to-path pairs; this is the table that saveCatalog writes to disk.
	 */
	private EscapingProperties catalog = new EscapingProperties();
	/**
	 * May be null when no index is searchable; getDefaultIndex then throws.
	 */
	private Database defaultIndex;

	/**
	 * Loads the catalog and opens every index listed in it.
	 */
	private NRIndexCatalog() {
		// Read the catalog table. The file contains a pair per line: the index
		// name on the left and the path on the right.
		try {
			catalog.loadFromFile(new StringBuffer(String.valueOf(databaseDir)).append(File.separator).append("db.cat").toString());
			Enumeration e = catalog.keys();
			while(e.hasMoreElements()) {
				String name = (String)e.nextElement();
				try {
					Database index = new Database((String)catalog.get(name), false);
					put(name, index);
					// If several opened indices report isDefault, the last one enumerated wins.
					if (index.isDefault())
						defaultIndex = index;
				} catch (IOException ex) {
					// A failed index is left out of this table but stays in catalog, so the next
					// save keeps its entry.
					Log.log(getLogName(), ex, new StringBuffer("Failed to create NRIndex for ").append(name).toString());
				}
			}
			// Runs only if no opened index was already flagged default; it then promotes the first
			// searchable index in enumeration order.
			chooseDefault();
			if (defaultIndex != null)
				SearchActiveState.getInstance().setSearchActive(true);
		} catch (IOException ex) {
			// A missing or unreadable catalog file leads to an empty catalog being written, which
			// also creates the directory.
			saveCatalog();
		}
	}

	private String getLogName() {
		return "NRIndexCatalog";
	}

	/**
	 * For example, " my index " becomes "my-index".
	 */
	private String toDirName(String name) {
		return name.trim().replace(' ', '-');
	}

	public void closeDefaultIndex() throws IOException {
		defaultIndex.setAvailable();
		defaultIndex = null;
	}

	/**
	 * The copy lives under toPath(name), for example "database/my-index" for the name "my index".
	 */
	public Database copyIndex(Database copy, String name) throws IOException {
		String dir = toPath(name);
		Database copied = copy.copyTo(dir);
		put(name, copied);
		catalog.put(name, dir);
		saveCatalog();
		return copied;
	}

	public void createIndex(String name) throws IOException {
		name = name.trim();
		// Builds the same path as toPath, joined with "/" rather than the platform separator.
		String path = new StringBuffer(String.valueOf(databaseDir)).append("/").append(toDirName(name)).toString();
		put(name, new Database(path, true));
		catalog.put(name, path);
		saveCatalog();
	}

	public void removeIndex(String name) throws PathNotFoundException {
		Database item = getIndex(name);
		// The files are deleted before the entry leaves either table; a new default is chosen only
		// if the removed index was the default.
		item.deleteDatabase(true);
		catalog.remove(name);
		remove(name);
		saveCatalog();
		if (item == defaultIndex) {
			defaultIndex = null;
			try {
				chooseDefault();
			} catch (IOException ex) {
				Log.log(getLogName(), ex, "Unable to choose a new default database");
			}
		}
	}

	public Vector getIndexNames() {
		Vector indexList = new Vector();
		for (Enumeration e = keys(); e.hasMoreElements();)
			indexList.addElement((String)e.nextElement());
		return indexList;
	}

	public Database getDefaultIndex() throws PathNotFoundException {
		if (defaultIndex == null)
			throw new PathNotFoundException("default database");
		else
			return defaultIndex;
	}

	public Database findInvertingIndex() {
		Enumeration e = elements();
		do {
			if (!e.hasMoreElements()) 
				break;
			Database nxt = (Database)e.nextElement();
			if (nxt.isInverting())
				return nxt;
		} while (true);
		return null;
	}

	public static NRIndexCatalog getInstance() {
		if (instance == null)
			instance = new NRIndexCatalog();
		return instance;
	}

	public Database getIndex(String name) throws PathNotFoundException {
		Database index = (Database) get(name);
		if (index == null) {
			throw new PathNotFoundException(name);
		} else {
			return index;
		}
	}

	public String prefixWithDollar(String label) {
		return new StringBuffer("$").append(label).toString();
	}

	public boolean hasMatchingIndex(String name) {
		Enumeration e = elements();
		Database nxt;
		do {
			if (!e.hasMoreElements())
				return false;
			nxt = (Database)e.nextElement();
		} while(!nxt.usesFormat(name));
		return true;
	}

	/**
	 * Compares by identity, so an equal but different Database object is not found.
	 */
	public String getNameOf(Database item) {
		Enumeration e = keys();
		String nxt;
		do {
			if (!e.hasMoreElements())
				return null;
			nxt = (String)e.nextElement();
		} while (item != (Database)get(nxt));
		return nxt;
	}

	public String toPath(String name) {
		name = name.trim();
		return new StringBuffer(String.valueOf(databaseDir)).append("/").append(toDirName(name)).toString();
	}

	public void chooseDefault() throws IOException {
		if (defaultIndex == null) {
			Enumeration e = elements();
			do {
				if (!e.hasMoreElements()) 
					break;
				Database nxt = (Database)e.nextElement();
				if (nxt.isSearchable()) {
					nxt.setDefault();
					defaultIndex = nxt;
					break;
				}
			} while (true);
		}
	}

	/**
	 * 1. Create directory  if it is not already there. 
	 * 2. Open the db catalog file catalogFileName so we can write to it.
	 * 3. Save the catalog data table to the open db catalog file.
	 * 4. Close the open file.
	 */
	private void saveCatalog()  {
		boolean		notADir;

		File dirKey = new File(databaseDir);

		// A plain file named like the directory is deleted so that mkdir can create the directory
		// in its place.
		if (dirKey.exists())
			if (dirKey.isDirectory()) {
				notADir = false;
			} else {
				dirKey.delete();
				notADir = true;
			}
		else
			notADir = true;

		// If the directory cannot be made, the catalog is not written at all.
		if (notADir && !dirKey.mkdir()) {
			Log.log(getLogName(), "Unable to create database directory", Log.ERROR);
			return;
		}

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(new StringBuffer(String.valueOf(databaseDir)).append(File.separator).append("db.cat").toString());
			catalog.save(fos, "");
			fos.close();
		} catch (IOException ex) {
			Log.log(getLogName(), ex, "Unable to save database catalog");
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ex) {
				}
		}
	} /* saveCatalog() */

	/**
	 * The previous default is demoted before switching, and index must not be null.
	 */
	public void setDefaultIndex(Database index) throws IOException {
		// Demoting first keeps at most one index marked default.
		if (defaultIndex != null)
			defaultIndex.setAvailable();
		defaultIndex = index;
		defaultIndex.setDefault();
	}
}
