/*
 * Applies pending changes to the index named by the first argument and saves the catalog, but only
 * when the index is modified and not active; otherwise it just replies "0 OK".
 */
package search.admin;

import itm.nr.index3.Database;
import search.util.FileNotDirectoryDialog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class UpdateIndexStateCommand extends IndexCommandTable implements CommandHandler {

	public UpdateIndexStateCommand(PrintStream output) {
		super(output, 0);
	}
	

	public void handle(NrcpRequest request)	{

		this.request = request;
		String indexName;
		

		/* Get the arguments */
		Vector params = this.request.getArgs();
		try	{
			indexName = (String) params.elementAt(0);
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			printResult("1 Syntax Error");
			return;
		}

		/* Get the Index */
		Database db = null;
		try	{
			db = indexCatalog.getDatabase(indexName);
		}
		catch (FileNotDirectoryDialog tnfe)	{
			printResult("12 No such NRindex");
			return;
		}
	
		if (db.isModified() && !db.isActive())	{
			try	{
				db.applyChanges();
				indexCatalog.saveCatalog();
			}	
			catch (FileNotDirectoryDialog tnfe) {
				try {
					// When applying changes or saving raises FileNotDirectoryDialog, the catalog's
					// databases are reopened, any IOException from that is ignored, and the reply
					// is still "0 OK".
					indexCatalog.openDatabases();
				}
				catch (IOException ie) {
				}
			}
			catch (IOException ie) {
				printResult("52 Unable to update the state of the " + "NRindex");
				return;
			}
		}
		printResult("0 OK");
	}
}
