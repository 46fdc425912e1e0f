package itm.nr.index3;

import app.search.ListNode;
import search.util.IndexNotFoundException;
import search.util.Log;
import search.util.PropertyFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The index catalogue manager. This contains
 * the database catalog which is a list of
 * databases.
 *
 * The instance of this class can be obtained from
 * its static getInstance() method.
 */

public class IndexCatalog extends Hashtable implements ContentFormats {

    /** Database directory */

    private final static String DATABASE_DIR = "database"; 

    /** Database catalog file */

    private final static String CATALOG_FILE = "db.cat"; 

    /** Index catalog instance */

    private static IndexCatalog instance;

    /** Default index */

    private Database defaultIndex;

    /** Propertynames wrapper */

    private PropertyFile catalog = 
        new PropertyFile();

    /**
     * Private constructor
     * 
     */
    private IndexCatalog() {

	try {
	    catalog.loadFile(DATABASE_DIR + 
		File.separator + CATALOG_FILE);

	    Database db;
	    Enumeration e = catalog.keys();

	    while (e.hasMoreElements()) {
		String key = (String) e.nextElement();

		try {

		    // Make a new database object

		    db = new Database((String) catalog.get(key), false);

		    put(key, db);

		    // Set default database

		    if (db.isDefault()) {

			// If several databases report default, the last one enumerated wins.
			defaultIndex = db;
		    }
		} catch (IOException ie) {
		    // A database that fails to open is logged and left out of the map. Its catalog entry
		    // stays in place.
		    Log.log(logTag(), ie, "Failed to create NRIndex for " + key);
		}
	    }

	    // Select the default

	    selectDefault();

	    // Enable searching when a default index exists

	    if (defaultIndex != null) {

		(ListNode.getInstance()).setSearchActive(true);
	    }
	} catch (IOException e) {

	    // Create new catalog

	    saveCatalog();
	}
    }

    /**
     * Return log tag
     * 
     * @return String
     */
    private String logTag() {
        return "NRIndexCatalog";
    }

    /**
     * Convert a database title into a file name
     * 
     * @return String
     */
    private String toFileName(String s) {
	return s.trim().replace (' ', '-');
    }

    /**
     * Close the current default index
     */
    public void closeDefault() throws IOException {
	// Must only be called while a default index is set.
	defaultIndex.deactivate();
	defaultIndex = null;
    }

    /**
     * Derive a new index from existing one
     * 
     * @return Database
     */
    public Database deriveIndex(Database index, String name)
	throws IOException 
    {
	// The derived index is registered under the name and saved in the catalog file.
	final String path = pathFor(name);
	final Database db = index.derive(path);

	put(name, db);

	catalog.put(name, path);
	saveCatalog();

	return db;
    }

    /**
     * Add a new index
     */
    public void addIndex(String name) throws IOException {

	name = name.trim();

	final String path = DATABASE_DIR + "/" + toFileName(name);

	// An existing name is replaced in both the map and the catalog.
	put(name, new Database(path, true));

	catalog.put(name, path);
	saveCatalog();
    }

    /**
     * Remove an index pointed to
     * by a particular object
     */
    public void removeIndex(String name) throws IndexNotFoundException {

	// Throws IndexNotFoundException before the map or the catalog is changed.
	final Database i = getIndex(name);

	i.canSearch(true);

	catalog.remove(name);

	remove(name);

	if (i == defaultIndex) {

	    defaultIndex = null;
	}

	saveCatalog();
    }

    /**
     * List names of all databases
     * 
     * @return Vector
     */
    public Vector listIndexes() {

	final Vector v = new Vector();
	// Lists only databases that opened. These may be fewer than the catalog entries.
	final Enumeration e = keys();

	while (e.hasMoreElements()) {

	    v.addElement((String) e.nextElement());
	}

	return v;
    }

    /**
     * Getdefault index
     * 
     * @return Database
     */
    public Database getDefaultIndex() throws IndexNotFoundException {

	if (defaultIndex == null){

	    throw new IndexNotFoundException("default database");
	}

	return defaultIndex;
    }

    /**
     * Find current index from catalog
     * 
     * @return Database
     */
    public Database findCurrentIndex() {

	final Enumeration e = elements();

	Database db;

	while (e.hasMoreElements()) {

	    db = (Database) e.nextElement();

	    if (db.isCurrent()) {

		return db;
	    }
	}

	return null;
    }

    /**
     * Get the index object instance
     * 
     * @return IndexCatalog
     */
    public static IndexCatalog getInstance() {

	if (instance == null) {

	    instance = new IndexCatalog();
	}

	return instance;
    }

    /**
     * Get a database by name
     * 
     * @return Database
     */
    public Database getIndex(String name) throws IndexNotFoundException {

	final Database index = (Database) get(name);

	if (index == null){

	    throw new IndexNotFoundException(name);
	}

	return index;
    }

    /**
     * Add database path prefix
     * 
     * @return String
     */
    public String withPrefix(String databasePath) {

	return DatabaseStates.KEY_PREFIX + databasePath;
    }

    /**
     * Check is any index is marked
     * as containing a string
     * 
     * @return true if exists
     */
    public boolean anyIndexMatches(String s) {

	Enumeration e = elements();

	while (e.hasMoreElements()) {

	    if (((Database) e.nextElement()).contains(s)) {

		return true;
	    }
	}

	return false;
    }

    /**
     * Get a database name by supplying the database object reference
     * 
     * @return String
     */
    public String findIndexName(Database index) {

	Enumeration e = keys();
	String key;

	while (e.hasMoreElements()) {

	    key = (String) e.nextElement();

	    // Matched by identity, not equals.
	    if (index == (Database) get(key)) {

		return key;
	    }
	}

	return null;
    }

    /**
     * Generate a database path from a database title
     * 
     * @return String
     */
    public String pathFor(String name) {

	name = name.trim();

	// Example: " My Db " gives "database/My-Db".
	return DATABASE_DIR + "/" + toFileName(name);
    }

    /**
     * Select the default index at start up
     */
    public void selectDefault() throws IOException {

	// Only runs when no database marked itself default. The first searchable one in enumeration
	// order is then activated.
	if (defaultIndex == null) {

	    final Enumeration e = elements();
	    Database index;

	    while (e.hasMoreElements()) {

		index = (Database) e.nextElement();

		if (index.isSearchable()) {

		    index.activate();

		    defaultIndex = index;

		    break;
		}
	    }
	}
    }

    /**
     * Save index catalog
     */
    private void saveCatalog() {

	final File f = new File(DATABASE_DIR);
	boolean makeDBDir = false;

	if (f.exists()) {

	    if (!f.isDirectory()) {

		f.delete();
		makeDBDir = true;
	    } 
	} else {
	    makeDBDir = true;
	}

	if (makeDBDir == true) {

	    if (!f.mkdir()) {

		Log.log(logTag(), "Unable to create database directory", 1);
		return;
	    }
	}    

	try {

	    final FileOutputStream os = 
		new FileOutputStream(DATABASE_DIR + 
		    File.separator + CATALOG_FILE);
	    try {
		catalog.save(os, "");
	    } finally {
		os.close();
	    }
	} catch (IOException e) {

	    Log.log(logTag(), e, "Unable to save database catalog");
	}
    }

    /**
     * Set default index
     */
    public void setDefault(Database index) throws IOException {

	if (defaultIndex != null) {

	    // The old default is deactivated before the new one is activated. Passing the current
	    // default deactivates it and then activates it again.
	    defaultIndex.deactivate();
	}

	defaultIndex = index;

	defaultIndex.activate();
    }
}
