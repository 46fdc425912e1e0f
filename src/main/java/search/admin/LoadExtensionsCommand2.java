/*
 * Resolves the index named by the first argument and opens the extension writer for its directory.
 * It replies 1 for a missing argument, 12 for an unknown index, 42 when the writer cannot be
 * opened, and 0 otherwise.
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 *	색인 디렉토리의 확장자 파일을 연다.
 */
class LoadExtensionsCommand2 extends FileMapCommand implements CommandHandler {
	
	public LoadExtensionsCommand2(PrintStream output) {
		super(output, 0);
	}

    public void handle(NrcpRequest request) {
    	
    	Database db;

		this.request = request;

		/* Get the arguments */
		Vector params = this.request.getArgs();
		String indexName = null;
		try {
			indexName = (String) params.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			printResult("1 Syntax Error");
			return;
		}

		/* Get the directory  the index's  */
		try	{
			db = IndexCatalog.getInstance().getDatabase(indexName);
		}
		catch (FileNotDirectoryDialog tnfe)	{
			printResult("12 No such NRindex");
			return;
		}

		/* Open the  config file */
		indexName = db.getDirectory();
		try	{
			FileMapCommand.openExtWriter(indexName);
		}
		catch (IOException ie){
			printResult("42 Unable to open extensions file");
			return;
		}
		printResult("0 OK");
	}
}
