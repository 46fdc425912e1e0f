/*
 * Reads and writes the per-database info file db.inf and copies, creates and deletes database
 * directories. Every getter and setter first calls loadInfo, which fills the shared static dbProps
 * from directory/db.inf only when the dirty flag is set or a different directory than currentPath
 * is asked for. Each setter then puts one key, saves the whole of dbProps back to db.inf and sets
 * dirty, so the next access rereads from disk. getInfoLines turns the loaded keys into quoted
 * label/value lines, choosing which ones to show by the state number.
 */
package itm.nr.index3;

import search.util.DirectoryNotFoundException;
import search.util.FileList;
import search.util.ItemNotFoundException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads and writes the information file (db.inf) kept in a database directory.
 * Notes:
 * <br>
 * 1.  The file is cached and only reloaded when it was written or another directory is asked for.
 * <br>
 * 2.  Directory format is unix style with slashes. 
 *
 */

class DatabaseDirectory extends DirectoryNotFoundException implements ContentFormats {

    /**
     * Suffixes appended to "index" to name the files whose sizes getInfoLines reports for states 3
     * and 4; the order added below is the order of those lines, starting with index.mv.
     */
    private static Vector indexExtensions;
    /**
     * In-memory copy of one directory's db.inf shared by all methods, so only the info of the
     * directory named by currentPath is held at any time.
     */
    private static DirectoryNotFoundException dbProps = new DirectoryNotFoundException();
    /**
     * True forces the next loadInfo to reread from disk; it starts true so the first access loads,
     * and every save sets it again.
     */
    private static boolean dirty = true;
    /**
     * Directory whose db.inf is in dbProps; null until the first successful load.
     */
    private static String currentPath;

    /**
     * <code>"db.inf"</code>
     */
    private static final String INFO_FILE_NAME = "db.inf";
    /**
     * <code>"STATE"</code>
     */
    private static final String KEY_STATE = "STATE";
    /**
     * <code>"DATE"</code>
     */
    private static final String KEY_DATE = "DATE";
    /**
     * <code>"COMMENT"</code>
     */
    private static final String KEY_COMMENT = "COMMENT";
    /**
     * <code>"PROGRESS"</code>
     */
    private static final String KEY_PROGRESS = "PROGRESS";
    /**
     * <code>"EXCEPTION"</code>
     */
    private static final String KEY_EXCEPTION = "EXCEPTION";
    /**
     * <code>"BUILD_TYPE"</code>
     */
    private static final String KEY_BUILD_TYPE = "BUILD_TYPE";
    /**
     * <code>"FIELD_STATUS"</code>
     */
    private static final String KEY_FIELD_STATUS = "FIELD_STATUS";
    /**
     * <code>"UPDATE_VERSION"</code>
     */
    private static final String KEY_UPDATE_VERSION = "UPDATE_VERSION";

    static {
        indexExtensions = new Vector();
        indexExtensions.addElement(".mv");
        indexExtensions.addElement(".idx");
        indexExtensions.addElement(".acc");
        indexExtensions.addElement(".ct");
    }

    /**
     * Remove all index information files from a directory based on the update version.
     */
    public static void removeIndexFiles(String physicalDirectory) 
        throws IOException, ItemNotFoundException {

        File sourceDirectory = new File(physicalDirectory);
        String[] lists = sourceDirectory.list();
        // Goes through loadInfo, so this also loads db.inf for this directory; a missing
        // UPDATE_VERSION key yields "0".
        String updateVersion = getUpdateVersion(physicalDirectory);

        if (updateVersion != null) {
            for (int i = 0; i < lists.length; i++) {
                // Prefix match on "index" plus the version, so with version "3" both index3.mv and
                // index3.idx are deleted.
                if (lists[i].startsWith(new StringBuffer("index").append(
                                                               updateVersion).toString())) {
                    new File(physicalDirectory, lists[i]).delete();
                }
            }
        }
        // After the files are gone the version is reset to "0" and saved to db.inf.
        setUpdateVersion(physicalDirectory, "0");
    }

    /**
     * Copy all items in a directory to another directory.
     * The target directory is created if it does not exist.
     * A copied active database is set to the indexed but not active state.
     */
    public static void copyDirectory(String oldDb, String newDb,
                                     String sourceDir, String targetDir)
        throws IOException {
        File destination = new File(targetDir);

        // File.mkdir creates only the last level, so the parent of targetDir must already exist;
        // an existing target is reused and its files with the same names are overwritten.
        if (!destination.exists() && !destination.mkdir()) {
            throw new IOException();
        }

        // List the contents
        File sourceDirectory = new File(sourceDir);
        String[] lists = sourceDirectory.list();

        // Names starting with "." are skipped, so hidden files are not copied.
        for (int i = 0; i < lists.length; i++) {
            // Do not copy hidden files
            if (!lists[i].startsWith(".")) {
                copyFile(new StringBuffer(String.valueOf(sourceDir)).append('/').append(lists[i]).toString()
                         , new StringBuffer(String.valueOf(targetDir)).append('/').append(lists[i]).toString());
            }
        }

        // db.inf was just copied into targetDir; if targetDir is the cached currentPath, the
        // cached map is stale, and setting dirty forces getState to reread the copied file.
        dirty = true;
        // Handle special cases: an active copy (4) becomes indexed but not active (3)
        int targetState = getState(targetDir);

        // The copy carries the source's state, so an active copy (4) is lowered to indexed but not
        // active (3) and does not also report the active state.
        if (targetState == 4) {
            setState(targetDir, 3);
        }
    }

/**
 * Copy a single file using a Stream copy.
 * An existing target file is overwritten.
 */
    public static void copyFile(String source, String target)
        throws IOException {
        /** The fileStream which will be read from  */
        FileInputStream in = new FileInputStream(source);
        // The input stream is opened before the try, so if the source cannot be opened the
        // exception leaves with nothing to close.
        BufferedInputStream bis = null;
        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        try {
            out = new FileOutputStream(target);
            bis = new BufferedInputStream(in);
            bos = new BufferedOutputStream(out);

            int wordCount;
            // Copies in 2048-byte chunks; read returns -1 at end of file, which ends the loop, and
            // each chunk writes exactly the wordCount bytes read.
            byte[] words = new byte[1024 * 2];
            while ( (wordCount = bis.read(words, 0, words.length)) >= 0) {
                bos.write(words, 0, wordCount);
            }
            // Needed because the finally block closes the underlying out stream, not bos; without
            // this flush up to the last 2048 buffered bytes would be lost.
            bos.flush();
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            bis = null;
            bos = null;
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    public static void createDatabase(String physicalPath)
        throws IOException {
        File dirFile = new File(physicalPath);

        // An existing directory is reused; mkdir is only tried when it is absent.
        if (!dirFile.exists() && !dirFile.mkdir()) {
            throw new IOException();
        }

        // Replaces the cached map with a fresh one holding only four keys: state 1, empty date and
        // build type, and update version "0"; any COMMENT or other key from an older db.inf is not
        // kept.
        dbProps = new DirectoryNotFoundException();
        dbProps.put(KEY_STATE, String.valueOf(1));
        dbProps.put(KEY_DATE, "");
        dbProps.put(KEY_BUILD_TYPE, "");
        dbProps.put(KEY_UPDATE_VERSION, "0"); // no indexes now, this will be the first..
        dbProps.save(new StringBuffer(String.valueOf(physicalPath)).append('/').append(INFO_FILE_NAME).toString()
                     , "");
        // currentPath may still name another directory or this one with old contents, so dirty
        // makes the next access reread the file just written.
        dirty = true;
        // Writes the further per-database files into the same directory after db.inf exists.
        FileList.saveToFile(physicalPath);
        AltServerCollector.saveFormatList(physicalPath);
    }

    /**
     *   Delete files in a database.
     */
    public static void deleteDirectory(String qualifiedName) {
        File dir = new File(qualifiedName);
        String[] files = dir.list();

        // Deletes only the directory's direct non-hidden entries.
        for (int i = 0; i < files.length; i++) {
            if (!files[i].startsWith(".")) { // skip hidden files
                new File(qualifiedName, files[i]).delete();
            }
        }
        // File.delete removes a directory only when it is empty, so if hidden entries or non-empty
        // subdirectories remain, the directory itself stays.
        new File(qualifiedName).delete();
    }

    public static String getBuildType(String databaseDir)
        throws IOException, NullPointerException {
        loadInfo(databaseDir);
        String ret = dbProps.getProperty(KEY_BUILD_TYPE);

        // A missing or blank value becomes "", so callers never get null; for example "   "
        // returns "".
        if (ret == null || ret.trim().length() == 0) {
            ret = "";
        }
        return ret;
    }

    public static String getComment(String databaseDir) throws IOException {
        loadInfo(databaseDir);
        return dbProps.getProperty(KEY_COMMENT);
    }

    public static Vector getInfoLines(String dbName, String databaseDir)
        throws IOException {
        loadInfo(databaseDir);

        // set up data fields for return
        Vector lines = new Vector();
        // Each line has the form "label" "value", for example "Date of last build" "" when no
        // build date is stored.
        String procBefore = "\"";
        // Same directory, and dirty was just cleared, so this getState call does not reload the
        // file.
        int status = getState(databaseDir);
        String key;
        for (Enumeration en = dbProps.propertyNames(); en.hasMoreElements(); ) {
            key = (String) en.nextElement();
            // STATE and COMMENT produce no line; BUILD_TYPE, UPDATE_VERSION and FIELD_STATUS fall
            // through every branch and produce none either.
            if (key.equals(KEY_STATE)) {
                continue;
            }
            if (key.equals(KEY_COMMENT)) {
                continue;
            }

            if (key.equals(KEY_DATE)) {
                lines.addElement(new StringBuffer(String.valueOf(procBefore)).append("Date of last build").append(procBefore).append(" ").append(procBefore).append(dbProps.getProperty(key, "")).append(procBefore).toString());
                continue;
            }

            // progress and errors are only shown for an editable database
            if (status == 1) {
                // setProgress stores "phase:percent"; for "2:75" count is 2 and perCent "75",
                // shown as the stage name followed by "(75%)". No line is added when there is no
                // colon after the first character, the phase is not an integer, or the stage name
                // is empty.
                if (key.equals(KEY_PROGRESS)) {
                    String line = dbProps.getProperty(key).trim();
                    if (line.length() != 0) {
                        int sepIndex = line.indexOf(':');
                        if (sepIndex > 0) {
                            try {
                                int count = Integer.parseInt(line.substring(0, sepIndex));
                                String perCent = line.substring(sepIndex + 1);
                                String stageName = FileList.getStageName(count);
                                if (stageName.length() != 0) {
                                    lines.addElement(new StringBuffer(String.valueOf(procBefore)).append("Last completed indexing phase").append(procBefore).append(" ").append(procBefore).append(stageName).append(" (").append(perCent).append(
                                        "%)").append(procBefore).toString());
                                }
                            } catch (StringIndexOutOfBoundsException ex1) {
                            } catch (NumberFormatException nfe) {}
                        }
                    }
                    // Skips the EXCEPTION check below, which can never match a PROGRESS key.
                    continue;
                }

                if (key.equals(KEY_EXCEPTION)) {
                    String exceptText = dbProps.getProperty(key).trim();
                    // A blank error text after trimming adds no line.
                    if (exceptText.length() != 0) {
                        lines.addElement(new StringBuffer(String.valueOf(procBefore)).append("Error during indexing").append(procBefore).append(" ").append(procBefore).append(exceptText).append(procBefore).toString());
                    }
                }
            }
        }

        // index file sizes are only shown for indexed databases
        if (status == 3 || status == 4) {
            String path;
            for (int i = 0; i < indexExtensions.size(); i++) {
                path = new StringBuffer("index").append((String) indexExtensions.elementAt(i)).toString();
                File f = new File(new StringBuffer(String.valueOf(databaseDir)).append('/').append(path).toString());
                // File.length gives 0 for a missing file, so each of the four lines is added even
                // when its index file does not exist.
                long fsize = f.length();
                lines.addElement(new StringBuffer(String.valueOf(procBefore)).append("Size of ").append(path).append(procBefore).append(" ").append(procBefore).append(fsize).append(procBefore).toString());
            }
        }
        return lines;
    }

    public static int getState(String dbDirectory) throws IOException {
        loadInfo(dbDirectory);
        // Editable (1) is the fallback: a missing STATE key makes parseInt see null and throw
        // NumberFormatException, as does any non-numeric text.
        int state = 1;
        try {
            state = Integer.parseInt(dbProps.getProperty(KEY_STATE));
        } catch (NumberFormatException ex) {}
        return state;
    }

    public static String getUpdateVersion(String dbDirectory)
        throws IOException {
        loadInfo(dbDirectory);
        String ret = dbProps.getProperty(KEY_UPDATE_VERSION);
        if (ret == null) {
            ret = "0";
        }
        return ret;
    }

    public static boolean isFieldReady(String dbDirectory)
        throws IOException {
        loadInfo(dbDirectory);
        boolean ret = false;
        String s = dbProps.getProperty(KEY_FIELD_STATUS);
        // Only the exact "T" written by setFieldStatus counts as ready; a missing key or "F" gives
        // false.
        if (s != null && s.equals("T")) {
            ret = true;
        }
        return ret;
    }

    public static void setBuildType(String databaseDir, String type)
        throws IOException {
        loadInfo(databaseDir);
        // Only these four exact strings are stored; any other type leaves BUILD_TYPE as it was,
        // yet the file is still saved and marked dirty.
        if (type.equals("None")) {
            dbProps.put(KEY_BUILD_TYPE, "None");
        }
        if (type.equals("CGI")) {
            dbProps.put(KEY_BUILD_TYPE, "CGI");
        }
        if (type.equals("Java Viewer & CGI")) {
            dbProps.put(KEY_BUILD_TYPE, "Java Viewer & CGI");
        }
        if (type.equals("Java Viewer & Byte Server")) {
            dbProps.put(KEY_BUILD_TYPE, "Java Viewer & Byte Server");
        }
        dbProps.save(new StringBuffer(String.valueOf(databaseDir)).append('/').append(INFO_FILE_NAME).toString(), "");
        dirty = true;
    }

    public static void setComment(String databaseDir, String comment)
        throws IOException {
        loadInfo(databaseDir);
        dbProps.put(KEY_COMMENT, comment);
        // The whole cached map is written back, so every key loaded earlier is saved along with
        // the new comment.
        dbProps.save(new StringBuffer(String.valueOf(databaseDir)).append('/').append(INFO_FILE_NAME).toString(), "");
        dirty = true;
    }

    public static void setFieldStatus(String databaseDir, boolean status)
        throws IOException {
        loadInfo(databaseDir);
        dbProps.put(KEY_FIELD_STATUS, (status ? "T" : "F"));
        dbProps.save(new StringBuffer(String.valueOf(databaseDir)).append('/').append(INFO_FILE_NAME).toString(), "");
        dirty = true;
    }

    public static void setException(String databaseDir, String text)
        throws IOException {
        loadInfo(databaseDir);
        dbProps.put(KEY_EXCEPTION, text);
        dbProps.save(new StringBuffer(String.valueOf(databaseDir)).append('/').append(INFO_FILE_NAME).toString(), "");
        dirty = true;
    }

    public static void setProgress(String databaseDir, int completedPhase, int perCentComplete)
        throws IOException {
        loadInfo(databaseDir);
        // Stored as "phase:percent", for example phase 2 at 75 percent becomes "2:75", the form
        // getInfoLines splits at the colon.
        dbProps.put(KEY_PROGRESS, new StringBuffer(String.valueOf(String.valueOf(completedPhase))).append(":").append(String.
            valueOf(perCentComplete)).toString());
        dbProps.save(new StringBuffer(String.valueOf(databaseDir)).append('/').append(INFO_FILE_NAME).toString(), "");
        dirty = true;
    }

    public static void setDate(String physicalPath, Date buildDate)
        throws IOException {
        loadInfo(physicalPath);
        // A null date is stored as an empty string; otherwise Date.toString text is saved and
        // later shown as is by getInfoLines.
        if (buildDate == null) {
            dbProps.put(KEY_DATE, "");
        } else {
            dbProps.put(KEY_DATE, buildDate.toString());
        }
        dbProps.save(new StringBuffer(String.valueOf(physicalPath)).append('/').append(INFO_FILE_NAME).toString(), "");
        dirty = true;
    }

    public static void setState(String dbDirectory, int state)
        throws IOException {
        loadInfo(dbDirectory);
        dbProps.put(KEY_STATE, String.valueOf(state));
        dbProps.save(new StringBuffer(String.valueOf(dbDirectory)).append('/').append(INFO_FILE_NAME).toString(), "");
        dirty = true;
    }

    public static void setUpdateVersion(String dbDirectory, String version)
        throws IOException {
        loadInfo(dbDirectory);
        dbProps.put(KEY_UPDATE_VERSION, version);
        dbProps.save(new StringBuffer(String.valueOf(dbDirectory)).append('/').append(INFO_FILE_NAME).toString(), "");
        dirty = true;
    }

    // private
    private static void loadInfo(String directory) throws IOException {
        // Two calls in a row for "database/a" read the file once; a call for "database/b" or any
        // call after a save rereads it.
        if (dirty || !directory.equals(currentPath)) {
            dbProps.load(new StringBuffer(String.valueOf(directory)).append('/').append(INFO_FILE_NAME).toString());
            // currentPath and dirty change only after a successful load, so if load throws, the
            // next call tries again.
            currentPath = directory;
            dirty = false;
        }
    }
}
