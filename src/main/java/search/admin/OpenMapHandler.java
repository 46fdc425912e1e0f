/*
 * Opens the map-file writer for a named index. It looks the index up, passes its directory to the
 * inherited openFileMapWriter, and replies 12 for an unknown index, 24 on IOException, otherwise
 * "0 OK".
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class OpenMapHandler extends FileMapCommand implements CommandHandler {
	public OpenMapHandler(PrintStream resultStream) {
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request) {
		this.request = request;
		Vector p = this.request.getArgs();
		String dbName;
		Database db = null;

		try {
			dbName = (String) p.elementAt(0);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			printResult("1 Syntax Error");
			return;
		}
		try {
			db = IndexCatalog.getInstance().getDatabase(dbName);
		} catch (search.util.FileNotDirectoryDialog e) {
			printResult("12 No such NRindex");
			return;
		}
		// The writer is opened in the index's directory, not under its name.
		dbName = db.getDirectory();

		try {
			openFileMapWriter(dbName);
		}
		catch (IOException ioe) {
			printResult("24 Unable to open map file");
			return;
		}
		printResult("0 OK");
	}
}
