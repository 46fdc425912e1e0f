/*
 * Sends back the lines of a file inside a named index's directory. After replying OK it reads the
 * index name and file argument and looks the index up in the catalog. It builds the file name
 * through buildStopTermFileName, checks that the target lies under the index directory, prints
 * each line and ends with sendEnd.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class ReadFileCommand extends CrawlerCommandSet implements CommandHandler2 {
	public ReadFileCommand(final PrintStream output) {
		super(output, 0);
	}

	public void handle(final Request request) {
		Vector args = null;
		FileInputStream inputStream = null;
		DataInputStream dataStream = null;
		Database database = null;
		String line = null;
		String idxName = null;
		String indexPath = null;
		String file = null;
		
		this.request = request;
		// OK is sent before the arguments are checked, so each error code below follows it.
		printError("0 OK");

		args = this.request.getArguments();
		try
		{		
			idxName = (String) args.elementAt(0);
			file = (String) args.elementAt(1);
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			printHandlerError("1 Syntax Error");
			sendEnd();

			return;
		}
		try
		{	
			if (idxName == null) {
				printHandlerError("1 Syntax Error");
				sendEnd();

				return;
			}		
			database = NRIndexCatalog.getInstance().getIndex(idxName);
		}
		catch (PathNotFoundException ex)
		{
			printHandlerError("12 No such NRindex");
			sendEnd();

			return;
		}

		indexPath = database.getPath();
		file = buildStopTermFileName(file, "Crawler_Url_StopTerm_Selected");
		try {
			File target = new File(indexPath + File.separator + file);
			// A target outside the index directory is reported the same way as a missing or
			// unreadable file, with code 58.
			if (!isInsideIndex(new File(indexPath), target)) {
				throw new FileNotFoundException(file);
			}
			inputStream = new FileInputStream(target);
			dataStream = new DataInputStream(inputStream);
		} catch (IOException ex) {
			printHandlerError("58 Empty File");
			sendEnd();

			return;
		}

		try {
			while (true) {
				try {
					line = dataStream.readLine();
				} catch (IOException ex) {
					line = null;
				}
				if (line == null) {
					sendEnd();
					return;
				}
				printLine(line);
			}
		}
		finally {
			try {
				inputStream.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. Appending the
	 * separator keeps a sibling directory from matching: base /data/idx becomes "/data/idx/", and
	 * "/data/idx2/f" does not start with it.
	 */
	private static boolean isInsideIndex(final File base, final File target)
			throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
}
