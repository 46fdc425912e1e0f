package itm.nr.command;

import itm.nr.index3.CustomFormatTemplateCatalog;
import itm.nr.index3.ContentFormats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Sub-command handler for processing commands relating to the names and
 * attributes of content templates available on the server.
 */
public class ContentsCommands extends CommandHandler implements ContentFormats {
	/** Static constants */
	protected static final int RESULT_OK = 0;

	/**
	 * These are the commitContents results that DeleteFormatTemplate maps to codes 20 and 47.
	 */
	protected static final int RESULT_REFERENCED = 1;

	protected static final int RESULT_DEFAULT = 2;

	protected static final String SET_CONTENTS_COMMAND = "SET_CONTENTS";

	protected static final String TMP_FILE_NAME = "xxx.tmp";

	protected static FileOutputStream tmpStream;

	protected static PrintStream tmpWriter;

	/**
	 * The temp file state is static, so only one contents file can be pending at a time across all
	 * handlers.
	 */
	private static int entryCount;

	private static String directory;

	private static String fileName;

	/** Constructor */
	public ContentsCommands(PrintStream writer) {
		super(writer);

		handlers = new Hashtable();

		handlers.put("GET_CATALOG", new ListCommand(writer));
		handlers.put("GET_TAGS", new ListTagsCommand(writer));
		handlers.put("GET_CONTENTS", new FormatTemplateCommand(writer));
		handlers.put("NEW_CONTENTS", new LoadHtmlTemplateHandler(writer));
		handlers.put("SAVE_CONTENTS", new DeleteFormatTemplate(writer));
		// SAVE_CONTENTS runs DeleteFormatTemplate, which commits the pending file. When no lines
		// were written, that commit deletes the template.
		handlers.put(ContentsCommands.SET_CONTENTS_COMMAND, new SetContentsCommand(writer));
		handlers.put("GET", new ListIndexPropertiesCommand(writer));
		handlers.put("SET", new SetFormatHandler(writer));
	}

	/**
	 * Constructor for the inner classes
	 */
	public ContentsCommands(PrintStream writer, int dummy) {
		super(writer);
	}

	/** Temporary file management methods */

	/** Commit the temporary configuration file */
	protected static int commitContents() throws IOException {

		// Save the file

		if (tmpWriter == null) {
			throw (new IOException());
		}

		// Flush and close before deleting or renaming. The fields are cleared so a repeated commit
		// throws IOException.
		tmpWriter.flush();

		tmpWriter.close();

		try {
			tmpStream.close();
		}

		catch (IOException e) {}

		tmpWriter = null;
		tmpStream = null;

		// Move the temporary file over the current file

		if (entryCount == 0) {
			// Zero lines means delete. The temp file goes first; then default templates and
			// templates still in use are refused, and their original file is kept.
			File tmpFile = new File(directory + File.separator + TMP_FILE_NAME);

			tmpFile.delete();

			Enumeration tags = CustomFormatTemplateCatalog.getTemplates().elements();

			while (tags.hasMoreElements()) {

				String name = (String) (tags.nextElement());

				if (name.equals(fileName)) {
					return (RESULT_DEFAULT);
				}
			}

			if (CustomFormatTemplateCatalog.isTemplateInUse(fileName)) {
				return (RESULT_REFERENCED);
			}

			File file = new File(directory + File.separator + fileName);

			if (!file.delete()) {
				throw (new IOException());
			}

			return (RESULT_OK);
		}

		else {
			entryCount = 0;

			// Remove the original file

			File file = new File(directory + File.separator + fileName);

			// The original is deleted before the rename because File.renameTo may fail when the
			// target exists. Either failure throws IOException.
			if (file.exists()) {
				if (!file.delete()) {
					throw (new IOException());
				}
			}

			// Rename the temp file

			file = new File(directory + File.separator + TMP_FILE_NAME);

			File target = new File(directory + File.separator + fileName);

			if (!file.renameTo(target)) {
				throw (new IOException());
			}
		}

		return (RESULT_OK);
	}

	/** Create the temporary configuration file */
	protected static void openContentsTmp(String index, String name)
			throws IOException {

		// Initialize

		discardContentsTmp();

		directory = index;
		fileName = name;
		tmpWriter = null;
		tmpStream = null;
		entryCount = 0;

		// See if file exists and can be opened

		File file = new File(directory + File.separator + fileName);

		// An existing read-only file throws IOException. A missing file is allowed and becomes a
		// new template on commit.
		if (file.exists()) {
			if (!file.canWrite()) {
				throw (new IOException());
			}
		}

		// Open the temporary file

		tmpStream = new FileOutputStream(directory + File.separator + TMP_FILE_NAME);
		tmpWriter = new PrintStream(tmpStream);
	}

	/** Get rid of the temporary configuration file */
	public static void discardContentsTmp() {

		// See if the temporary file is open

		if (tmpWriter == null) {
			return;
		}

		// Close the stream

		tmpWriter.flush();

		tmpWriter.close();

		try {
			tmpStream.close();
		}

		catch (IOException e) {}

		// Delete the file

		File file = new File(directory + File.separator + TMP_FILE_NAME);

		file.delete();

		tmpWriter = null;
		tmpStream = null;
	}

	/**
	 * Writes the specified line to the file.
	 */
	protected static void writeLine(String message) throws IOException {

		// See if the temporary file is open

		if (tmpWriter == null) {
			throw (new IOException());
		}

		// Save the entry

		tmpWriter.println(message);

		// commitContents treats a count of zero as a request to delete the template.
		entryCount += 1;
	}
}
