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

/**
 * Keeps a database directory's settings in db.inf, moves it through its states and owns the
 * searcher pool while the state is 4 or 5. Every setter writes the whole file back at once.
 */
public class Database extends EscapingProperties implements ContentFormats,
		FieldConstants {

	private static final String DB_INFO_FILE2 = "db.inf";
	private static final String DATE_KEY2 = "DATE";
	private static final String STATE_KEY2 = "STATE";
	private static final String COMMENT_KEY2 = "COMMENT";
	private static final String PROGRESS_KEY2 = "PROGRESS";
	private static final String EXCEPTION_KEY2 = "EXCEPTION";
	private static final String BUILD_TYPE_KEY2 = "BUILD_TYPE";
	private static final String FIELD_STATUS_KEY2 = "FIELD_STATUS";
	private static final String SEARCHERS_MIN_KEY = "SEARCHERS_MIN";
	private static final String SEARCHERS_MAX_KEY = "SEARCHERS_MAX";
	private static final String SEARCHERS_MIN_WAIT_MS_KEY = "SEARCHERS_MIN_WAIT_MS";
	private static final String SEARCHERS_MAX_WAIT_MS_KEY = "SEARCHERS_MAX_WAIT_MS";
	private static final String UPDATE_VERSION_KEY2 = "UPDATE_VERSION";

	private String infoPath;
	private String path;
	private SearcherAllocator searcherAllocator;
	private FormatList lookup;
	private PropertyFile fieldList;
	private boolean fieldsStatus;
	// 1 = edit, 2 = inverting, 3 = complete, 4 = default, 5 = available
	private int state;
	private static Vector indexExtensions3 = new Vector();

	static {
		indexExtensions3.addElement(".mv");
		indexExtensions3.addElement(".idx");
		indexExtensions3.addElement(".acc");
		indexExtensions3.addElement(".ct");
	}

	public Database(String path, boolean create) throws IOException {
		this.path = path;
		// Example: path "data/db1" gives "data/db1" + separator + "db.inf".
		infoPath = new StringBuffer(String.valueOf(this.path)).append(File.separator).append(DB_INFO_FILE2).toString();
		if (create)
			createNew();
		else {
			// A database left in INVERTING had its build cut short, so it is sent back to EDIT and
			// not served.
			loadInfo();
			try {
				if (isSearchable())
					searcherAllocator = new SearcherAllocator(this);
				else if (isInverting()) {
					Log.log(
						getLogName(),
						new StringBuffer("Database ").append(this.path).append(" is in INVERTING state").append(".  Reverting to EDIT state.").toString(),
						1);
					setEdit();
				}
			} catch (IOException e) {
				// If the searcher pool cannot start, the database falls back to EDIT so that
				// nobody searches it.
				if (!isEdit()) {
					Log.log(
						getLogName(),
						new StringBuffer("Problem creating SearcherAllocator for ").append(this.path).append(".  Reverting to EDIT state.").toString(),
						1);
					setEdit();
				}
			}
		}
		// Runs after any revert above so that the state field holds the value that was saved.
		loadState();
		lookup = new FormatList(this.path);
		fieldList =
			new PropertyFile(new StringBuffer(String.valueOf(this.path)).append(File.separator).append("Fields.lst").toString());
		fieldsStatus = fieldList.isExclusive();
	}

	private String getLogName() {
		return "NRIndex";
	}

	/**
	 * Stops the pool and waits for its thread to finish before dropping it. An interrupt while
	 * waiting is ignored. This does nothing unless the state is 4 or 5.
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
	 * Deletes the files of the current version, for example "index3*" and "StopWord3*" when the
	 * version is "3", and then sets the version to "0".
	 */
	public void resetIndex() throws IOException {
		String as[] = new File(path).list();
		String s = getUpdateVersion();
		// getUpdateVersion returns "0" rather than null, so this test always passes.
		if (s != null)
			for (int i = 0; i < as.length; i++)
				if (as[i].startsWith(new StringBuffer("index").append(s).toString())
					|| as[i].startsWith(new StringBuffer("StopWord").append(s).toString()))
					(new File(path, as[i])).delete();
		setUpdateVersion("0");
	}

	public Database copyTo(String s) throws IOException {
		copyFilesTo(s);
		// A copy that comes out searchable is set to COMPLETE, which stops its searchers. A copy
		// is never left serving searches.
		Database database = new Database(s, false);
		if (database.isSearchable())
			database.setComplete();
		return database;
	}

	public void copyFilesTo(String s) throws IOException {
		File file = new File(s);
		// A directory that cannot be created is only logged. The copy below still goes ahead.
		if (!file.exists() && !file.mkdir())
			Log.log(
				getLogName(),
				new StringBuffer("\n").append(s).append(" - Does not exist and can not be created").append("\n         OR  \n").append(s).append(
					" - Is being accessed by another application. ").toString(),
				1);
		Object obj = null;
		String[] stringfield1 = new File(path).list();
		// Names starting with "." are not copied.
		for (int i = 0; i < stringfield1.length; i++)
			if (!stringfield1[i].startsWith("."))
				FileUtil.copyFile(
					new StringBuffer(String.valueOf(path)).append(File.separator).append(stringfield1[i]).toString(),
					new StringBuffer(String.valueOf(s)).append(File.separator).append(
						stringfield1[i]).toString());

	}

	private void createNew() throws IOException {
		File file = new File(path);
		if (!file.exists() && !file.mkdir())
			throw new IOException();
		Object obj = null;
		// A new database starts in EDIT. The searcher values match the fallbacks in the getters
		// below.
		put(STATE_KEY2, String.valueOf(1));
		put(DATE_KEY2, "");
		put(BUILD_TYPE_KEY2, "");
		put(UPDATE_VERSION_KEY2, "0");
		put(SEARCHERS_MIN_KEY, "1");
		put(SEARCHERS_MAX_KEY, "5");
		put(SEARCHERS_MIN_WAIT_MS_KEY, "250");
		put(SEARCHERS_MAX_WAIT_MS_KEY, "5000");
		saveToFile(infoPath, "");
		createExtFile();
		CustomFormatTemplateCatalog.saveFormatList(path);
	}

	private void createExtFile() throws IOException {
		EscapingProperties decompressor = new EscapingProperties();
		// Path is relative to the working directory.
		decompressor.loadFromFile(new StringBuffer("etc").append(File.separator).append("Ext.lst").toString());
		decompressor.saveToFile(
			new StringBuffer(String.valueOf(path)).append(File.separator).append("Ext.lst").toString(),
			"");
	}

	public void deleteDatabase(boolean flag) {
		// Searchers are stopped before their files are deleted.
		shutdownSearchers();
		String[] stringfield1 = new File(path).list();
		for (int i = 0; i < stringfield1.length; i++)
			if (!stringfield1[i].startsWith("."))
				(new File(path, stringfield1[i])).delete();

		// File.delete removes only an empty directory, so any dot-files left behind keep the
		// directory in place.
		if (flag)
			(new File(path)).delete();
	}

	public String getBuildType() {
		String s = getProperty(BUILD_TYPE_KEY2);
		String as;
		if (s == null)
			as = "";
		else
			as = s.trim();
		return as;
	}

	public String getComment() {
		return getProperty(COMMENT_KEY2);
	}

	public PropertyFile getFieldList() {
		// Sets the status to true on every call. The same object is returned by
		// getFieldListSnapshot.
		fieldList.setExclusive(true);
		return fieldList;
	}

	public PropertyFile getFieldListSnapshot() {
		// Restores the status recorded at load time or in the last setFields.
		fieldList.setExclusive(fieldsStatus);
		return fieldList;
	}

	public String getFieldDescription(String s) {
		return lookup.getFormat(s);
	}

	public FormatList getLookup() {
		return lookup;
	}

	/**
	 * Each message is a quoted label followed by a quoted value. Progress and error messages
	 * appear only in EDIT. File sizes appear only in states 3 to 5.
	 */
	public Vector getStatusMessages() {
		Vector vector = new Vector();
		String s = "\"";
		int i = getState();
		Enumeration enumeration = propertyNames();
		while (enumeration.hasMoreElements()) {
			String s1 = (String) enumeration.nextElement();
			if (!s1.equals(STATE_KEY2) && !s1.equals(COMMENT_KEY2)) {
				if (s1.equals(DATE_KEY2)) {
					vector.addElement(
						new StringBuffer(String.valueOf(s)).append("Date of last build").append(s).append(" ").append(s).append(getProperty(s1, "")).append(s).toString());
				} else {
					if (i == 1) {
						if (s1.equals(PROGRESS_KEY2)) {
							String s2 = getProperty(s1).trim();
							if (s2.length() != 0) {
								// Progress is "stage:percent" as written by setProgress. Example:
								// "2:40" shows the stage name for 2 followed by "(40%)". Text with
								// no stage number before the colon, or with a stage that is not a
								// number, is skipped.
								int j = s2.indexOf(':');
								if (j > 0)
									try {
										int k = Integer.parseInt(s2.substring(0, j));
										String s3 = s2.substring(j + 1);
										String s4 = IndexManager.getStageName(k);
										if (s4.length() != 0)
											vector.addElement(
												new StringBuffer(String.valueOf(s)).append("Last completed indexing phase").append(s).append(" ").append(
													s).append(
													s4).append(" (").append(s3).append("%)").append(s).toString());
									} catch (StringIndexOutOfBoundsException stringindexoutofboundsexception) {
										/* empty */
									} catch (NumberFormatException numberformatexception) {
										/* empty */
									}
							}
						} else if (s1.equals(EXCEPTION_KEY2)) {
							String s2 = getProperty(s1).trim();
							if (s2.length() != 0)
								vector.addElement(
									new StringBuffer(String.valueOf(s)).append("Error during indexing").append(s).append(" ").append(s).append(
										s2).append(s).toString());
						}
					}
				}
			}
		}
		if (i == 3 || i == 4 || i == 5) {
			for (int l = 0; l < indexExtensions3.size(); l++) {
				String s1 = new StringBuffer("index").append((String) indexExtensions3.elementAt(l)).toString();
				// File.length gives 0 for a missing file.
				long l1 = (new File(new StringBuffer(String.valueOf(path)).append(File.separator).append(s1).toString())).length();
				vector.addElement(
					new StringBuffer(String.valueOf(s)).append("Size of ").append(s1).append(s).append(" ").append(s).append(
						l1).append(s).toString());
			}

		}
		return vector;
	}

	public int getSearchersMaxWaitMs() {
		try {
			// A missing or non-numeric value falls back to the default, because Integer.parseInt
			// throws NumberFormatException for both.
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
		// Only this setting is clamped, so at least one searcher is always requested.
		if (i <= 0)
			return 1;
		else
			return i;
	}

	public String getPath() {
		return path;
	}

	public int getState() {
		// An unreadable state counts as EDIT.
		int i = 1;
		try {
			i = Integer.parseInt(getProperty(STATE_KEY2));
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return i;
	}

	public String getSearcherSettings() {
		return new StringBuffer(String.valueOf(getProperty(SEARCHERS_MIN_KEY))).append(" ").append(
			getProperty(SEARCHERS_MAX_KEY)).append(" ").append(getProperty(SEARCHERS_MIN_WAIT_MS_KEY)).append(" ").append(
			getProperty(SEARCHERS_MAX_WAIT_MS_KEY)).toString();
	}

	public String getUpdateVersion() throws IOException {
		String s = getProperty(UPDATE_VERSION_KEY2);
		if (s == null)
			return "0";
		else
			return s;
	}

	public boolean hasFieldStatus() throws IOException {
		boolean flag = false;
		String s = getProperty(FIELD_STATUS_KEY2);
		if (s != null && s.equals("T"))
			flag = true;
		return flag;
	}

	public boolean isSearchable() {
		boolean flag = false;
		try {
			int i = Integer.parseInt(getProperty(STATE_KEY2));
			flag = i == 5 || i == 4;
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return flag;
	}

	public boolean isUsable() {
		boolean flag = false;
		try {
			int i = Integer.parseInt(getProperty(STATE_KEY2));
			flag =
				i == 5
					|| i == 4
					|| i == 3;
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return flag;
	}

	public boolean isDefault() {
		boolean flag = false;
		try {
			flag = Integer.parseInt(getProperty(STATE_KEY2)) == 4;
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return flag;
	}

	public boolean isEdit() {
		boolean flag = false;
		try {
			flag = Integer.parseInt(getProperty(STATE_KEY2)) == 1;
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return flag;
	}

	public boolean isInverting() {
		boolean flag = false;
		try {
			flag = Integer.parseInt(getProperty(STATE_KEY2)) == 2;
		} catch (NumberFormatException numberformatexception) {
			/* empty */
		}
		return flag;
	}

	public boolean canSearch(AbstractSearcher listener) {
		// The pool exists only in state 4 or 5; an index without it (disabled, not yet built)
		// cannot be searched.
		return searcherAllocator != null && searcherAllocator.submit(listener);
	}

	public void incrementUpdateVersion() throws IOException {
		// The old version is read before resetIndex sets it to "0". Example: "3" becomes "4". "0"
		// or "1" becomes "2".
		String s = getUpdateVersion();
		resetIndex();
		int i = Integer.parseInt(s);
		if (i < 1)
			i = 1;
		setUpdateVersion((new Integer(i + 1)).toString());
	}

	public boolean getFieldDescriptionExists(String s) {
		return lookup.hasValue(s);
	}

	public void loadInfo() throws IOException {
		loadFromFile(infoPath);
	}

	public void setFields(PropertyFile setting) throws IOException {
		fieldList = setting;
		fieldsStatus = fieldList.isExclusive();
		fieldList.saveAs(new StringBuffer(String.valueOf(path)).append(File.separator).append("Fields.lst").toString());
	}

	private void loadState() {
		try {
			// If the value cannot be parsed, the earlier state is kept.
			state = Integer.parseInt(getProperty(STATE_KEY2));
		} catch (NumberFormatException numberformatexception) {
			/* empty */}
	}

	public void setAvailable() throws IOException {
		loadState();
		// An unexpected transition is logged but still carried out.
		if (state != 3 && state != 4 && state != 2)
			Log.log(getLogName(), new StringBuffer("Unexpected change to AVAILABLE from ").append(state).toString(), 2);
		// When coming from DEFAULT the pool that is already running is reused.
		if (state != 4 && state != 5)
			searcherAllocator = new SearcherAllocator(this);
		put(STATE_KEY2, String.valueOf(5));
		saveToFile(infoPath, "");
	}

	public void setBuildType(String s) throws IOException {
		// Any other value is ignored and nothing is written.
		if (s.equals("None") || s.equals("CGI") || s.equals("Java Viewer & CGI") || s.equals("Java Viewer & Byte Server")) {
			put(BUILD_TYPE_KEY2, s);
			saveToFile(infoPath, "");
		}
	}

	public void setComment(String s) throws IOException {
		put(COMMENT_KEY2, s);
		saveToFile(infoPath, "");
	}

	public void setComplete() throws IOException {
		loadState();
		if (state != 5 && state != 4 && state != 2)
			Log.log(getLogName(), new StringBuffer("Unexpected change to COMPLETE from ").append(state).toString(), 2);
		// COMPLETE is not searchable, so the searchers are stopped before the state is saved.
		shutdownSearchers();
		put(STATE_KEY2, String.valueOf(3));
		saveToFile(infoPath, "");
	}

	public void setDefault() throws IOException {
		loadState();
		if (state != 3 && state != 5 && state != 2)
			Log.log(getLogName(), new StringBuffer("Unexpected change to DEFAULT from ").append(state).toString(), 2);
		// When coming from AVAILABLE the pool that is already running is reused.
		if (state != 5 && state != 4)
			searcherAllocator = new SearcherAllocator(this);
		put(STATE_KEY2, String.valueOf(4));
		saveToFile(infoPath, "");
	}

	public void setEdit() throws IOException {
		loadState();
		if (searcherAllocator != null)
			shutdownSearchers();
		put(STATE_KEY2, String.valueOf(1));
		saveToFile(infoPath, "");
	}

	public void setFieldStatus(boolean flag) throws IOException {
		put(FIELD_STATUS_KEY2, flag ? "T" : "F");
		saveToFile(infoPath, "");
	}

	public void setException(String s) throws IOException {
		put(EXCEPTION_KEY2, s);
		saveToFile(infoPath, "");
	}

	public void setProgress(int i, int j) throws IOException {
		put(
			PROGRESS_KEY2,
			new StringBuffer(String.valueOf(String.valueOf(i))).append(":").append(String.valueOf(j)).toString());
		saveToFile(infoPath, "");
	}

	public void setInverting() throws IOException {
		loadState();
		if (state != 1 && state != 3)
			Log.log(getLogName(), new StringBuffer("Unexpected change to inverting from ").append(state).toString(), 2);
		put(STATE_KEY2, String.valueOf(2));
		saveToFile(infoPath, "");
	}

	public void setDate(Date date) throws IOException {
		if (date == null)
			put(DATE_KEY2, "");
		else
			put(DATE_KEY2, date.toString());
		saveToFile(infoPath, "");
	}

	public void setSearcherSettings(String s, String s1, String s2, String s3)
		throws IOException {
		put(SEARCHERS_MIN_KEY, s);
		put(SEARCHERS_MAX_KEY, s1);
		put(SEARCHERS_MIN_WAIT_MS_KEY, s2);
		put(SEARCHERS_MAX_WAIT_MS_KEY, s3);
		saveToFile(infoPath, "");
	}

	public void setUpdateVersion(String s) throws IOException {
		put(UPDATE_VERSION_KEY2, s);
		saveToFile(infoPath, "");
	}

	public void setListener(FormatThread2 formatthread2) {
		searcherAllocator.returnSearcher(formatthread2);
	}
}
