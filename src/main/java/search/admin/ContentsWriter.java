/*
 * Edits one format template through a temporary file, with all state held in static fields shared
 * by every instance. The constructor maps command names to handler objects that share the result
 * stream. The expected order is open, then any number of writeLine calls, then commitTempFile or
 * abort. open aborts any unfinished session first, so only one edit can be pending at a time.
 * commitTempFile either replaces the template with the temporary file or, when no line was
 * written, deletes the template unless it is a default template or still in use.
 */
package search.admin;

import itm.nr.index3.AltServerCollector;
import itm.nr.index3.ContentFormats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles modification of current format and saving the modified format
 * template. Creates a ContentsWriter (CrawlerHandler) with a table of commands
 * that can handle administrative operations for modifying a content templete.
 * 
 */
public class ContentsWriter extends CrawlerHandler  implements ContentFormats
{
	/**
	 * Result codes of commitTempFile; SaveContentsHandler turns them into reply lines.
	 */
	protected static final int RESULT_OK = 0;
	protected static final int RESULT_IN_USE = 1;
	protected static final int RESULT_DEFAULT = 2;

	protected static final String SET_CONTENTS_COMMAND = "SET_CONTENTS";
	protected static final String TEMP_FILE_NAME = "xxx.tmp";

	/**
	 * Streams of the open temporary file; printStream is null when no file is open, which
	 * commitTempFile and writeLine test.
	 */
	protected static FileOutputStream outputStream;
	protected static PrintStream printStream;
	/**
	 * Counts writeLine calls since open, so commitTempFile can tell an empty edit from a
	 * replacement.
	 */
	private static int lineCount;
	/**
	 * Directory and file name of the template being edited, set by open and used to build both the
	 * temporary and the final path.
	 */
	private static String directory2;
	private static String fileName;

	/**
	 * Constructs table of command handlers for administrative content template
	 * modification.
	 * 
	 * @param resultStream 	Input/Output stream 
	 */
	public ContentsWriter(PrintStream resultStream)
	{
		super(resultStream);
		handlers = new Hashtable<String, CommandHandler>();
		handlers.put("GET_CATALOG", new FormatListHandler(resultStream));
		handlers.put("GET_TAGS", new TagListCommand(resultStream));
		handlers.put("GET_CONTENTS", new TemplateCommand(resultStream));
		handlers.put("NEW_CONTENTS", new LoadHtmlTemplateCommand(resultStream));
		handlers.put("SAVE_CONTENTS", new SaveContentsHandler(resultStream));
		handlers.put(SET_CONTENTS_COMMAND, new SetContentsCommand(
			resultStream
		));
		handlers.put("GET", new ListAttributesCommand(resultStream));
		handlers.put("SET", new SetFormatTemplateCommand(resultStream));
	}

	/**
	 * Constructor for subclasses; sets up no handler table.
	 * 
	 * @param resultStream 	Input/Output stream 
	 */
	public ContentsWriter(PrintStream resultStream, int i)
	{
		super(resultStream);
	}


	/**
	 * Closes the temporary file and replaces the template with it. An empty
	 * temporary file deletes the template instead.
	 * 
	 * @return int	result of operation
	 */
	protected static int commitTempFile()
		throws IOException
	{
		// open must have succeeded first; without an open file there is nothing to commit.
		if (printStream == null) {
			throw new IOException();
		}

		printStream.flush();
		printStream.close();
		try {
			outputStream.close();
		}
		catch (IOException ioe) {
		}
		// Clearing the streams marks the session as finished, so a later abort does nothing and
		// writeLine fails until the next open.
		printStream = null;
		outputStream = null;

		// No lines written means delete the template. The temporary file is removed first, so a
		// RESULT_DEFAULT or RESULT_IN_USE outcome leaves the existing template untouched.
		if (lineCount == 0) {
			File f = new File(directory2 + File.separator + "xxx.tmp");
			f.delete();
			Vector names = AltServerCollector.getTemplates();
			boolean def = false;
			for (Enumeration e = names.elements(); e.hasMoreElements(); ) {
				if (((String) e.nextElement()).equals(fileName)) {
				def = true;
				break;
				}
			}
			// Templates listed by AltServerCollector.getTemplates are treated as defaults and are
			// never deleted here.
			if (def)
				return RESULT_DEFAULT;
			boolean inUse = AltServerCollector.isTemplateInUse(fileName);
			if (inUse)
				return RESULT_IN_USE;

			f = new File(directory2 + File.separator + fileName);
			// A failed delete is reported as IOException rather than as RESULT_OK.
			if (!f.delete())
				throw new IOException();
			return RESULT_OK;
		}
		else {
			// Replacement deletes the old template and then renames the temporary file into its
			// place. Either step failing throws IOException, and between the two steps no template
			// file exists.
			lineCount = 0;
			File f = new File(directory2 + File.separator + fileName);
			if (f.exists() && !f.delete())
				throw new IOException();
			f = new File(directory2 + File.separator + "xxx.tmp");
			if (!f.renameTo(new File(
					directory2 + File.separator + fileName
				)))
			throw new IOException();
			return RESULT_OK;
        }
	}

	protected static void open(String directory, String fileName)
		throws IOException
	{
		// Discards any unfinished session, including its temporary file, before starting a new
		// one.
		ContentsWriter.abort();
		ContentsWriter.directory2 = directory;
		ContentsWriter.fileName = fileName;
		// abort leaves the stream references set, so they are cleared here before the new file is
		// created.
		printStream = null;
		outputStream = null;
		lineCount = 0;
		File f = new File(directory + File.separator + fileName);
		// An existing read-only template is refused before a temporary file is created for it.
		if (f.exists() && !f.canWrite())
			throw new IOException();
    	// Opening the temporary file truncates any left over from an earlier session.
    	outputStream = new FileOutputStream(directory2 + File.separator + "xxx.tmp");
		printStream = new PrintStream(outputStream);
	}

	public static void abort()
	{
		// Does nothing when no file is open; otherwise closes the streams and deletes the
		// temporary file, leaving the template unchanged.
		if (printStream == null)
			return;
		printStream.flush();
		printStream.close();
		try{
			outputStream.close();
		}
		catch (IOException ioe) {
		}
		File f = new File(directory2 + File.separator + "xxx.tmp");
		f.delete();
	}

	protected static void writeLine(String line)
		throws IOException
	{
		if (printStream == null) {
		throw new IOException();
		}
		printStream.println(line);
		// Each written line increments the count that decides between replacing and deleting in
		// commitTempFile.
		++lineCount;
	}
}
