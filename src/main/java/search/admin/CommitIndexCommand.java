/*
 * Handles a commit request for the index named by the first argument and replies with a numeric
 * status line. A missing argument gives "1 Syntax Error", and an unknown or inactive index is
 * answered "0 OK" with nothing committed.
 */
package search.admin;

import itm.nr.index3.Database;
import search.util.FileNotDirectoryDialog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * index를 commit한다.
 */
class CommitIndexCommand extends IndexCommandTable implements CommandHandler {

	public CommitIndexCommand(PrintStream output) {
		super(output, 0);
	}
	
	
	public void handle(NrcpRequest request)	{

		this.request = request;
		String indexName;		//format: <Index name>
		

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

		Database db;
		try {
			db = indexCatalog.getDatabase(indexName);
		} catch (FileNotDirectoryDialog e) { /* Database Directory is not found  */
			printResult("0 OK");
			return;
		}

		if (!db.isActive()) { /* don't commit idle databases */
			printResult("0 OK");
			return;
		}

		try {
			boolean isOpened = false;
			// The catalog's databases are closed around the commit and reopened afterwards only
			// when this database was open; an IOException replies 52, and a FileNotDirectoryDialog
			// still ends with "0 OK".
			if (isOpened = db.isOpen())	{ /* index database is open? */
				indexCatalog.closeDatabases();
			}
			
			db.commit();
			
			if (isOpened) {
				indexCatalog.openDatabases();
			}
		} catch (IOException ie) { /* database opening is failed */
			printResult("52 Unable to update the state of the NRindex");
			return;
		} catch (FileNotDirectoryDialog e) {
		}
		printResult("0 OK");
	}
}
