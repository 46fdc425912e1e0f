/*
 * Streams the lines of the file FileList.int in an index's directory to the client. The reply is a
 * status line, then one case line per file line, then an end marker. Every exit after argument
 * parsing sends printEnd.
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

class FileListHandler extends AdminHandler implements CommandHandler {
    public FileListHandler(PrintStream resultStream) {
		super(resultStream, 0);
	}

    public void handle(NrcpRequest request) {
		this.request = request;
		Vector p = this.request.getArgs();
		String path;
		Database db = null;

		try {
			path = (String) p.elementAt(0);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			// The end marker is sent even on a syntax error, so a client reading until the end is
			// not left waiting.
			printResult("1 Syntax Error");
			printEnd();
			return;
		}

		try {
			db = IndexCatalog.getInstance().getDatabase(path);
		}
		catch (search.util.FileNotDirectoryDialog fnde) {
			printResult("12 No such NRindex");
			printEnd();
			return;
		}
		// The argument was an index name; from here on path holds that index's directory.
		path = db.getDirectory();
		// "0 OK" is sent before the file is opened, so a missing FileList.int produces OK with an
		// empty list.
		printResult("0 OK");

		@SuppressWarnings("deprecation")
	FileInputStream is = null;
		try {
			is = new FileInputStream(path + File.separator + "FileList.int");
		}
		catch(FileNotFoundException fnfe) {
			printEnd();    // empty list;
			return;
		}
		DataInputStream inStream = new DataInputStream(is);

	  try {
        // Lines are forwarded until readLine returns null. A read error stops the loop early, and
        // the list still ends normally.
        for (String currentLine; (currentLine = inStream.readLine()) != null; ) 
		{
			printCaseLine(currentLine);
		}
	  }
	  catch (IOException ioe) {
		// swallow reading error
	  }
	  printEnd();
	  try {
		is.close();
	  }
	  catch(IOException ioe) {}	
	}
}
