/*
 * Keeps one shared in-memory copy of a directory's db.inf properties, which loadDbInfo reloads
 * when a different directory is asked for or after any write. Each getter loads first and then
 * reads one key. Each setter loads, puts one key, saves the whole property set back to db.inf and
 * sets dirty, so the next call rereads the file. The other static helpers create, copy and delete
 * index directories and record state changes through these same accessors. Because the state is
 * static, calls for different directories all go through one properties object.
 */
package itm.nr.index3;

import search.util.IndexManager;
import search.util.ItemNotFoundException;
import search.util.EscapingProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/** Most of the methods in this class operate on a database information file 
  * in the specified directory.
  */
class DatabaseInfo2
extends EscapingProperties
implements ContentFormats
{
/**
 * Suffixes joined to "index" to name the files whose sizes getInfoLines reports, for example
 * "index.mv".
 */
private static Vector indexExtensions = new Vector();
/**
 * Holds the db.inf last loaded; initialize swaps in a fresh object.
 */
private static EscapingProperties properties = new EscapingProperties();
/**
 * Starts true, so the first call of any accessor reads from disk.
 */
private static boolean dirty = true;
/**
 * Directory whose db.inf is currently in properties, compared with equals by loadDbInfo.
 */
private static String loadedDir;

private static final String DB_INFO_FILE = "db.inf";

/**
 * FIELD_STATUS holds "T" or "F", and PROGRESS holds "phase:percent".
 */
private static final String STATE_KEY = "STATE",
  DATE_KEY = "DATE", COMMENT_KEY = "COMMENT", PROGRESS_KEY = "PROGRESS",
  EXCEPTION_KEY = "EXCEPTION", BUILD_TYPE_KEY = "BUILD_TYPE",
  FIELD_STATUS_KEY = "FIELD_STATUS", UPDATE_VERSION_KEY = "UPDATE_VERSION";



	static {
    indexExtensions.addElement(".mv");
    indexExtensions.addElement(".idx");
    indexExtensions.addElement(".acc");
    indexExtensions.addElement(".ct"); }





/** Deletes all the index files from the specified directory; the fields
 * database remains untouched.
 */
public static void deleteIndexFiles(String indexDirectory)
throws IOException, ItemNotFoundException
{
	File directory = new File(indexDirectory);
	String[] files = directory.list();
	// The version is read before any deletion, and files are matched by the prefix "index" plus
	// that version, so version "2" removes "index2.idx".
	String version = getUpdateVersion(indexDirectory);
	if (version != null) {
		for (int n = 0; n < files.length; n++) {
			if (files[n].startsWith("index" + version)) {
				File f = new File(indexDirectory, files[n]);
				f.delete(); } } }
	// The version is reset to "0" even when no file matched.
	setUpdateVersion(indexDirectory, "0"); }



/** Copies the files in the src directory to the destination directory, which
 *  is created if necessary. A completed index is marked as built afterwards.
 */
public static void copyDirectory(String logPrefix, String indexName, 
                                 String src, String dest)
  throws IOException
{
  // mkdir creates only the last path level, so the parent of dest must already exist.
  File f = new File(dest);
  if (!f.exists() && !f.mkdir())
    throw new IOException();
  
  f = null;
  String[] files = new File(src).list();
  for (int n = 0; n < files.length; n++) {
    if (files[n].startsWith("."))
      continue;               //Ignore odd files.

      copyFile(src + '/' + files[n], dest + '/' + files[n]); }

  // STATE_DONE and STATE_COMPLETE are both 4, so a finished index is recorded in the copy as 3,
  // STATE_BUILT.
  if (getState(dest) == ContentFormats.STATE_DONE)
    setState(dest, ContentFormats.STATE_BUILT); }



/** Copies one file to another. */
public static void copyFile(String src, String dst) 
  throws IOException
{
  FileInputStream fileIn = new FileInputStream(src);
  FileOutputStream fileOut;
  try {
    // If the output cannot be opened, the already opened input is closed before the exception is
    // rethrown.
    fileOut = new FileOutputStream(dst); }
  catch (IOException ex) {
    fileIn.close();
    throw ex; }

  BufferedInputStream in = new BufferedInputStream(fileIn);
  BufferedOutputStream out = new BufferedOutputStream(fileOut);

  // Copies in 2048-byte chunks, and read returns -1 at end of file, which ends the loop.
  int buffLen = 2048;
  byte[] buffer = new byte[buffLen];
  int count;
  try {
    while ((count = in.read(buffer, 0, buffLen)) >= 0)
      out.write(buffer, 0, count); }
  catch (IOException ex) {
    // On a failed copy the raw streams are closed directly, and any bytes still in the output
    // buffer are dropped.
    buffer = null;
    fileIn.close();
    fileOut.close();
    throw ex; }
  // Closing fileOut directly would skip the buffered bytes, so the flush must come first.
  try {
    out.flush(); }
  finally {
    buffer = null;
    fileIn.close();
    fileOut.close(); } }



/** Creates the specified directory and writes a fresh database information
 *  file into it.
 */
public static void initialize(String newDirectory) 
throws IOException
{
	File f = new File(newDirectory);
	if (!f.exists() && !f.mkdir())
		throw new IOException();

	f = null;
	// A new object, so that keys of the previously loaded directory are not written into the new
	// file.
	properties = new EscapingProperties();
	// A new index starts in STATE_INDEXING, with empty date and build type and update version "0".
	properties.put(STATE_KEY, String.valueOf(ContentFormats.STATE_INDEXING));
	properties.put(DATE_KEY, "");
	properties.put(BUILD_TYPE_KEY, "");
	properties.put(UPDATE_VERSION_KEY, "0");
	properties.saveToFile(newDirectory + '/' + DB_INFO_FILE, "");
	// Forces the next read to go back to disk.
	dirty = true;

	IndexManager.copyExtListTo(newDirectory);
	// Written by CustomFormatTemplateCatalog, so the list also holds the CUSTOM entry.
	CustomFormatTemplateCatalog.saveFormatList(newDirectory); }





/** Deletes an entire directory from a file system. */
public static void deleteDirectory(String directory)
{
    // Deletes only the entries one level deep. The directory delete at the end leaves the
    // directory in place while dot files or non-empty subdirectories remain, and neither result is
    // checked.
    String[] files = new File(directory).list();
    for (int n = 0; n < files.length; n++) {
	if (files[n].startsWith("."))
	    continue;               //Ignore odd files.

	File f = new File(directory, files[n]);
	f.delete(); }

    File f = new File(directory);
    f.delete(); }



public static String getBuildType(String dir)
throws IOException, NullPointerException
{
	loadDbInfo(dir);
	String buildType = properties.getProperty(BUILD_TYPE_KEY);
	// A missing or blank BUILD_TYPE is returned as "".
	if ((buildType == null) || (buildType.trim().length() == 0))
            buildType = "";
        return buildType; }



public static String getComment(String dir) 
throws IOException
{
	loadDbInfo(dir);
	// Returns null when db.inf has no COMMENT key.
	return properties.getProperty(COMMENT_KEY); }



/** Returns a Vector containing a status text report. All elements are
 *  internally enclosed in quotation marks: The description is followed by
 *  a space and then the value.
 */
public static Vector getInfoLines(String rootDir, String dir)
throws IOException
{
	loadDbInfo(dir);
        Vector report = new Vector();

	// Each line is two quoted strings, for example "Date of last build" followed by a space and
	// the quoted date.
	String q = "\"";
	int state = getState(dir);
        Enumeration e = properties.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            // STATE and COMMENT never produce a line. PROGRESS and EXCEPTION produce one only
            // while indexing, and other keys such as BUILD_TYPE produce none.
            if (key.equals(STATE_KEY)
            ||  key.equals(COMMENT_KEY))
                continue;
            else if (key.equals(DATE_KEY))
                report.addElement(q + "Date of last build" + q
                                   + " " + q
                                   + properties.getProperty(key, "")
                                   + q);
            else if (state == ContentFormats.STATE_INDEXING) {
                if (key.equals(PROGRESS_KEY)) {
                    String text = properties.getProperty(key).trim();
		    if (text.length() != 0) {
			// A value of "2:40" splits into stage 2 and percent "40". A stage that is not numeric,
			// or a stage name that comes back empty, adds no line.
			int i = text.indexOf(':');
			if (i > 0) {
			    try {
				int stage = Integer.parseInt(text.substring(0, i));
				String percent = text.substring(i+1);
				text = IndexManager.getStageName(stage);
				if (text.length() != 0) {
				    report.addElement(q + "Last completed indexing phase" 
				                       + q + " " + q+ text + " (" + percent + "%)" + q); } }
			    catch (StringIndexOutOfBoundsException ex) { }
			    catch (NumberFormatException ex) { } } } }
                else if (key.equals(EXCEPTION_KEY)) {
                    String message = (properties.getProperty(key)).trim();
		    if (message.length() != 0)
			report.addElement(q + "Error during indexing" + q + " " 
					   + q + message + q); } }}

	// File.length returns 0 for a missing file, so an absent index file is reported with size 0.
	if (state == ContentFormats.STATE_BUILT
	||  state == ContentFormats.STATE_DONE) {
		for (int n = 0; n < indexExtensions.size(); n++) {
			String filename = "index"
				 + ((String)indexExtensions.elementAt(n));
			File f = new File(dir + '/' + filename);
			long size = f.length();
			report.addElement(q + "Size of " + filename + q + " " 
					   + q + size + q); } }

	return report; }



public static int getState(String dir)
throws IOException
{
	loadDbInfo(dir);
        int state = ContentFormats.STATE_INDEXING;
        try {
            // A missing STATE makes parseInt throw NumberFormatException, which leaves the default
            // STATE_INDEXING.
            state = Integer.parseInt(properties.getProperty(STATE_KEY)); }
        catch (NumberFormatException ex) { }

        return state; }



public static String getUpdateVersion(String dir)
throws IOException
{
	loadDbInfo(dir);
        String version = properties.getProperty(UPDATE_VERSION_KEY);
	// An absent key reads as "0", the same value that initialize and deleteIndexFiles store.
	if (version == null)
	    return "0";
	else
	    return version; }



public static boolean isFieldStatus(String dir)
throws IOException
{
	loadDbInfo(dir);
	boolean value = false;
	String text = properties.getProperty(FIELD_STATUS_KEY);
	// Any value other than exactly "T", including a missing key, reads as false.
	if (text != null && text.equals("T"))
		value = true;
	return value; }
    


public static void setBuildType(String dir, String buildType)
throws IOException
{
	loadDbInfo(dir);
	// Only these four exact strings are stored. Any other value leaves BUILD_TYPE as it was,
	// though the file is still rewritten.
	if (buildType.equals("None"))
            properties.put(BUILD_TYPE_KEY, "None");
	if (buildType.equals("CGI"))
            properties.put(BUILD_TYPE_KEY, "CGI");
	if (buildType.equals("Java Viewer & CGI"))
            properties.put(BUILD_TYPE_KEY, "Java Viewer & CGI");
	if (buildType.equals("Java Viewer & Byte Server"))
            properties.put(BUILD_TYPE_KEY, "Java Viewer & Byte Server");
        properties.saveToFile(dir + '/' + DB_INFO_FILE, "");
	dirty = true; }



public static void setComment(String dir, String s_)
throws IOException
{
	loadDbInfo(dir);
	properties.put(COMMENT_KEY, s_); 
	properties.saveToFile(dir + '/' + DB_INFO_FILE, "");
	dirty = true; }



public static void setFieldStatus(String dir, boolean value)
throws IOException
{
	loadDbInfo(dir);
	properties.put(FIELD_STATUS_KEY, (value) ? "T" : "F"); 
	properties.saveToFile(dir + '/' + DB_INFO_FILE, "");
	dirty = true; }



public static void setException(String dir, String s_)
throws IOException
{
	loadDbInfo(dir);
	properties.put(EXCEPTION_KEY, s_); 
	properties.saveToFile(dir + '/' + DB_INFO_FILE, "");
	dirty = true; }





public static void setProgress(String dir, int phase, int percent)
throws IOException
{
	loadDbInfo(dir);
	// Phase 2 at 40 percent is stored as "2:40", the form getInfoLines parses.
	properties.put(PROGRESS_KEY,
				 String.valueOf(phase) + ":"
				 + String.valueOf(percent));
	properties.saveToFile(dir + '/' + DB_INFO_FILE, "");
	dirty = true; }



public static void setDatabaseDate(String dir, Date dbDate)
throws IOException
{
	loadDbInfo(dir);
        // A null date is stored as an empty string, which getInfoLines still reports as the date
        // line.
        if (dbDate == null)
            properties.put(DATE_KEY, "");
        else
            properties.put(DATE_KEY, dbDate.toString());
        properties.saveToFile(dir + '/' + DB_INFO_FILE, "");
	dirty = true; }



/* The caller is responsible for checking that the new state value is legal.
   */
public static void setState(String dir, int state)
throws IOException
{
	loadDbInfo(dir);
        // Any int is accepted and stored as text, and getState parses it back.
        properties.put(STATE_KEY, String.valueOf(state));
        properties.saveToFile(dir + '/' + DB_INFO_FILE, "");
	dirty = true; }



public static void setUpdateVersion(String dir, String newNumber)
throws IOException
{
	loadDbInfo(dir);
        properties.put(UPDATE_VERSION_KEY, newNumber);
        properties.saveToFile(dir + '/' + DB_INFO_FILE, "");
	dirty = true; }



private static void loadDbInfo(String dir)
throws IOException
{
	// Reloads when a write has set dirty or when dir differs from the cached directory; otherwise
	// the cached values are used as they are.
	if (dirty || !dir.equals(loadedDir)) {		
		properties.loadFromFile(dir + '/' + DB_INFO_FILE);
		loadedDir = dir;
		dirty = false; } }
}
