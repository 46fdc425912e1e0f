/*
 * Registers the handlers for map, file-list and extension commands and gives them shared static
 * state and helpers. One cached copy of FileMap.lst, tied to a Database object, serves loadFileMap
 * and findMapping. An extension list and a file map are edited in memory: openExtList or
 * openFileMap must run first, then putExtListEntry or putFileMapEntry, then saveExtensions or
 * saveFileMap; after a close or a failed open those calls throw IOException. Further helpers
 * format dates, split strings, match wildcards and track one crawler session in inherited fields.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.ContentFormats;
import search.util.ItemNotFoundException;
import search.util.PathNotFoundException;
import search.util.EscapingProperties;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public
class NrcpFile extends CommandHandler implements ContentFormats {
	/**
	 * LIST_C and LIST_CM get separate ThreadEventCommand instances, so the two names never share
	 * handler state.
	 */
	public NrcpFile(PrintStream outputStream) {
		super(outputStream);

		handlers = new Hashtable();

		/*-- Database map file */
		handlers.put("GET_MAP", new ListPropertiesCommand(outputStream));
		handlers.put("NEW_MAP", new OpenMapFile(outputStream));
		handlers.put("SAVE_MAP", new SaveMapHandler(outputStream));
		handlers.put("SET_MAP", new SetMapCommand(outputStream));

		handlers.put("VALIDATE", new FetchUrl(outputStream));

		/*-- File map */
		handlers.put("LIST", new FetchUrlHandler(outputStream));
		handlers.put("LIST_C", new ThreadEventCommand(outputStream));
		handlers.put("LIST_CM", new ThreadEventCommand(outputStream));

		/*-- Supported extensions */
		handlers.put("GET_DEFAULT_EXT", new ReloadExtensionsCommand(outputStream));
		handlers.put("GET_EXT", new ExtListHandler(outputStream));
		handlers.put("GET_PARSERS", new ListFormatsCommand(outputStream));
		handlers.put("NEW_EXT", new LoadExtensionsCommand(outputStream));
		handlers.put("SAVE_EXT", new SaveExtensionCommand(outputStream));
		handlers.put("SET_EXT", new SetParserCommand(outputStream));
	}

	/**
	 * Subclasses such as SaveExtensionCommand call this with 0; it keeps the superclass's handlers
	 * table and registers nothing.
	 */
	public NrcpFile(PrintStream outputStream, int dummy) {
		super(outputStream);
	}

	/*-- index map editing -- NEW_MAP, SAVE_MAP, SET_MAP, GET_MAP ----*/
	public boolean setMapAlias(String key, String newValue) {
		// mapHandlers is static, so an alias set through any instance is seen by all of them. The
		// method returns false and changes nothing when the key is absent.
		UrlEntry urlEntry = (UrlEntry)mapHandlers.get(key);

		if (urlEntry != null) {
			mapHandlers.remove(key);
			urlEntry.setAlias(newValue);
			mapHandlers.put(key, urlEntry);
			return true;
		}

		return false;
	}

	public boolean updateListC(String command, String key, String path) {
		// The comparison is case-sensitive and accepts only the exact text "List_C"; any other
		// command returns false without touching listCHandlers.
		if (command.equals("List_C")) {
			ListCrawler lc = (ListCrawler)listCHandlers.get(key);
			if (lc != null) {
				listCHandlers.remove(key);
	            lc.setListPath(path);
				listCHandlers.put(key, lc);
				return true;
			}

			return false;
		} // if

        return false;
	}

	/*---- file i/o ---------------------------------------------------*/
	protected static void saveExtensions() throws IOException {
		//exception IOException - if closed extList

		if (extList == null)
			throw new IOException();
		// An empty list is refused as well as a closed one, so saving right after openExtList
		// without any putExtListEntry fails; SaveExtensionCommand then replies with error 45.
		if (extList.size() == 0)
			throw new IOException();

		extList.saveToFile(extListPath, "");
	}

	protected static void saveFileMap() throws IOException {
		//exception IOException - if closed fileMap

		if (fileMap == null)
			throw new IOException();

		// Unlike saveExtensions, an empty file map is written out.
		fileMap.saveToFile(fileMapPath, "");
	}

	public void removeMapHandler(String key) {
		mapHandlers.remove(key);
	}

	public void removeListCHandler(String key) {
		listCHandlers.remove(key);
	}

	/**
	 * Each element goes to System.out, not to the handler's output stream.
	 */
	public void printVector(Vector arg) {
		if (arg.size() > 0) {
			for (int i = 0; i < arg.size(); i++) {
				System.out.println("v = " + arg.elementAt(i));
			}
		}
		return;
	}

	public void startSession(String path, String databases, String sessionId,
      	                                 String command, String status) {
    	// The first call records all five arguments as they stand: path as crawlerName, databases
    	// as crawlerUrl, sessionId as crawlerStatus, command as crawlerStatusText and status as
    	// crawlerHost. Later calls compare databases with crawlerUrl, so databases must then be
    	// non-null.
    	if (crawlerName == null) {
        	crawlerName = path;
        	crawlerUrl = databases;
        	crawlerStatus = sessionId;
        	crawlerStatusText = command;
        	crawlerHost = status;
    	} else {
        	// A different URL triggers sendEventStop and sendEnd, and none of the stored fields
        	// change here.
        	if (!databases.equals(crawlerUrl)) {
            	sendEventStop();
            	sendEnd();
        	} else {
            	// A repeated status is ignored unless it is "GO". With "RUN" stored, a second
            	// "RUN" returns at once; with "GO" stored, a second "GO" goes on to the
            	// assignment.
            	if (sessionId.equals(crawlerStatus) && !sessionId.equals("GO")) {
                	return;
            	}
            	crawlerStatus = sessionId;
        	}
    	}
	}

	/*---- internal helper methods -------------------------------------*/

	protected
	EscapingProperties loadFileMap(Database index)
	throws IOException, PathNotFoundException {
		// Reuses the cached file map while the same index is requested.
		EscapingProperties map;
		// The cached map is reused only for the same Database object (identity, not equality). A
		// map loaded here is returned and stored in cachedFileMap.
		if(this.index!=null && this.cachedFileMap!=null && this.index==index)
			map = this.cachedFileMap;
		else {
			// index and cachedFileMap are static even though they are reached through this, so
			// this cache is the one findMapping uses and openFileMap clears.
			map = new  EscapingProperties();
			map.loadFromFile(index.getPath() + File.separator + MAP_FILE_NAME);
			this.cachedFileMap = map;
			this.index = index;
		}
		return map;
	}

	public String formatDatePart(int dateNumber, String datePart) {
		// Months 1 to 12 and days 1 to 31 are padded to two digits: (3, "MONTH") gives "03" and
		// (11, "DAY") gives "11". An out-of-range number or any other part name prints a message
		// and returns null.
		if (datePart.equals("MONTH")) {
			if ((dateNumber > 0) && (dateNumber <= 12)) {
				if (dateNumber <=9) {
					return "0" + dateNumber;
				}
				return Integer.toString(dateNumber);
			} else
				System.out.println("Error NRCPFile.java -- getDateExtend()!");

		} else if (datePart.equals("DAY")) {
			if ((dateNumber > 0) && (dateNumber <= 31)) {
				if (dateNumber <=9) {
					return "0" + dateNumber;
				}
				return Integer.toString(dateNumber);
			} else
				System.out.println("Error NRCPFile.java -- getDateExtend()!");
		} else {
			System.out.println("Error NRCPFile.java -- getDateExtend()!");
		} //if

		return null;
	}

	/**
	 * Only 0 to 9 get a leading zero: 7 gives "07", while -3 gives "-3" and 123 gives "123".
	 */
	public String twoDigits(int val) {
		if(val<0 || val>=10)
        	return Integer.toString(val);
    	return "0" + val;
	}

	protected
	void printPropertyFile(String ruleFileName)
	throws IOException {
		// Each property prints as key "value" through printWithRequestId, in the order
		// propertyNames enumerates them.
		EscapingProperties rules = new EscapingProperties();

		rules.loadFromFile(ruleFileName);

		Enumeration e = rules.propertyNames();

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = rules.getProperty(key);
			printWithRequestId(key + " \"" + value + "\"");
		}
	}

	/**
	 * Ext.lst is read fresh on every call and has no link to the static extList that openExtList
	 * manages.
	 */
	public static EscapingProperties loadExtList(Database index)
	throws IOException, ItemNotFoundException {
		EscapingProperties extensions = new EscapingProperties();
		String path = index.getPath();

		extensions.loadFromFile(path + File.separator + "Ext.lst");

		return extensions;
	}

	/**
	 * At least three "/"-separated tokens are needed, or elementAt throws
	 * ArrayIndexOutOfBoundsException. The literal "null" in the second or third token becomes
	 * "00", so "2003/4/null" gives "2003"+"4"+"00" = 2003400. Tokens are not padded, and the first
	 * token is not passed through zeroIfNull.
	 */
	public int parseNumber(String setOfNumber) {
		Vector setNumberVec = new Vector();
		setNumberVec = tokenize(setOfNumber, "/");
		String str1 = (String) setNumberVec.elementAt(1);
		String str2 = (String) setNumberVec.elementAt(2);
		str1 = zeroIfNull(str1);
		str2 = zeroIfNull(str2);
		String set = ((String) setNumberVec.elementAt(0)) +str1+str2;
		return Integer.parseInt(set);
	}

	// Searches for the longest key that is a prefix of the word.
	public static Vector findMapping(Database index, String word)
	throws IOException, PathNotFoundException {
		// Reuses the cached file map while the same index is requested.
        EscapingProperties map;
		// The cache is shared with loadFileMap and is reloaded whenever a different Database
		// object is passed, even one with the same path.
		if(NrcpFile.index==null || cachedFileMap==null || NrcpFile.index!=index) {
        	map = cachedFileMap = new EscapingProperties();
        	String mapPath = index.getPath() + File.separator + MAP_FILE_NAME;
        	cachedFileMap.loadFromFile(mapPath);
        	NrcpFile.index = index;
		} else
			map = cachedFileMap;

		// The strict > keeps the first of several equal-length matches in enumeration order and
		// means an empty key never matches. With keys "/a" and "/a/b", the word "/a/b/c" selects
		// "/a/b".
		int len = 0;
		String entry = null;
		String key = null;
		Enumeration e = map.propertyNames();
		while (e.hasMoreElements()) {
			String prefix = (String) e.nextElement();
			if(word.startsWith(prefix) && prefix.length() > len) {
				entry = map.getProperty(prefix);
				key = prefix;
				len = prefix.length();
			}
		}
		// With no match the vector is empty; otherwise element 0 is the matched key and element 1
		// is its value.
		Vector v = new Vector();
		if(entry!=null) {
			v.insertElementAt(key,0);
			v.insertElementAt(entry,1);
		}
		return v;
	}

	/**
	 * StringTokenizer skips empty segments, so "a/b/" gives "b", while null or a string of only
	 * slashes gives "".
	 */
	public String lastPathPart(String url) {
		Vector v = new Vector();
		String urlPrefix = "";
		if(url!=null) {
			StringTokenizer tokens = new StringTokenizer(url, "/");

			while (tokens.hasMoreTokens()) {
				v.addElement(tokens.nextToken());
			}
		}

		return v.isEmpty() ? urlPrefix : (String)v.lastElement();
	}

	/**
	 * Element 0 is the byte length and element 1 is the local date as yyyy/MM/dd. For a missing
	 * file, File.length and lastModified return 0, giving "0" and the epoch date in the local time
	 * zone.
	 */
	public String[] getFileInfo (File fl) {
		String retval[] = { null, null };

		String date = "";
		String hour = "";

		long length = fl.length();
		Date fileDate = new Date(fl.lastModified());

		retval[0] = Long.toString(length);
		// Date.getMonth is zero-based and getYear counts years since 1900, as in DateFormatter.
		String month = twoDigits(fileDate.getMonth() + 1);
		String day = twoDigits(fileDate.getDate());
		retval[1] = (1900 + fileDate.getYear()) + "/" + month + "/" + day;

		return retval;
	}

	/**
	 * A null line gives an empty vector, and runs of delimiters produce no empty tokens.
	 */
	public Vector tokenize(String line, String delimiters) {
		Vector vect  = new Vector();
		if(line!=null) {
			StringTokenizer st = new StringTokenizer(line, delimiters);

			while(st.hasMoreTokens()) {
				vect.addElement(st.nextToken());
			}
			return vect;
		}
		return vect;
	}

	// Removes everything after the last backslash
    public String removeLastPart(String title) {
		// Each kept part is written with a leading backslash, so "C:\dir\file.txt" gives
		// "\C:\dir", doubled backslashes collapse, and input with a single part gives "".
		Vector titleVec = new Vector();
		String actualTitle = "";
		titleVec = tokenize(title, "\\");
		int count = titleVec.size();
		for(int i=0; i<count-1; i++) {
			actualTitle = actualTitle +"\\"+(String)titleVec.elementAt(i);
		}
		return actualTitle;
	}

 	/**
 	 * Clears every session field so the next startSession records a new session; crawlerPid -1
 	 * marks that no process is set.
 	 */
 	public void resetSession() {
		this.crawlerName = null;
		this.crawlerUrl = null;
		this.crawlerStatus = null;
		this.crawlerStatusText = null;
		this.crawlerHost = null;
    	this.crawlerLogFile = null;
    	this.crawlerPid = -1;
	}

 	/**
 	 * Same as resetSession except that crawlerStatus becomes END_MARKER, so the status shows that
 	 * a session ended rather than that none began.
 	 */
 	public void endSession() {
		this.crawlerName = null;
		this.crawlerUrl = null;
		this.crawlerStatus = END_MARKER;
		this.crawlerStatusText = null;
		this.crawlerHost = null;
    	this.crawlerLogFile = null;
    	this.crawlerPid = -1;
	}

	// Wildcard match ('?' one character, '*' any run) against '&'-separated alternatives
	public static boolean matchesWildcard(String pattern, String string) {
		// p walks the pattern, and each '&'-separated alternative is tried from the start of the
		// string with s reset to 0. '?' takes any one character. '*' recursively matches the rest
		// of its alternative, cut at the next '&', against every suffix from the empty one upward.
		// With "*.txt&*.doc" and "a.doc", the first alternative fails, p moves past the '&', and
		// ".doc" then matches the suffix ".doc". An empty pattern matches only the empty string.
		int p = 0;
		while (true) {
			int s = 0;
			while (true) {
				boolean stringDone = s >= string.length();
				boolean patternDone = p >= pattern.length() || pattern.charAt(p) == '&';
				if (stringDone && patternDone)
					return true;
				if (stringDone || patternDone)
					break;
				if (pattern.charAt(p) != '?') {
					if (pattern.charAt(p) == '*') {
						p++;
						int end = pattern.indexOf('&', p);
						if (end < 0)
							end = pattern.length();
						for (int i = string.length(); i >= s; i--)
							if (matchesWildcard(pattern.substring(p, end),
									       string.substring(i)))
								return true;
						break;
					}
					if (pattern.charAt(p) != string.charAt(s))
						break;
				}
				p++;
				s++;
			}

			// On a mismatch or a failed '*', the search jumps to the next alternative; when no '&'
			// is left, nothing matched.
			p = pattern.indexOf('&', p);
			if (p == -1)
				return false;
			p++;
		}
	}

	public static final String END_MARKER = "END";
	/**
	 * Shared by all instances. setMapAlias expects UrlEntry values here, and updateListC expects
	 * ListCrawler values in listCHandlers.
	 */
	public static Hashtable mapHandlers = new Hashtable();
	public static Hashtable listCHandlers = new Hashtable();
	private final static String MAP_FILE_NAME = "FileMap.lst";

	/**
	 * The list always starts empty and is not filled from an existing Ext.lst, so a later save
	 * writes only the entries put since this open. If the existing file is not writable, extList
	 * stays null and later put and save calls throw.
	 */
	protected static void openExtList(String databasePath) throws IOException {

		closeExtList();

		extListPath = databasePath + File.separator + "Ext.lst";
		extList = null;

		File f = new File(extListPath);
		if (f.exists()) {
			if (!f.canWrite()) {
				throw new IOException();
			}
		}
		extList = new EscapingProperties();
	}

	/**
	 * Besides opening a new empty map, this drops the cached FileMap.lst, so the next loadFileMap
	 * or findMapping reads the file again. An unwritable existing file leaves fileMap null.
	 */
	protected static void openFileMap(String databasePath) throws IOException {
		closeFileMap();

		fileMapPath = (databasePath
						+ File.separator
						+ MAP_FILE_NAME);
		fileMap = null;
		index=null;
		cachedFileMap = null;

		File f = new File(fileMapPath);
		if (f.exists()) {
			if (!f.canWrite()) {
				throw new IOException();
			}
		}

		fileMap = new EscapingProperties();
	}

	public static void closeExtList() {
		extList = null;
	}

	public static void closeFileMap() {
		fileMap = null;
	}

	/*-- Information about the current database and current file map */
	private static Database index;
	private static EscapingProperties cachedFileMap;
	/**
	 * A null value means closed; the put and save methods test for it and throw IOException.
	 */
	private static EscapingProperties extList;
	private static EscapingProperties fileMap;
	private static String fileMapPath;
	private static String extListPath;

	protected static void putExtListEntry(String name, String extension) throws IOException {
		if (extList == null) {
			throw new IOException();
		}

		// Requires a list opened by openExtList; after closeExtList or a failed open this
		// throws.
		extList.put(name, extension);
	}

	/**
	 * Requires a map opened by openFileMap. A path such as "C:\data\x" is stored as "C:/data/x".
	 */
	protected static void putFileMapEntry(String name, String path) throws IOException {
		if (fileMap == null) {
			throw new IOException();
		}

		// Paths are stored with forward slashes
		path = path.replace('\\', '/');

		fileMap.put(name, path);
	}

	/*-- Maps the text "null" to "00" */
	public String zeroIfNull(String setOfNumber) {
		// Only the four-character text "null" is mapped; a null reference throws
		// NullPointerException.
		if (setOfNumber.equals("null")) {
			return "00";
		} else {
			return setOfNumber;
		}
	}

        /**
         * Same as CrawlerProtocol.sleep: an interrupt ends the pause silently.
         */
        public void sleep(int sleepUnit) {
                try {
                        Thread.sleep(sleepUnit);
                } catch (InterruptedException ie) {}
                return;
        }
} // NrcpFile
