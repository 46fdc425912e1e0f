package search.admin;

import itm.nr.index3.Database;
import search.util.FileNotDirectoryDialog;

import java.io.PrintStream;

class GetCurrentIndexHandler extends IndexCommandTable implements CommandHandler {
	public GetCurrentIndexHandler(PrintStream resultStream) {
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request) {
		this.request = request;
		printResult("0 OK");
		try {
			Database db = indexCatalog.getCurrentDatabase();
			String dbName = db.getDirectory();
			if (dbName.length() > 0)  
				printCaseLine("\"" + dbName + "\"");
		}
		catch (FileNotDirectoryDialog fnde) {
		}
		printEnd();
	}
}
