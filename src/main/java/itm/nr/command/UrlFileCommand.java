/*
 * Builds URL list files and directory listings, keeping all list state in static fields shared by
 * every instance and by the subcommand handlers. openListFile opens FileList.tmp in a base
 * directory. writeLine then writes straight through while addEntry buffers entries, and commitList
 * appends the buffers and moves the file over listFileName; abortList discards it instead.
 * writeFileList maps a URL to a directory through resolveUrl and writes one line per parsable
 * file, recursing into subdirectories. Two tables turn letter codes into integers.
 */
package itm.nr.command;

import app.doc.DocumentFormats;
import app.doc.DocumentReader;
import itm.nr.index3.Database;
import itm.nr.url.ResultFileLocator;
import search.admin.OpenStopTermHandler;
import search.util.ItemNotFoundException;
import search.util.Log;
import search.util.PathNotFoundException;
import search.util.EscapingProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class UrlFileCommand extends CommandHandler implements DocumentFormats,
		FileNames {
	/**
	 * Maps single upper-case letters to integers, for example H to 1 and D to 5; lookups are
	 * case-sensitive.
	 */
	private static Hashtable letterCodes;

	/**
	 * P maps to 1 and D to 3 here, so D means 5 as a letter code but 3 as a pair code.
	 */
	private static Hashtable pairCodes;

	protected static String listFileName;

	protected static FileOutputStream fileStream;

	/**
	 * Non-null only while a list is open; writeLine, addEntry and closeWriter throw IOException
	 * when it is null.
	 */
	protected static PrintStream listWriter;

	/**
	 * Counts addEntry calls since the list was opened; lines from writeLine are not counted.
	 */
	private static int entryCount;

	private static String baseDir;

	public static Vector entries;

	/**
	 * Entries whose last field is the string null; they are written after the others.
	 */
	public static Vector unsetEntries;

	public static UrlExpandCrawlerThread pendingTask;

	public static String pendingPath;

	public static boolean busy;

	static {
		letterCodes = new Hashtable();
		letterCodes.put("A", new Integer(0));
		letterCodes.put("D", new Integer(5));
		letterCodes.put("H", new Integer(1));
		letterCodes.put("T", new Integer(2));
		letterCodes.put("P", new Integer(3));
		letterCodes.put("S", new Integer(4));
		letterCodes.put("F", new Integer(6));
		letterCodes.put("M", new Integer(7));
		letterCodes.put("Q", new Integer(8));
		letterCodes.put("W", new Integer(9));
		letterCodes.put("X", new Integer(10));
		letterCodes.put("E", new Integer(11));
		letterCodes.put("L", new Integer(12));
		letterCodes.put("B", new Integer(13));
		pairCodes = new Hashtable();
		pairCodes.put("P", new Integer(1));
		pairCodes.put("D", new Integer(3));
		entries = new Vector();
		unsetEntries = new Vector();
		pendingTask = null;
		pendingPath = null;
		busy = false;
	}

	/**
	 * Builds the subcommand table per instance, while the list state the handlers work on is
	 * static and shared by all instances.
	 */
	public UrlFileCommand(PrintStream out) {
		super(out);
		handlers = new Hashtable();
		handlers.put("GET", new FileListHandler(out));
		handlers.put("NEW", new LoadUrlListCommand(out));
		handlers.put("SAVE", new SaveUrlCommand(out));
		handlers.put("SET", new SetUrlEntry(out));
		handlers.put("NEW_CRAWLER", new OpenStopTermHandler(out));
		handlers.put("SET_CRAWLER", new SetUrlCommand(out));
		handlers.put("SAVE_CRAWLER", new SaveUrlListCommand(out));
	}

	public UrlFileCommand(PrintStream out, int i) {
		super(out);
	}

	private static String logTag() {
		return "NRCPURL";
	}

	/**
	 * Writes the buffered entries and closes the file, then acts on the count. With no addEntry
	 * entries, the old list file and FileList.tmp are deleted, so lines written only by writeLine
	 * are lost. Otherwise FileList.tmp replaces the list file and the buffers are cleared. A
	 * failed delete or rename throws IOException after the list is already closed.
	 */
	protected static void commitList() throws IOException {
		flushEntries();
		if (listWriter == null) {
			throw new IOException();
		}
		listWriter.close();
		try {
			fileStream.close();
		} catch (IOException e) {
		}
		listWriter = null;
		fileStream = null;
		if (entryCount == 0) {
			File old = new File(String.valueOf(baseDir) + File.separator
					+ listFileName);
			if (old.exists() && !old.delete()) {
				throw new IOException();
			}
			if (!new File(String.valueOf(baseDir) + File.separator
					+ "FileList.tmp").delete()) {
				throw new IOException();
			}
		} else {
			entryCount = 0;
			File file = new File(String.valueOf(baseDir) + File.separator
					+ listFileName);
			if (file.exists() && !file.delete()) {
				throw new IOException();
			}
			if (!new File(String.valueOf(baseDir) + File.separator
					+ "FileList.tmp").renameTo(file)) {
				throw new IOException();
			}
			clearLists();
		}
	}

	/**
	 * Closes the open list without writing the buffered entries, clearing them or moving
	 * FileList.tmp.
	 */
	protected static void closeWriter() throws IOException {
		if (listWriter == null) {
			throw new IOException();
		}
		listWriter.close();
		try {
			fileStream.close();
		} catch (IOException e) {
		}
		listWriter = null;
		fileStream = null;
	}

	public static int getLetterCode(String arg)
			throws ItemNotFoundException {
		Object code = letterCodes.get(arg);
		if (code == null)
			throw new ItemNotFoundException();
		return ((Integer) code).intValue();
	}

	/**
	 * Creates a FileListImporter, clears the shared running flag and polls every two seconds,
	 * returning only once other code sets running to true.
	 */
	public static void loadIndexAndWait(Database db, String setName,
			Thread sender) throws IOException, ItemNotFoundException {
		new FileListImporter(db, setName);
		running = false;
		while (!running)
			sleep(2000);
	}

	/**
	 * Returns, as a decimal string, the format id of the first extension key the file name ends
	 * with, ignoring case. Keys need no dot, so a key ml also matches page.html. A matching key
	 * whose value is not a known format name logs an error and returns null without trying the
	 * other keys.
	 */
	public static String findParser(String fileName, EscapingProperties tokenizer) {
		Enumeration e = tokenizer.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String extension = key.toLowerCase();
			if (fileName.toLowerCase().endsWith(extension)) {
				Integer ret = (Integer) DocumentReader.getFormatNames()
						.get(tokenizer.getProperty(key));
				if (ret == null) {
					Log.log(logTag(), "Extension file specifies an unknown parser",
							Log.ERROR);
					return null;
				}
				return String.valueOf(ret.intValue());
			}
		}
		return null;
	}

	/**
	 * Empty tokens are dropped, so a,,b split on a comma gives a and b; null input gives an empty
	 * Vector.
	 */
	public Vector tokenize(String input, String delimiters) {
		Vector terms = new Vector();
		if (input != null) {
			StringTokenizer tokenizer = new StringTokenizer(input, delimiters);
			while (tokenizer.hasMoreTokens())
				terms.addElement(tokenizer.nextToken());
			return terms;
		}
		return terms;
	}

	protected static boolean isLetterCode(String str) {
		Object o = letterCodes.get(str);
		if (o == null)
			return false;
		return true;
	}

	protected static boolean isPairCode(String str) {
		Object o = pairCodes.get(str);
		if (o == null)
			return false;
		return true;
	}

	/**
	 * Opens and truncates the named file itself, without aborting an earlier list or resetting the
	 * entry count.
	 */
	protected static void openNewList(String path, String fileName)
			throws IOException {
		baseDir = path;
		listWriter = null;
		fileStream = null;
		File file = new File(String.valueOf(path) + File.separator + fileName);
		if (file.exists() && !file.canWrite())
			throw new IOException();
		fileStream = new FileOutputStream(String.valueOf(baseDir)
				+ File.separator + fileName);
		listWriter = new PrintStream(fileStream);
	}

	/**
	 * Discards any list still open first, then requires the list file and FileList.lst to be
	 * writable if they exist; output goes to FileList.tmp until commitList or abortList.
	 */
	protected static void openListFile(String path) throws IOException {
		abortList();
		baseDir = path;
		listWriter = null;
		fileStream = null;
		entryCount = 0;
		File file = new File(String.valueOf(path) + File.separator
				+ listFileName);
		if (file.exists() && !file.canWrite())
			throw new IOException();
		File fileList = new File(String.valueOf(path) + File.separator
				+ "FileList.lst");
		if (fileList.exists() && !fileList.canWrite())
			throw new IOException();
		fileStream = new FileOutputStream(String.valueOf(baseDir)
				+ File.separator + "FileList.tmp");
		listWriter = new PrintStream(fileStream);
	}

	public static int getPairCode(String arg)
			throws ItemNotFoundException {
		Object code = pairCodes.get(arg);
		if (code == null)
			throw new ItemNotFoundException();
		return ((Integer) code).intValue();
	}

	/**
	 * Each line holds url, parser id, docset id and size_modified-time, for example /docs/a.txt 3
	 * 7 1024_5000. A parserId of 0 picks the parser by extension through findParser and skips
	 * files that have none; any other value is written for every file. Names starting with a dot
	 * are skipped, and an unmappable URL writes nothing.
	 */
	public static void writeFileList(Database db, PrintStream writer,
			String urlPath, int docsetId, EscapingProperties extensions, int parserId) {
		urlPath = ResultFileLocator.normalize(urlPath);
		String filePath = null;
		filePath = resolveUrl(db, urlPath);
		if (filePath == null)
			return;
		// When the mapped path is no readable directory, retry with a trailing dot
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				filePath = String.valueOf(filePath) + ".";
			}
			File aDir = new File(filePath);
			if (!aDir.exists() || !aDir.isDirectory())
				continue;
			String[] files = aDir.list();
			if (files == null)
				continue;
			for (int j = 0; j < files.length; j++) {
				File theFile = new File(aDir, files[j]);
				if (!files[j].startsWith(".")) {
					if (urlPath.endsWith("/"))
						urlPath = urlPath.substring(0, urlPath.length() - 1);
					String newUrlPath = String.valueOf(urlPath) + "/"
							+ ResultFileLocator.normalize(files[j]);
					newUrlPath = ResultFileLocator.canonicalize(newUrlPath);
					if (theFile.isDirectory()) {
						writeFileList(db, writer, newUrlPath, docsetId,
								extensions, parserId);
					} else {
						String parserFound;
						if (parserId == 0) {
							parserFound = findParser(files[j], extensions);
							if (parserFound == null) {
								continue;
							}
						} else {
							parserFound = String.valueOf(parserId);
						}
						long fileDate = theFile.lastModified();
						long fileSize = theFile.length();
						writer.println(String.valueOf(newUrlPath) + " "
								+ parserFound + " " + docsetId + " " + fileSize
								+ "_" + fileDate);
					}
				}
			}
			// Returning after the first listable directory means the dotted variant is tried only
			// when the plain path cannot be listed.
			return;
		}
	}

	protected static void clearLists() {
		unsetEntries.removeAllElements();
		entries.removeAllElements();
	}

	/**
	 * Buffers are cleared even when no list is open; closing the PrintStream also closes the file
	 * stream before FileList.tmp is deleted, and a failed delete is ignored.
	 */
	public static void abortList() {
		clearLists();
		if (listWriter == null)
			return;
		listWriter.close();
		listWriter = null;
		fileStream = null;
		File file = new File(String.valueOf(baseDir) + File.separator
				+ "FileList.tmp");
		file.delete();
	}

	/**
	 * Joins the six fields with spaces, so (H, 0, /docs, 1, x, null) becomes H 0 /docs 1 x null
	 * and goes to unsetEntries; each call adds one to entryCount.
	 */
	protected static void addEntry(String type, String date, String root,
			String docType, String dom, String lang) throws IOException {
		if (listWriter == null)
			throw new IOException();
		String entry = String.valueOf(type) + " " + date + " " + root + " "
				+ docType + " " + dom + " " + lang;
		if (lang.equals("null")) {
			unsetEntries.addElement(entry);
		} else
			entries.addElement(entry);
		entryCount++;
	}

	protected static void setFlags(boolean nrRunning, boolean urlRunning) {
		crawlerState.setCrawlerRunning(nrRunning,
				CrawlerStatus.RUNNING);
		crawlerState.setNrRunning(urlRunning);
	}

	/**
	 * Lines go straight to FileList.tmp, so they come before every buffered entry, which
	 * commitList writes only at the end.
	 */
	protected static void writeLine(String line) throws IOException {
		if (listWriter == null) {
			throw new IOException();
		}
		// "null_" stands for an empty line
		if (line.equals("null_"))
			listWriter.println("");
		else
			listWriter.println(line);
	}

	protected static void setLevel(int aLevel, boolean isRunning) {
		crawlDepth = aLevel;
		crawlerState.setCrawlerStop(isRunning);
	}

	protected static void flushEntries() {
		for (int i = 0; i < entries.size(); i++)
			listWriter.println((String) entries.elementAt(i));
		for (int i = 0; i < unsetEntries.size(); i++)
			listWriter.println((String) unsetEntries.elementAt(i));
	}

	/**
	 * The URL prefix is cut by length alone, without comparing characters. With mapping /docs/ and
	 * /srv/www and normalized URL /docs/a/b.html, the file prefix becomes /srv/www/ and the result
	 * /srv/www/a/b.html. A lookup failure, or a mapping with other than two parts, returns null
	 * after a debug log.
	 */
	public static String resolveUrl(Database db, String urlPath) {
		urlPath = ResultFileLocator.normalize(urlPath);
		if (urlPath.endsWith("|"))
			urlPath = String.valueOf(urlPath) + "/";
		Vector mapping = null;
		try {
			mapping = NrcpFile.findMapping(db, urlPath);
		} catch (IOException e) {
			Log.log(logTag(),
					"(1) Unable to get URL-file mapping for " + urlPath,
					Log.DEBUG);
			return null;
		} catch (PathNotFoundException e) {
			Log.log(logTag(),
					"(3) Unable to get URL-file mapping for " + urlPath,
					Log.DEBUG);
			return null;
		}
		if (mapping.size() != 2) {
			Log.log(logTag(),
					"(2) Unable to get URL-file mapping for " + urlPath,
					Log.DEBUG);
			return null;
		}
		String urlPrefix = (String) mapping.elementAt(0);
		String filePrefix = (String) mapping.elementAt(1);
		if (!filePrefix.endsWith("/"))
			filePrefix = String.valueOf(filePrefix) + "/";
		String filePath = urlPath.substring(urlPrefix.length());
		filePath = String.valueOf(filePrefix) + filePath;
		return filePath;
	}

	/**
	 * An interrupt ends the sleep early and is swallowed, which leaves the thread's interrupt
	 * status cleared.
	 */
	public static void sleep(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Polls every 100 ms while the crawler status-change flag equals the given value and returns
	 * once it differs; interrupts are ignored.
	 */
	public static void waitWhile(boolean changed) {
		while (crawlerState.getCrawlerStatusChange() == changed) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
		}
	}
}
