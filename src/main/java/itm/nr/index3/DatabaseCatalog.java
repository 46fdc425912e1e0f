package itm.nr.index3;

import search.util.ItemNotFoundException;
import search.util.Log;
import search.util.PropertyFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/***************************
 * Database catalog. Keeps the list
 * of databases, each of which is
 * implemented as a directory.
 ****************************
 */

public class DatabaseCatalog implements ContentFormats {

    /** Database Key prefix */

    public final static String KEY_PREFIX = "$";

    /** Database directory */

    private final static String DATABASE_DIR = "database"; 

    /** DatabaseCatalog file */

    private final static String CATALOG_FILE = "db.cat"; 

    /** Propertynames wrapper */

    private static PropertyFile catalog = 
        new PropertyFile();

    static {

	// The catalog is loaded once, when the class is first used.
	try {

	    // Load the database catalog file

	    catalog.loadFile(DATABASE_DIR + "/" + CATALOG_FILE);
	} catch (IOException e) {
	    
	    // A missing or unreadable catalog file is replaced by writing out the catalog as it
	    // stands, empty if nothing loaded.
	    saveCatalog();
	}
    }

    /**
     * Activate a database
     * 
     * @return true if active changed
     */
    public static boolean activateDatabase(String name) 
	throws IOException, ItemNotFoundException 
    {
	if (name.length() == 0) {
            Log.log(logTag(), "Deactivating current active database", 0);
     
	} else {
            Log.log(logTag(), "Activating " + name, 0);

	}

	final String activeDatabase = getActiveDatabase();

	// An empty result means no database is active.
	if (activeDatabase.length() > 0) {

	    // Asking for the database that is already active changes nothing and returns false.
	    if (activeDatabase.equals(name)) {

		return false;
	    }

	    // The previously active database drops back to READY.
	    setDatabaseState(activeDatabase, DatabaseStates.STATE_READY);
	}

	if (name.length() > 0) {

	    setDatabaseState(name, DatabaseStates.STATE_ACTIVE);
	}

	return true;
    }

    /**
     * Return log tag
     * 
     * @return String
     */
    private static String logTag() {
        return "DatabaseCatalog";
    }

    /**
     * Convert a database title into a file name
     * 
     * @return String
     */
    private static String toFileName(String s) {
	// Example: " My Db " becomes "My-Db".
	return s.trim().replace (' ', '-');
    }

    /**
     * Close a database
     */
    public static void closeDatabase(String name) 
	throws IOException, ItemNotFoundException 
    {
	final String databasePath = lookupPath(name);

	if (databasePath == null) {

	    throw new ItemNotFoundException();
	}

	DatabaseDirectory.removeIndexFiles(databasePath);
    }

    /**
     * Rename a database
     */
    public static void renameDatabase(String name, String newTitle) 
	throws IOException 
    {
	final String newTitle2 = newTitle.trim();
	final String n = lookupPath(name);
	// The new directory name comes from the trimmed title.
	final String n2 = DATABASE_DIR + "/" + toFileName(newTitle2);

	// The directory is copied before the catalog entry is written and saved.
	DatabaseDirectory.copyDirectory(name, newTitle2, n, n2);

	catalog.remove(name);

	catalog.put(newTitle2, n2);

	saveCatalog();
    }

    /**
     * Add a database
     */
    public static void addDatabase(String newTitle) 
	throws IOException 
    {
	newTitle = newTitle.trim();

	// Adding a title that is already in the catalog does nothing.
	if (lookupPath(newTitle) != null){

	    return;
	}

	final String databasePath = DATABASE_DIR + "/" + toFileName(newTitle);

	DatabaseDirectory.createDatabase(databasePath);

	catalog.put(newTitle, databasePath);

	saveCatalog();
    }

    /**
     * Delete a database
     */
    public static void deleteDatabase(String name) throws ItemNotFoundException{

	final String dirPath = lookupPath(name);

	if (dirPath == null){

	    throw new ItemNotFoundException();
	}

	// The directory is removed before the catalog entry, and the catalog is saved afterwards.
	DatabaseDirectory.deleteDirectory (dirPath);

	catalog.remove(name);

	saveCatalog();
    }

    /**
     * Repair a damaged database index
     * after a change of activstion of another
     * database has been interrupted
     */
    public static void repairDatabases() {

	// Meant for recovery at start-up after indexing was interrupted.
	final Vector databases = listDatabases();

	// Now scan the databases looking for one left in the indexing state

	for (int i = 0; i < databases.size(); i++) {

	    final String name = (String) 
		databases.elementAt(i);

	    try {

		// A database left in INDEXING is moved to EDIT so that it can be indexed again.
		if (getDatabaseState(name) ==

		    // Found one being indexed - fix it

		    DatabaseStates.STATE_INDEXING) {

		    // Set right state

		    Log.log(logTag() + ":" + "fixDatabases",

			"Changing state from indexing to edit for database:" +
			name, 2);

		    // Failures for single databases are swallowed so the scan goes on to the rest.
		    setDatabaseState(name, DatabaseStates.STATE_EDIT);
		}
	    } 

	    // Skip databases which have no title

	    catch (ItemNotFoundException e) {
	    }

	    // Ignore IOExceptions in this interruption recovery procedure

	    catch (IOException e) {
	    }
	}
    }

    /**
     * Get title of active database
     * 
     * @return String
     */

    public static String getActiveDatabase() {

	return findDatabaseByState(DatabaseStates.STATE_ACTIVE);
    }

    /**
     * Get database title
     * 
     * @return String
     */
    public static String getDatabaseTitle(String databasePath) 
	throws IOException, ItemNotFoundException 
    {
	final String n = lookupPath(databasePath);

	if (n == null) 
	{
	    throw new ItemNotFoundException();
	}

	return DatabaseDirectory.getTitle(n);
    }

    /**
     * List names of all databases
     * 
     * @return Vector
     */
    public static Vector listDatabases() {

	Vector v = new Vector();
	// The order follows the property enumeration and is not sorted.
	final Enumeration e = catalog.propertyNames();

	while (e.hasMoreElements()) {

	    v.addElement((String) e.nextElement());
	}

	return v;
    }

    /**
     * Get database location
     * 
     * @return String
     */
    public static String getDatabaseLocation(String name) 
	throws ItemNotFoundException, IOException 
    {
	final String n = lookupPath(name);

	if (n == null){

	    throw new ItemNotFoundException();
	}

	return DatabaseDirectory.getComment(n);
    }

    /**
     * Find a database by a specific state
     *
     * @return Name of database or "" if not
     * found
     */
    private static String findDatabaseByState(int state) {

	Vector databases = listDatabases();
	String s;

	for (int i = 0; i < databases.size(); i++) {

	    try {

		s = (String) databases.elementAt(i);

		// Returns the first match. Names that cannot be looked up or read are skipped.
		if (getDatabaseState(s) == state) {

		    return (String) databases.elementAt(i);
		}
	    } catch (ItemNotFoundException e) {
	    } catch (IOException e) {
	    }
	}

	// An empty string, not null, signals that nothing was found.
	return "";
    }

    /**
     * Get database files
     * 
     * @return Vector
     */
    public static Vector getDatabaseFiles(String databasePath) 

	throws IOException, ItemNotFoundException 
    {
	final String n = lookupPath(databasePath);

	if (n == null)
	{
	    throw new ItemNotFoundException();
	}

	return DatabaseDirectory.getInfoLines(databasePath, n);
    }

    /**
     * Get database being indexed
     * 
     * @return String
     */
    public static String getIndexingDatabase() {
	return findDatabaseByState(DatabaseStates.STATE_INDEXING);
    }

    /**
     * Lookup database path
     * 
     * @return String
     */

    public static String lookupPath(String databasePath) {

	// A null name gives null, which callers turn into ItemNotFoundException or a silent return.
	if (databasePath == null) {
	return null;
	    
	} else {
	    return catalog.getProperty(databasePath);
	}
    }

    /**
     * Get database state
     * 
     * @return int
     */
    public static int getDatabaseState(String databasePath) 
	throws IOException, ItemNotFoundException 
    {
	final String n = lookupPath(databasePath);

	if (n == null)
	{
	    throw new ItemNotFoundException();
	}

	return DatabaseDirectory.getState(n);
    }

    /**
     * Add database path prefix
     * 
     * @return String
     */
    public static String withPrefix(String databasePath) {
	// Example: "docs" becomes "$docs".
	return KEY_PREFIX + databasePath;
    }

    /**
     * Get database version
     * 
     * @return String
     */
    public static String getDatabaseVersion(String name) 
	throws ItemNotFoundException, IOException 
    {
	final String n = lookupPath(name);

	if (n == null){

	    throw new ItemNotFoundException();
	}

	return DatabaseDirectory.getUpdateVersion(n);
    }

    /**
     * Indicates if the active database is marked
     * as readonly.
     * 
     * The active database represents the
     * only one which can be searched by other clients
     * 
     * true if readonly
     */
    public static boolean isActiveReadOnly() 
	throws IOException, ItemNotFoundException 
    {
	return isDatabaseReadOnly(getActiveDatabase());
    }

    /**
     * Indicates if a database is marked as readonly
     * 
     * true if readonly
     */
    public static boolean isDatabaseReadOnly(String name) 
	throws IOException, ItemNotFoundException 
    {
	final String n = lookupPath(name);

	if (n == null){

	    throw new ItemNotFoundException();
	}

	return DatabaseDirectory.isReadOnly(n);
    }

    /**
     * Increase version number.
     * This has the effect of invalidating the index file
     */
    public static void incrementVersion(String name) 
	throws IOException, ItemNotFoundException 
    {
	final String n = lookupPath(name);

	if (n == null){

	    throw new ItemNotFoundException();
	}

	String updateVersion = DatabaseDirectory.getUpdateVersion(n);

	// Index files are removed before the new version is stored. If a later step fails, the index
	// is gone and the version is left as it was.
	DatabaseDirectory.removeIndexFiles(n);

	// A non-numeric stored version throws NumberFormatException.
	int v = Integer.parseInt(updateVersion);

	// Example: a stored "0" or "-3" becomes "2", and "5" becomes "6".
	if (v < 1) {

	    v = 1;
	}

	DatabaseDirectory.setUpdateVersion(n, 
	    new Integer(++v).toString());
    }

    /**
     * Save database catalog file
     */
    private static void saveCatalog(){

	final File f = new File(DATABASE_DIR);
	boolean makeDBDir = false;

	if (f.exists()) {

	    // A plain file named "database" is deleted so the directory can be made in its place.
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
		// If the directory cannot be made, the catalog is not written; this is only logged.
		return;
	    }
	}    

	try {

	    final FileOutputStream os = 
		new FileOutputStream(DATABASE_DIR + "/" + CATALOG_FILE);
	    try {
		catalog.save(os, "");
	    } finally {
		os.close();
	    }

	} catch (IOException e) {

	    Log.log(logTag(), "Unable to save database catalog", 1);
	}
    }

    /**
     * Set database title
     */
    public static void setDatabaseTitle(String n, String t) 
	throws ItemNotFoundException, IOException 
    {
	final String path = lookupPath(n);

	if (path == null){

	    throw new ItemNotFoundException();
	}

	DatabaseDirectory.setTitle(path, t);
    }

    /**
     * Set database owner
     */
    public static void setDatabaseOwner(String n, String o) 
	throws ItemNotFoundException, IOException 
    {
	final String path = lookupPath(n);

	if (path == null){

	    throw new ItemNotFoundException();
	}

	DatabaseDirectory.setOwner(path, o);
    }

    /**
     * Enable or disable a database based on whether
     * the database is ready for use
     */
    public static void setDatabaseEnabled(String n, boolean v) 
	throws ItemNotFoundException, IOException 
    {
	final String path = lookupPath(n);

	if (path == null){

	    throw new ItemNotFoundException();
	}

	DatabaseDirectory.setEnabled(path, v);
    }

    /**
     * Set database note
     */
    public static void setDatabaseNote(String n, String l) 
	throws IOException 
    {
	final String path = lookupPath(n);

	// Unlike the setters that throw, an unknown name is ignored here.
	if (path == null){

	    return;
	}

	DatabaseDirectory.setDatabaseComment(path, l);
    }

    /**
     * Set database progress
     */
    public static void setDatabaseRange(String n, int from, int count) 
	throws IOException 
    {
	final String path = lookupPath(n);

	// An unknown name is ignored.
	if (path == null){

	    return;
	}

	DatabaseDirectory.setProgress(path, from, count);
    }

    /**
     * Set database date
     */
    public static void setDatabaseDate(String n, Date date) 
	throws IOException 
    {
	final String path = lookupPath(n);

	// An unknown name is ignored.
	if (path == null){

	    return;
	}
	DatabaseDirectory.setDate(path, date);
    }

    /**
     * Set database state
     */
    public static void setDatabaseState(String n, int state) 

	throws ItemNotFoundException, IOException 
    {
	final String path = lookupPath(n);

	if (path == null){

	    throw new ItemNotFoundException();
	}

	DatabaseDirectory.setState(path, state);
    }

    /**
     * Set database version text
     */
    public static void setDatabaseVersionText(String n, String s) 
	throws ItemNotFoundException, IOException 
    {
	final String path = lookupPath(n);

	if (path == null){

	    throw new ItemNotFoundException();
	}

	DatabaseDirectory.setUpdateVersion(path, s);
    }
}
