/*
 * Looks up the index named by the first argument in the NRIndexCatalog and opens that index's map
 * file through openFileMap, replying with a syntax, missing-index, open-failure or OK status.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Command for opening a map file
 */
class OpenMapFile extends NrcpFile implements CommandHandler2 {
	/** initialize */
	public OpenMapFile(PrintStream writer) {
		super(writer, 0);
	}

	public void handle(Request request) {
		this.request = request;

		// Extract the arguments

		Vector args = this.request.getArguments();

		String index = null;

		try {
			// A missing first argument makes elementAt throw, which is answered as a syntax error.
			index = (String) (args.elementAt(0));
		}

		catch (ArrayIndexOutOfBoundsException e) {
			printError("1 Syntax Error");
			return;
		}

		// Lookup the index

		Database item = null;

		try {
			item = NRIndexCatalog.getInstance().getIndex(index);
		}

		catch (PathNotFoundException e) {
			printError(ErrorCodes2.NO_SUCH_DATABASE);
			return;
		}

		// increment the version number

		String path = item.getPath();

		try {
		
			// openFileMap receives the path reported by the found index; any IOException from it
			// becomes code 24.
			openFileMap(path);
		}

		catch (IOException e) {
			printError(ErrorCodes2.UNABLE_TO_OPEN_MAP_FILE);
			return;
		}

		// return the results
		printError("0 OK");
	}
}
