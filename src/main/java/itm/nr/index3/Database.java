/*
 * Keeps the metadata of one index directory as properties saved in its db.inf file: lifecycle
 * state, build progress and errors, update version and searcher pool limits. The constructor
 * either creates the directory with default settings or loads db.inf, and starts a
 * SearcherAllocator when the stored state is 4 or 5. The state setters refresh the cached state,
 * log unexpected transitions, start or stop the pool as needed and then rewrite db.inf, so every
 * change is persisted right away. The format list and Fields.lst of the same directory are loaded
 * alongside and served by the lookup and field list accessors.
 */
package itm.nr.index3;

import app.search.AbstractSearcher;
import app.search.FormatThread2;
import app.search.SearcherAllocator;
import search.util.FileUtil;
import search.util.IndexManager;
import search.util.Log;
import search.util.PropertyFile;
import search.util.EscapingProperties;
import search.util.FieldConstants;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class Database extends EscapingProperties implements ContentFormats,
		FieldConstants {

	private static final String DB_INFO_FILE = "db.inf";
	private static final String DATE_KEY = "DATE";
	private static final String STATE_KEY = "STATE";
	private static final String COMMENT_KEY = "COMMENT";
	private static final String PROGRESS_KEY = "PROGRESS";
	private static final String EXCEPTION_KEY = "EXCEPTION";
	private static final String BUILD_TYPE_KEY = "BUILD_TYPE";
	private static final String FIELD_STATUS_KEY = "FIELD_STATUS";
	private static final String SEARCHERS_MIN_KEY = "SEARCHERS_MIN";
	private static final String SEARCHERS_MAX_KEY = "SEARCHERS_MAX";
	private static final String SEARCHERS_MIN_WAIT_MS_KEY = "SEARCHERS_MIN_WAIT_MS";
	private static final String SEARCHERS_MAX_WAIT_MS_KEY = "SEARCHERS_MAX_WAIT_MS";
	private static final String UPDATE_VERSION_KEY = "UPDATE_VERSION";

	/**
	 * Full path of db.inf, built once from path; every setter rewrites this file with the whole
	 * property set.
	 */
	private String infoPath;
	private String path;
	private SearcherAllocator searcherAllocator;
	private FormatList lookup;
	private PropertyFile fieldList;
	/**
	 * Holds the exclusive flag as last loaded or set, because getFieldList forces the shared
	 * fieldList to exclusive and getFieldListSnapshot needs this value to put it back.
	 */
	private boolean fieldsExclusive;
	// 1 = edit, 2 = inverting, 3 = complete, 4 = default, 5 = available
	private int state;
	/**
	 * Suffixes appended to "index" to name the files whose sizes getStatusMessages reports, e.g.
	 * "index.idx".
	 */
	private static Vector indexExtensions = new Vector();

	static {
		indexExtensions.addElement(".mv");
		indexExtensions.addElement(".idx");
		indexExtensions.addElement(".acc");
		indexExtensions.addElement(".ct");
	}

	public Database(String path, boolean create) throws IOException {
		this.path = path;
		// For path "/data/db1" this gives "/data/db1/db.inf" on a system whose separator is "/".
		infoPath = new StringBuffer(String.valueOf(this.path)).append(File.separator).append(DB_INFO_FILE).toString();
		if (create)
			createNew();
		else {
			// Properties must be loaded before isSearchable, since the state is read from them.
			loadInfo();
			try {
				if (isSearchable())
					searcherAllocator = new SearcherAllocator(this);
				else if (isInverting()) {
					// A stored state of 2 is not resumed on open; the index is put back to edit
					// (1) and gets no searcher pool.
					Log.log(
						getLogName(),
						new StringBuffer("Database ").append(this.path).append(" is in INVERTING state").append(".  Reverting to EDIT state.").toString(),
						Log.ERROR);
					setEdit();
				}
			} catch (IOException e) {
				// Any failure to build the pool drops the index to edit, unless it is already
				// there, so it cannot stay in a searchable state without a pool.
				if (!isEdit()) {
					Log.log(
						getLogName(),
						new StringBuffer("Problem creating SearcherAllocator for ").append(this.path).append(".  Reverting to EDIT state.").toString(),
						Log.ERROR);
					setEdit();
				}
			}
		}
		// Runs after any setEdit above, so the cached state holds the final stored value rather
		// than the one setEdit read before changing it.
		loadState();
		lookup = new FormatList(this.path);
		fieldList =
			new PropertyFile(new StringBuffer(String.valueOf(this.path)).append(File.separator).append("Fields.lst").toString());
		fieldsExclusive = fieldList.isExclusive();
	}

	private String getLogName() {
		return "NRIndex";
	}

	/**
	 * Acts only while the stored state is 4 or 5, so callers must run it before writing a new
	 * state; it waits for the allocator to finish, ignoring interrupts, and then drops it.
	 */
	private void shutdownSearchers() {
		if (isSearchable()) {
			searcherAllocator.shutdown();
			try {
				searcherAllocator.join();
			} catch (InterruptedException interruptedexception) {
				/* empty */
			}
			searcherAllocator = null;
			FileUtil.logFullGC();
		}
	}

	/**
	 * Deletes files named after the current update version, e.g. with version "3" both
	 * "index3.idx" and "StopWord3.lst" go, then stores "0" as the version.
	 */
	public void resetIndex() throws IOException {
		String fileNames[] = new File(path).list();
		String version = getUpdateVersion();
		if (version != null)
			for (int i = 0; i < fileNames.length; i++)
				if (fileNames[i].startsWith(new StringBuffer("index").append(version).toString())
					|| fileNames[i].startsWith(new StringBuffer("StopWord").append(version).toString()))
					(new File(path, fileNames[i])).delete();
		setUpdateVersion("0");
	}

	/**
	 * The copy is opened from its own db.inf; if that says 4 or 5, setComplete stops the pool the
	 * constructor started and stores 3, so a copy never stays default or available.
	 */
	public Database copyTo(String targetDir) throws IOException {
		copyFilesTo(targetDir);
		Database database = new Database(targetDir, false);
		if (database.isSearchable())
			database.setComplete();
		return database;
	}

	public void copyFilesTo(String targetDir) throws IOException {
		File file = new File(targetDir);
		// A target that cannot be created is only logged; the copy loop still runs and each
		// copyFile call meets the missing directory.
		if (!file.exists() && !file.mkdir())
			Log.log(
				getLogName(),
				new StringBuffer("\n").append(targetDir).append(" - Does not exist and can not be created").append("\n         OR  \n").append(targetDir).append(
					" - Is being accessed by another application. ").toString(),
				Log.ERROR);
		String[] fileNames = new File(path).list();
		// Names starting with "." are skipped, here and in deleteDatabase.
		for (int i = 0; i < fileNames.length; i++)
			if (!fileNames[i].startsWith("."))
				FileUtil.copyFile(
					new StringBuffer(String.valueOf(path)).append(File.separator).append(fileNames[i]).toString(),
					new StringBuffer(String.valueOf(targetDir)).append(File.separator).append(
						fileNames[i]).toString());

	}

	/**
	 * These defaults match the fallbacks of the searcher getters: min 1, max 5, waits 250 and 5000
	 * ms, and a new index starts in edit (1) at version 0.
	 */
	private void createNew() throws IOException {
		File file = new File(path);
		if (!file.exists() && !file.mkdir())
			throw new IOException();
		put(STATE_KEY, String.valueOf(1));
		put(DATE_KEY, "");
		put(BUILD_TYPE_KEY, "");
		put(UPDATE_VERSION_KEY, "0");
		put(SEARCHERS_MIN_KEY, "1");
		put(SEARCHERS_MAX_KEY, "5");
		put(SEARCHERS_MIN_WAIT_MS_KEY, "250");
		put(SEARCHERS_MAX_WAIT_MS_KEY, "5000");
		saveToFile(infoPath, "");
		createExtFile();
		CustomFormatTemplateCatalog.saveFormatList(path);
	}

	private void createExtFile() throws IOException {
		EscapingProperties extList = new EscapingProperties();
		// The template is read from an etc directory relative to the working directory, not from
		// path.
		extList.loadFromFile(new StringBuffer("etc").append(File.separator).append("Ext.lst").toString());
		extList.saveToFile(
			new StringBuffer(String.valueOf(path)).append(File.separator).append("Ext.lst").toString(),
			"");
	}

	public void deleteDatabase(boolean deleteDirectory) {
		// The pool is stopped before any file goes, so no searcher keeps running on a deleted
		// index.
		shutdownSearchers();
		String[] fileNames = new File(path).list();
		for (int i = 0; i < fileNames.length; i++)
			if (!fileNames[i].startsWith("."))
				(new File(path, fileNames[i])).delete();

		// File.delete removes only an empty directory, so leftover dot files make this step do
		// nothing.
		if (deleteDirectory)
			(new File(path)).delete();
	}

	/**
	 * A missing build type reads as an empty string.
	 */
	public String getBuildType() {
		String buildType = getProperty(BUILD_TYPE_KEY);
		String trimmed;
		if (buildType == null)
			trimmed = "";
		else
			trimmed = buildType.trim();
		return trimmed;
	}

	public String getComment() {
		return getProperty(COMMENT_KEY);
	}

	public PropertyFile getFieldList() {
		// Both this and getFieldListSnapshot return the same object; this call changes its
		// exclusive flag for every holder until the snapshot call restores it.
		fieldList.setExclusive(true);
		return fieldList;
	}

	public PropertyFile getFieldListSnapshot() {
		fieldList.setExclusive(fieldsExclusive);
		return fieldList;
	}

	public String getFormat(String key) {
		return lookup.getFormat(key);
	}

	public FormatList getLookup() {
		return lookup;
	}

	/**
	 * Each entry is two quoted strings joined by a space, e.g. "Date of last build" "Mon ...".
	 * STATE and COMMENT are never listed, and PROGRESS and EXCEPTION only in edit state.
	 */
	public Vector getStatusMessages() {
		Vector vector = new Vector();
		String quote = "\"";
		int currentState = getState();
		Enumeration enumeration = propertyNames();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			if (!key.equals(STATE_KEY) && !key.equals(COMMENT_KEY)) {
				if (key.equals(DATE_KEY)) {
					vector.addElement(
						new StringBuffer(String.valueOf(quote)).append("Date of last build").append(quote).append(" ").append(quote).append(getProperty(key, "")).append(quote).toString());
				} else {
					if (currentState == 1) {
						if (key.equals(PROGRESS_KEY)) {
							String value = getProperty(key).trim();
							if (value.length() != 0) {
								// A value "2:40" gives stage 2 and percent "40", shown as the
								// stage name with " (40%)"; a missing or leading colon, a bad
								// number or an empty stage name adds nothing.
								int colon = value.indexOf(':');
								if (colon > 0)
									try {
										int stage = Integer.parseInt(value.substring(0, colon));
										String percent = value.substring(colon + 1);
										String stageName = IndexManager.getStageName(stage);
										if (stageName.length() != 0)
											vector.addElement(
												new StringBuffer(String.valueOf(quote)).append("Last completed indexing phase").append(quote).append(" ").append(
													quote).append(
													stageName).append(" (").append(percent).append("%)").append(quote).toString());
									} catch (StringIndexOutOfBoundsException stringindexoutofboundsexception) {
										/* empty */
									} catch (NumberFormatException numberformatexception) {
										/* empty */
									}
							}
						} else if (key.equals(EXCEPTION_KEY)) {
							String value = getProperty(key).trim();
							if (value.length() != 0)
								vector.addElement(
									new StringBuffer(String.valueOf(quote)).append("Error during indexing").append(quote).append(" ").append(quote).append(
										value).append(quote).toString());
						}
					}
				}
			}
		}
		// Only in states 3, 4 and 5 are index file sizes listed; File.length gives 0 for a missing
		// file.
		if (currentState == 3 || currentState == 4 || currentState == 5) {
			for (int l = 0; l < indexExtensions.size(); l++) {
				String fileName = new StringBuffer("index").append((String) indexExtensions.elementAt(l)).toString();
				long size = (new File(new StringBuffer(String.valueOf(path)).append(File.separator).append(fileName).toString())).length();
				vector.addElement(
					new StringBuffer(String.valueOf(quote)).append("Size of ").append(fileName).append(quote).append(" ").append(quote).append(
						size).append(quote).toString());
			}

		}
		return vector;
	}

	public int getSearchersMaxWaitMs() {
		try {
			// Integer.parseInt throws NumberFormatException on null too, so a missing or
			// non-numeric value falls back to the default.
			return Integer.parseInt(getProperty(SEARCHERS_MAX_WAIT_MS_KEY));
		} catch (NumberFormatException numberformatexception) {
			return 5000;
		}
	}

	public int getSearchersMax() {
		try {
			return Integer.parseInt(getProperty(SEARCHERS_MAX_KEY));
		} catch (NumberFormatException numberformatexception) {
			return 5;
		}
	}

	public int getSearchersMinWaitMs() {
		try {
			return Integer.parseInt(getProperty(SEARCHERS_MIN_WAIT_MS_KEY));
		} catch (NumberFormatException numberformatexception) {
			return 250;
		}
	}

	public int getSearchersMin() {
		int i;
		try {
			i = Integer.parseInt(getProperty(SEARCHERS_MIN_KEY));
		} catch (NumberFormatException numberformatexception) {
			return 1;
		}
		// Unlike the maximum, the minimum is clamped: "0" or "-3" both give 1.
		if (i <= 0)
			return 1;
		else
			return i;
	}

	public String getPath() {
		return path;
	}

	public int getState() {
		// A missing or non-numeric state reads as 1 here, while every is... query returns false
		// for it, so isEdit can be false while getState says 1.
		int i = 1;
		try {
			i = Integer.parseInt(getProperty(STATE_KEY));
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return i;
	}

	/**
	 * Four values in the same order as the setSearcherSettings arguments, e.g. "1 5 250 5000"; a
	 * missing one appears as "null".
	 */
	public String getSearcherSettings() {
		return new StringBuffer(String.valueOf(getProperty(SEARCHERS_MIN_KEY))).append(" ").append(
			getProperty(SEARCHERS_MAX_KEY)).append(" ").append(getProperty(SEARCHERS_MIN_WAIT_MS_KEY)).append(" ").append(
			getProperty(SEARCHERS_MAX_WAIT_MS_KEY)).toString();
	}

	public String getUpdateVersion() throws IOException {
		String version = getProperty(UPDATE_VERSION_KEY);
		if (version == null)
			return "0";
		else
			return version;
	}

	public boolean hasFieldStatus() throws IOException {
		boolean status = false;
		String value = getProperty(FIELD_STATUS_KEY);
		// Only an exact "T" counts; "F", "t" or absence give false.
		if (value != null && value.equals("T"))
			status = true;
		return status;
	}

	public boolean isSearchable() {
		boolean searchable = false;
		try {
			int i = Integer.parseInt(getProperty(STATE_KEY));
			// 4 (default) and 5 (available) are the states that own a searcher pool.
			searchable = i == 5 || i == 4;
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return searchable;
	}

	public boolean isUsable() {
		boolean usable = false;
		try {
			int i = Integer.parseInt(getProperty(STATE_KEY));
			// Complete (3) is usable but not searchable, as it has no pool.
			usable =
				i == 5
					|| i == 4
					|| i == 3;
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return usable;
	}

	public boolean isDefault() {
		boolean defaultState = false;
		try {
			defaultState = Integer.parseInt(getProperty(STATE_KEY)) == 4;
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return defaultState;
	}

	public boolean isEdit() {
		boolean edit = false;
		try {
			edit = Integer.parseInt(getProperty(STATE_KEY)) == 1;
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return edit;
	}

	public boolean isInverting() {
		boolean inverting = false;
		try {
			inverting = Integer.parseInt(getProperty(STATE_KEY)) == 2;
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return inverting;
	}

	public boolean submitSearch(AbstractSearcher listener) {
		// The pool exists only in state 4 or 5; an index without it (disabled, not yet built)
		// cannot be searched.
		return searcherAllocator != null && searcherAllocator.submit(listener);
	}

	public void incrementUpdateVersion() throws IOException {
		String version = getUpdateVersion();
		// resetIndex deletes the current version's files and stores "0"; the new version is then
		// written from the old value plus one, with a floor of 1, so "0" becomes "2" and "3"
		// becomes "4". A non-numeric version throws only after the files are deleted.
		resetIndex();
		int i = Integer.parseInt(version);
		if (i < 1)
			i = 1;
		setUpdateVersion((new Integer(i + 1)).toString());
	}

	public boolean usesFormat(String format) {
		return lookup.hasValue(format);
	}

	public void loadInfo() throws IOException {
		loadFromFile(infoPath);
	}

	public void setFields(PropertyFile setting) throws IOException {
		// The given list becomes the live one and is written to Fields.lst at once.
		fieldList = setting;
		fieldsExclusive = fieldList.isExclusive();
		fieldList.saveAs(new StringBuffer(String.valueOf(path)).append(File.separator).append("Fields.lst").toString());
	}

	private void loadState() {
		try {
			// A missing or non-numeric state leaves the previous cached value in place.
			state = Integer.parseInt(getProperty(STATE_KEY));
		} catch (NumberFormatException numberformatexception) {
			/* empty */}
	}

	public void setAvailable() throws IOException {
		loadState();
		if (state != 3 && state != 4 && state != 2)
			Log.log(getLogName(), new StringBuffer("Unexpected change to AVAILABLE from ").append(state).toString(), Log.DEBUG);
		// A pool is created only when leaving a state without one, so moving between 4 and 5 keeps
		// the running pool instead of starting a second.
		if (state != 4 && state != 5)
			searcherAllocator = new SearcherAllocator(this);
		put(STATE_KEY, String.valueOf(5));
		saveToFile(infoPath, "");
	}

	public void setBuildType(String buildType) throws IOException {
		// Any other build type is silently ignored and nothing is saved.
		if (buildType.equals("None") || buildType.equals("CGI") || buildType.equals("Java Viewer & CGI") || buildType.equals("Java Viewer & Byte Server")) {
			put(BUILD_TYPE_KEY, buildType);
			saveToFile(infoPath, "");
		}
	}

	public void setComment(String comment) throws IOException {
		put(COMMENT_KEY, comment);
		saveToFile(infoPath, "");
	}

	public void setComplete() throws IOException {
		loadState();
		if (state != 5 && state != 4 && state != 2)
			Log.log(getLogName(), new StringBuffer("Unexpected change to COMPLETE from ").append(state).toString(), Log.DEBUG);
		// Shutdown must precede the state write, as it only acts while the stored state is still 4
		// or 5.
		shutdownSearchers();
		put(STATE_KEY, String.valueOf(3));
		saveToFile(infoPath, "");
	}

	public void setDefault() throws IOException {
		loadState();
		if (state != 3 && state != 5 && state != 2)
			Log.log(getLogName(), new StringBuffer("Unexpected change to DEFAULT from ").append(state).toString(), Log.DEBUG);
		if (state != 5 && state != 4)
			searcherAllocator = new SearcherAllocator(this);
		put(STATE_KEY, String.valueOf(4));
		saveToFile(infoPath, "");
	}

	public void setEdit() throws IOException {
		loadState();
		// shutdownSearchers itself also checks that the stored state is 4 or 5; when it is not,
		// the allocator is left as is.
		if (searcherAllocator != null)
			shutdownSearchers();
		put(STATE_KEY, String.valueOf(1));
		saveToFile(infoPath, "");
	}

	public void setFieldStatus(boolean status) throws IOException {
		put(FIELD_STATUS_KEY, status ? "T" : "F");
		saveToFile(infoPath, "");
	}

	public void setException(String message) throws IOException {
		put(EXCEPTION_KEY, message);
		saveToFile(infoPath, "");
	}

	public void setProgress(int stage, int percent) throws IOException {
		// Stored as "stage:percent", e.g. setProgress(2, 40) gives "2:40", the form
		// getStatusMessages parses.
		put(
			PROGRESS_KEY,
			new StringBuffer(String.valueOf(String.valueOf(stage))).append(":").append(String.valueOf(percent)).toString());
		saveToFile(infoPath, "");
	}

	public void setInverting() throws IOException {
		loadState();
		// The pool is not touched; moving to 2 from 4 or 5 leaves the allocator running.
		if (state != 1 && state != 3)
			Log.log(getLogName(), new StringBuffer("Unexpected change to inverting from ").append(state).toString(), Log.DEBUG);
		put(STATE_KEY, String.valueOf(2));
		saveToFile(infoPath, "");
	}

	public void setDate(Date date) throws IOException {
		// Date.toString is stored and shown as is by getStatusMessages; null clears it to an empty
		// string.
		if (date == null)
			put(DATE_KEY, "");
		else
			put(DATE_KEY, date.toString());
		saveToFile(infoPath, "");
	}

	public void setSearcherSettings(String min, String max, String minWaitMs, String maxWaitMs)
		throws IOException {
		// Values are stored without checks; non-numeric ones only cause the getters to fall back
		// to defaults.
		put(SEARCHERS_MIN_KEY, min);
		put(SEARCHERS_MAX_KEY, max);
		put(SEARCHERS_MIN_WAIT_MS_KEY, minWaitMs);
		put(SEARCHERS_MAX_WAIT_MS_KEY, maxWaitMs);
		saveToFile(infoPath, "");
	}

	public void setUpdateVersion(String version) throws IOException {
		put(UPDATE_VERSION_KEY, version);
		saveToFile(infoPath, "");
	}

	public void returnSearcher(FormatThread2 thread) {
		// Needs a live pool, i.e. state 4 or 5; otherwise searcherAllocator is null and this
		// throws NullPointerException.
		searcherAllocator.returnSearcher(thread);
	}
}
