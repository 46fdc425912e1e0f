package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class OpenStopTermHandler extends AdminHandler implements CommandHandler 
{
	public OpenStopTermHandler(PrintStream resultStream)
	{
		super(resultStream, 0);
	}

	public void handle(NrcpRequest request)
	{
		this.request = request;
		String term, stopTerm;
		Vector p = this.request.getArgs();
		Database db = null;

		try {
			term = (String)p.elementAt(0);
			stopTerm = (String)p.elementAt(1);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			printResult("1 Syntax Error");
			return;
		}

		try {
			db = IndexCatalog.getInstance().getDatabase(term);
		} catch (search.util.FileNotDirectoryDialog e) {
			printResult("12 No such NRindex");
			return;
		}

		String dbName = db.getDirectory();
		String temp = saveToFile(stopTerm, "Crawler_StopTerm_Selected_Open");
		try {
			openFileList(dbName, temp);
		}
		catch (IOException ioe) {
			printResult("37 Unable to open URL file");
			return;
		}

		printResult("0 OK");
	}
}
