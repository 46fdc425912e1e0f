/*
 * Deletes an index after resolving its name. It refuses when the index is indexing, active or
 * locked, and otherwise removes the index and drops its scheduled entries.
 */
package search.admin;

import itm.nr.index3.Database;

import java.io.PrintStream;
import java.util.Vector;

class DeleteIndexHandler extends IndexCommandTable implements CommandHandler {
	public DeleteIndexHandler(PrintStream resultStream) {
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request) {
		this.request = request;
		Vector p = this.request.getArgs();
		String iName;
		Database db = null;

		try {
			iName = (String) p.elementAt(0);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			printResult("1 Syntax Error");
			return;
		}

		// The name is resolved first; any failure of that path falls back to looking up the raw
		// name, and only a failed raw lookup reports code 12.
		try {
			String resolvedName = indexCatalog.resolveName(iName);
			db = indexCatalog.getDatabase(resolvedName);
			// The resolved name is the one removed and passed to Scheduler.removeByTerm, so
			// schedule entries must target that form of the name.
			iName = resolvedName;
		}
		catch (Exception e) {
			try {
				db = indexCatalog.getDatabase(iName);
			}
			catch (search.util.FileNotDirectoryDialog fnde) {
				printResult("12 No such NRindex");
				return;
			}
		}

		if (db.isIndexing()) {
			printResult("5 Indexing in progress");
			return;
		}
		if (db.isActive() || db.isLocked()) {
			printResult("14 Cannot delete active NRindex");
			return;
		}
		// A removal that finds no directory is ignored; the schedule is still cleared and "0 OK"
		// is sent.
		try {
			indexCatalog.removeDatabase(iName);
		}
		catch (search.util.FileNotDirectoryDialog fnde) {
			// ignore
		}
		Scheduler.removeByTerm(iName);
		printResult("0 OK");
	}
}
