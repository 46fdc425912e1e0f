/*
 * Streams a per-index entries file to the client. The first argument names the index and the
 * second is a prefix, so the file read is "<directory>/<prefix>Entries.usr". The prefix is checked
 * by isInside so that the file stays within the index directory. Each line is sent with every '='
 * replaced by a space, and the list always ends with printEnd.
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class LoadEntriesHandler extends EntryStore implements CommandHandler 
{
	public LoadEntriesHandler(PrintStream resultStream)
	{
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request)
	{
		this.request = request;
		String term, prefix;
		Vector p = this.request.getArgs();
		Database db = null;

		try {
			term = (String)p.elementAt(0);
			// Both the index name and the prefix are required; either one missing is a syntax
			// error.
			prefix = (String)p.elementAt(1);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			printResult("1 Syntax Error");
			printEnd();
			return;
		}

		try {
			db = IndexCatalog.getInstance().getDatabase(term);
		} catch (search.util.FileNotDirectoryDialog e) {
			printResult("12 No such NRindex");
			printEnd();
			return;
		}

		String dbName = db.getDirectory();
		printResult("0 OK");
		@SuppressWarnings("deprecation")
	FileInputStream is = null;
		try {
			File entriesFile = new File(dbName + "/" + prefix + "Entries.usr");
			// A prefix that leads outside the index directory is answered like a missing file,
			// with an empty list. For example, prefix "../x" on directory /data/idx resolves to
			// /data/x and is refused.
			if (!isInside(new File(dbName + "/"), entriesFile)) {
				printEnd();      // no entries file
				return;
			}
			is = new FileInputStream(entriesFile);
		}
		catch(FileNotFoundException fnfe) {
			printEnd();      // no entries file
			return;
		}
		catch(IOException ioe) {
			printEnd();      // no entries file
			return;
		}
		DataInputStream inStream = new DataInputStream(is);

		try {
			for (String currentLine; (currentLine = inStream.readLine()) != null; ) 
			{
				// Every '=' becomes a space, so "title=Foo" is sent as "title Foo".
				printCaseLine(currentLine.replace('=', ' '));
			}
		}
		catch (IOException ioe) {
				// swallow exception and return end of lines
		}
		printEnd();
		try {
			is.close();
		}
		catch(IOException ioe) {}
	}

	/**
	 * Compares canonical paths, which resolves ".." and symbolic links. The trailing separator
	 * keeps /data/idx from matching /data/idx2/aEntries.usr. Canonicalization can throw
	 * IOException, which the caller answers with an empty list.
	 */
	private static boolean isInside(File base, File f) throws IOException
	{
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return f.getCanonicalPath().startsWith(basePath);
	}
}
