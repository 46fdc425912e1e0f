/*
 * Creates a named index, but only when looking it up fails; an existing index gets code 10, and a
 * creation IOException gets code 11.
 */
package search.admin;

import itm.nr.index3.Database;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class CreateIndexHandler extends IndexCommandTable implements CommandHandler {
	public CreateIndexHandler(PrintStream resultStream) {
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request) {
		this.request = request;
		Vector p = this.request.getArgs();
		String dbName;

		try {
			dbName = (String) p.elementAt(0);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			printResult("1 Syntax Error");
			return;
		}

		Database db = null;

		try {
			// The lookup serves as an existence test: if it returns, the index exists, and only
			// the FileNotDirectoryDialog path creates it.
			db = indexCatalog.getDatabase(dbName);
			printResult("10 NRindex already exists");
		} catch (search.util.FileNotDirectoryDialog e) {
			try {
				indexCatalog.createDatabase(dbName);
				printResult("0 OK");
			}
			catch (IOException ioe) {
				printResult("11 Unable to create NRindex");
			}
		}
	}
}
