package itm.nr.command;

import search.admin.SetUserFieldsCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Commands relating to the processing of commands relating to the loading of
 * new format templates
 */
public class FormatTemplateCommands extends CommandHandler {

	/** static for the known system tags */
	private static Hashtable knownIds = new Hashtable();

	static {

		// Add the known system defined tags

		knownIds.put("1", new Integer(1));
		// isKnownId matches these exact strings, so "01" or " 1" is not a known system ID.
		knownIds.put("2", new Integer(2));
		knownIds.put("3", new Integer(3));
	}

	protected static String indexFileName;

	protected static PrintStream tmpWriter;

	protected static FileOutputStream tmpStream;

	protected static final String USER_FILE_NAME = "Entries.usr";

	protected static final String TMP_FILE_NAME = "Entries.tmp";

	/**
	 * entryCount and directory are static, so all handlers share one temporary file, and openTmp
	 * resets both.
	 */
	private static int entryCount;

	private static String directory;

	/** Constructor */
	public FormatTemplateCommands(PrintStream writer) {
		super(writer);

		// Registers the subcommands. The (writer, dummy) constructor leaves handlers unset for the
		// individual handlers.
		handlers = new Hashtable();

		handlers.put("GET", new ListEntriesCommand(writer));
		handlers.put("NEW", new SetUserFieldsCommand(writer));
		handlers.put("SAVE", new SaveFieldsCommand(writer));
		handlers.put("SET", new SetFieldCommand(writer));
	}

	/**
	 * Constructor for the inner classes
	 */
	public FormatTemplateCommands(PrintStream writer, int dummy) {
		super(writer);
	}

	/** Close the temporary data file and clear both fields */
	private static void closeTmp() {

		tmpWriter.close();

		try {
			tmpStream.close();
		}

		catch (IOException e) {}

		tmpWriter = null;
		tmpStream = null;
	}

	/** Commit the temporary data file */
	protected static void commitFile() throws IOException {

		// Save the file

		if (tmpWriter == null) {
			throw (new IOException());
		}

		// Closing first flushes the written entries. Both fields are then cleared, so a second
		// commit throws IOException.
		closeTmp();

		// Move the temporary file over the current file
		File file = new File(directory + "/" + indexFileName);

		// The target is deleted before the rename because File.renameTo may fail when the target
		// exists. With zero entries the temp file is deleted as well, so an empty save leaves no
		// file.
		if (file.exists()) {
			if (!file.delete()) {
				throw (new IOException());
			}
		}

		if (entryCount == 0) {
			file = new File(directory + "/" + TMP_FILE_NAME);

			if (!file.delete()) {
				throw (new IOException());
			}
		}

		else {
			entryCount = 0;
			file = new File(directory + "/" + TMP_FILE_NAME);
			File target = new File(directory + "/" + indexFileName);

			if (!file.renameTo(target)) {
				throw (new IOException());
			}
		}
	}

	/**
	 * Return true if the ID is a known system field, false otherwise.
	 */
	protected static boolean isKnownId(String id) {
		if (knownIds.get(id) == null) {
			return false;
		}

		return true;
	}

	/** Create the temporary entry collection file */
	protected static void openTmp(String index) throws IOException {

		// Initialize

		discardTmp();
		// discardTmp runs before directory is reassigned, so the old temp file is removed from its
		// own directory.
		directory = index;
		tmpWriter = null;
		tmpStream = null;
		entryCount = 0;

		// See if file exists and can be opened

		File file = new File(directory + "/" + indexFileName);

		// An existing read-only file aborts before the temp file is created. A missing file is
		// allowed.
		if (file.exists()) {
			if (!file.canWrite()) {
				throw (new IOException());
			}
		}

		// Open the temporary file

		tmpStream = new FileOutputStream(directory + "/" + TMP_FILE_NAME);
		tmpWriter = new PrintStream(tmpStream);
	}

	/** Get rid of the temporary entry collection file */
	public static void discardTmp() {

		// See if the temporary file is open

		if (tmpWriter == null) {
			return;
		}

		// Close the file and delete it

		closeTmp();

		File file = new File(directory + "/" + FormatTemplateCommands.TMP_FILE_NAME);

		file.delete();
	}

	/**
	 * Writes the specified entry.
	 */
	protected static void writeEntry(String shortName, String longName,
			String tagList) throws IOException {

		// See if the temporary file is open

		if (tmpWriter == null) {
			throw (new IOException());
		}

		// Save the entry

		tmpWriter.println(shortName + "=" + longName + " " + tagList);

		// Each call adds one line, e.g. writeEntry("a", "Alpha", "1 2") writes "a=Alpha 1 2".
		entryCount++;
	}
}
