package itm.nr.index3;

import search.util.ItemNotFoundException;
import search.util.Log;
import search.util.EscapingProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <ug>Catalog of databases</ug><br>
 * The catalog is kept in database/db.cat and maps each database name to its directory.
 * <br>
 * Only one database should be in the active state at a time.
 * <br>
 *
 */
public class DatabaseCatalog2 implements ContentFormats {
    /**
     * Prepended by toKey, so "Main" becomes "$Main".
     */
    public static final String KEY_PREFIX = "$"; // prefix for entries in catalog
    /**
     * A relative path, so the catalog file is database/db.cat under the working directory.
     */
    private static final String DATABASE_DIR = "database";
    private static final String CATALOG_FILE = "db.cat";
    private static EscapingProperties catalog = new EscapingProperties();

    static {
        try {
            // If the catalog file cannot be read, the catalog as held at this point is written
            // out. That also creates the database directory when needed.
            catalog.loadFromFile(new StringBuffer(String.valueOf(DATABASE_DIR)).append('/').append(CATALOG_FILE).toString());
        } catch (IOException e) {
            saveCatalog();
        }
    }

    /**
     * Activate the chosen database.
     * The catalog must not include two active databases, so the currently active database
     * is set to the indexed but not active state.
     * @param qualifiedName Database in database directory subtree
     * If .length == 0, the current database is only unset.
     * @return True if activate actually performed, false if activation of already active database
     * @exception IOException Reading or writing the database information failed
     * @exception ItemNotFoundException Specified item not found
     */
    public static boolean activate(String qualifiedName)
        throws IOException, ItemNotFoundException {
        // An empty name only logs a deactivation.
        if (qualifiedName.length() == 0) {
            Log.log(logTag(), "Deactivating current active database", Log.EVENT);
        } else {
            Log.log(logTag(), new StringBuffer("Activating ").append(qualifiedName).toString(), Log.EVENT);
        }

        String oldDb = getActiveDatabase();
        // getActiveDatabase returns "" when no database is in state 4.
        if (oldDb.length() > 0) {
            // Asking for the database that is already active changes nothing and returns false.
            if (oldDb.equals(qualifiedName)) {
                return false;
            }
            // 3: indexed but not active
            setDatabaseState(oldDb, 3);
        }
        if (qualifiedName.length() > 0) {
            // 4: active
            setDatabaseState(qualifiedName, 4);
        }
        return true;
    }

    private static String logTag() {
        return "DatabaseCatalog";
    }

    private static String toDirectoryName(String qualifiedName) {
        // Trimmed first and only spaces are replaced, so " My Db " becomes "My-Db".
        return qualifiedName.trim().replace(' ', '-');
    }

    /**
     * Remove index related files from a database.
     */
    public static void clearDatabase(String qualifiedName)
        throws IOException, ItemNotFoundException {
        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }
        DatabaseInfo2.deleteIndexFiles(physicalPath);
    }

    /**
     * Copy everything in one database to another.
     */
    public static void copyDatabase(String qualifiedSourceName, String qualifiedCopyName)
        throws IOException {
        // Only the copy name is trimmed, for both the directory and the catalog key. The source
        // name is looked up exactly as given. An existing entry with the copy name is replaced.
        qualifiedCopyName = qualifiedCopyName.trim();
        String targetPhysicalName = getDatabasePath(qualifiedSourceName);

        // The directory name is the database name with spaces replaced by dashes
        String newPhysicalPath = new StringBuffer(String.valueOf(DATABASE_DIR)).append('/').append(toDirectoryName(qualifiedCopyName)).toString();

        // The directory is copied before the entry is added, so a failed copy leaves the catalog
        // unchanged.
        DatabaseInfo2.copyDirectory(qualifiedSourceName, qualifiedCopyName, targetPhysicalName,
                                     newPhysicalPath);

        /// Add reference to catalog
        catalog.put(qualifiedCopyName, newPhysicalPath);

        saveCatalog();
    }

    /**
     * Add a new database to the catalog.
     * If the database is already in the catalog, do nothing.
     * If a problem occurs, the failure is not registered in the catalog.
     */
    public static void addDatabase(String qualifiedName) throws IOException {
        // Trimming before the lookup makes " A" and "A" the same entry.
        qualifiedName = qualifiedName.trim();
        if (getDatabasePath(qualifiedName) != null) {
            return; // already exists
        }
        // The directory name is the database name with spaces replaced by dashes
        String newPhysicalPath = new StringBuffer(String.valueOf(DATABASE_DIR)).append('/').append(toDirectoryName(qualifiedName)).toString();
        // If this throws, the exception leaves before the put, so no entry is added.
        DatabaseInfo2.initialize(newPhysicalPath);
        catalog.put(qualifiedName, newPhysicalPath);
        saveCatalog();
    }

    /**
     *
     * Delete a database and all files therein.
     * For now, we wipe out whatever was in the directory.
     *
     */
    public static void deleteDatabase(String qualifiedName) throws ItemNotFoundException {
        String oldName = getDatabasePath(qualifiedName);
        if (oldName == null) {
            throw new ItemNotFoundException();
        }

        DatabaseInfo2.deleteDirectory(oldName);

        // The catalog entry is removed after the directory call, and the catalog is rewritten at
        // once.
        catalog.remove(qualifiedName);
        saveCatalog();
    }

    /**
     * Handle unstable database states, such as after a crash.
     * Any INDEXING database must be reverted to EDITABLE state.
     */
    public static void fixDatabases() {
        Vector list = listDatabases();

        String candidate;
        for (int i = 0; i < list.size(); i++) {
            candidate = (String) list.elementAt(i);

            // Errors for one database are ignored so that the remaining databases are still
            // checked.
            try {
                // 2: indexing in progress, 1: editable
                if (getDatabaseState(candidate) == 2) {
                    Log.log(new StringBuffer(String.valueOf(logTag())).append(":").
                            append("fixDatabases").toString()
                            ,
                            new StringBuffer("Changing state from indexing to edit for database:").append(candidate).toString()
                            ,
                            Log.DEBUG);
                    setDatabaseState(candidate,
                                     1);
                }
            } catch (ItemNotFoundException ex) {} catch (IOException ex) {}
        }
    }

    /**
     * Returns the first database found in state 4, or "" when there is none.
     */
    public static String getActiveDatabase() {
        // 4: active
        return findDatabaseByState(4);
    }

    public static String getDatabaseBuildType(String qualifiedName)
        throws IOException, ItemNotFoundException {
        String path = getDatabasePath(qualifiedName);
        if (path == null) {
            throw new ItemNotFoundException();
        }
        return DatabaseInfo2.getBuildType(path);
    }

    public static Vector listDatabases() {
        Vector list = new Vector();
        String key;
        for (Enumeration en = catalog.propertyNames(); en.hasMoreElements(); ) {
            key = (String) en.nextElement();
            list.addElement(key);
        }
        return list;
    }

    public static String getDatabaseDescription(String qualifiedName)
        throws ItemNotFoundException, IOException {
        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }

        return DatabaseInfo2.getComment(physicalPath);
    }

    /**
     * Databases whose state cannot be read are skipped. "" means no match.
     */
    private static String findDatabaseByState(int lookFor) {
        Vector list = listDatabases();
        for (int i = 0; i < list.size(); i++) {
            int state;
            try {
                state = getDatabaseState((String) list.elementAt(i));
                if (state == lookFor) {
                    return (String) list.elementAt(i);
                }

            } catch (ItemNotFoundException e) {} catch (IOException ex) {}
        }
        return "";
    }

    /**
     * Get basic information as a Vector of strings.
     */
    public static Vector getDatabaseInfo(String qualifiedName)
        throws IOException, ItemNotFoundException {
        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }
        return DatabaseInfo2.getInfoLines(qualifiedName, physicalPath);
    }

    public static String getIndexingDatabase() {
        // 2: indexing in progress
        return findDatabaseByState(2);
    }

    /**
     * Resolve the directory name from the database name.
     * Returns the physical path name of the subdirectory for the database.
     * If no database is found with the given qualified name, returns null.
     */
    public static String getDatabasePath(String qualifiedName) {
        // A null name gives null, the same as an unknown name.
        if (qualifiedName == null) {
            return null;
        }
        String ret = catalog.getProperty(qualifiedName);
        return ret;
    }

    public static int getDatabaseState(String qualifiedName)
        throws IOException, ItemNotFoundException {

        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }
        return DatabaseInfo2.getState(physicalPath);
    }

    public static String toKey(String qualifiedName) {
        return new StringBuffer(String.valueOf(KEY_PREFIX)).append(qualifiedName).toString();
    }

    public static String getDatabaseUpdateVersion(String qualifiedName)
        throws ItemNotFoundException, IOException {

        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }

        return DatabaseInfo2.getUpdateVersion(physicalPath);
    }

    public static boolean isActiveDatabaseReady() throws IOException,
        ItemNotFoundException {
        // With no active database the empty name is looked up. Unless the catalog holds an empty
        // name, that throws ItemNotFoundException.
        String activeDB = getActiveDatabase();
        return isDatabaseReady(activeDB);
    }

    public static boolean isDatabaseReady(String qualifiedName) throws IOException,
        ItemNotFoundException {
        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }
        return DatabaseInfo2.isFieldStatus(physicalPath);
    }

    public static void incrementUpdateVersion(String qualifiedName)
        throws IOException, ItemNotFoundException {
        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }
        // The version is read before the index files are deleted.
        String uver = DatabaseInfo2.getUpdateVersion(physicalPath);
        DatabaseInfo2.deleteIndexFiles(physicalPath);
        // Non-numeric text throws NumberFormatException. Versions below 1 count as 1, so the new
        // value is at least 2: "0" gives "2" and "3" gives "4".
        int ver = Integer.parseInt(uver);
        if (ver < 1) {
            ver = 1;
        }
        DatabaseInfo2.setUpdateVersion(physicalPath,
                                      new Integer(ver + 1).toString());
    }

    private static void saveCatalog() {
        File fdir = new File(DATABASE_DIR);
        boolean build = false;
        // A plain file named database is deleted to make room for the directory.
        if (fdir.exists()) {
            if (!fdir.isDirectory()) {
                fdir.delete();
                build = true;
            }
        } else {
            build = true;
        }
        if (build) {
            if (!fdir.mkdir()) {
                // Failures are logged, not thrown, so callers carry on with the catalog held only
                // in memory.
                Log.log(logTag(), "Unable to create database directory",
                        Log.ERROR);
                return;

            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(new StringBuffer(String.
                valueOf(DATABASE_DIR)).append('/').append(CATALOG_FILE).
                                                        toString());
            try {
                catalog.save(fos, "");
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.log(logTag(), "Unable to save database catalog", Log.ERROR);
        }
    }

    public static void setDatabaseComment(String qualifiedName,
                                          String comment) throws
        ItemNotFoundException, IOException {
        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }

        DatabaseInfo2.setComment(physicalPath, comment);
    }

    public static void setDatabaseException(String qualifiedName, String text)
        throws ItemNotFoundException, IOException {
        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }

        DatabaseInfo2.setException(physicalPath, text);
    }

    public static void setDatabaseFieldStatus(String qualifiedName,
                                              boolean status) throws
        ItemNotFoundException, IOException {

        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }
        DatabaseInfo2.setFieldStatus(physicalPath, status);
    }

    public static void setDatabaseBuildType(String qualifiedName, String type)
        throws IOException {
        String physicalPath = getDatabasePath(qualifiedName);
        // An unknown name is ignored here, while most other setters throw ItemNotFoundException.
        if (physicalPath == null) {
            return;
        }
        DatabaseInfo2.setBuildType(physicalPath, type);
    }

    public static void setDatabaseProgress(String qualifiedName,
                                           int completedPhase, int perCent) throws IOException {
        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            return;
        }
        DatabaseInfo2.setProgress(physicalPath, completedPhase, perCent);
    }

    public static void setDatabaseDate(String qualifiedName, Date buildDate)
        throws IOException {
        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            // An unknown name is ignored, as in setDatabaseBuildType and setDatabaseProgress.
            return; // catalog isn't perfect
        }
        DatabaseInfo2.setDatabaseDate(physicalPath, buildDate);
    }

    public static void setDatabaseState(String qualifiedName, int state) throws
        ItemNotFoundException, IOException {
        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }

        DatabaseInfo2.setState(physicalPath, state);
    }

    public static void setDatabaseUpdateVersion(String qualifiedName, String version) throws
        ItemNotFoundException, IOException {

        String physicalPath = getDatabasePath(qualifiedName);
        if (physicalPath == null) {
            throw new ItemNotFoundException();
        }

        DatabaseInfo2.setUpdateVersion(physicalPath, version);
    }
}
