/*
 * Activates a named index in the catalog, replying with a numeric status line. The first argument
 * is the index name. An index that is already active gets "0 OK" at once. An incomplete index is
 * refused. The index's stop-set setting is then checked against the global setting before
 * indexCatalog.activate runs. Any IOException on the way becomes code 33.
 */
package search.admin;

import itm.nr.index3.Database;
import search.util.Settings;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class ActivateIndexHandler extends IndexCommandTable implements CommandHandler 
{
	public ActivateIndexHandler(PrintStream resultStream)
	{
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request) 
	{
		this.request = request;
		Vector p = this.request.getArgs();
		String dbName;
		String stopSetName;

		Database db = null;

		try {
			dbName = (String)p.elementAt(0);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			// A request with no arguments cannot name an index, so it is rejected before any
			// catalog lookup.
			printResult("1 Syntax Error");
			return;
		}

		try {
			db = indexCatalog.getDatabase(dbName);
			// Activation is idempotent: an index that is already active counts as success and is
			// not activated again.
			if (db.isActive()) {
				printResult("0 OK");     // it's already active
				return;
			}
			if (!db.isComplete()) {
				printResult("13 NRindex is incomplete");
				return;
			}
		} catch (search.util.FileNotDirectoryDialog fnde) {
			printResult("12 No such NRindex");
			return;
			
		}

		try {
			stopSetName = db.getStopSetName();
			// An empty stop-set name is normalized to "None" and written back to the index, so the
			// check below sees only named values.
			if (stopSetName.length() == 0) {
				stopSetName = "None";
				db.setStopSetName(stopSetName);
			}
			// Activation fails only when the index names a stop set while the global setting is
			// "None". For example, index "None" with global "None" passes, index "std" with global
			// "std" passes, and index "std" with global "None" is refused with 33.
			if (stopSetName.equals("None") || 
			    !Settings.getStopSetName().equals("None")) {
				// just go on
			    }
			else {
				printResult("33 Unable to activate NRindex");
				return;
			}

			indexCatalog.activate(db);
		}
		catch (IOException ioe) {
			printResult("33 Unable to activate NRindex");
			return;
		}

		printResult("0 OK");
	}
}
