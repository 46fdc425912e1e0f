/*
 * Reports which stop-term files exist for a URL's host in a named index. "0 OK" is sent first, so
 * later failures appear as CRAWLER_HANDLER_ERROR lines followed by END.
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

class StopTermCheckHandler extends StopTermAdminHandler
    implements CommandHandler
{

	public StopTermCheckHandler(PrintStream printstream)
	{
		super(printstream, 0);
	}

	public void handle(NrcpRequest nrcprequest)
	{
		String s = null;
		String s1 = null;
		String s2 = null;
		Database database = null;
		String s3 = null;
		Vector vector = null;
		request = nrcprequest;
		printResult("0 OK");
		vector = request.getArgs();
		try
		{
			s = (String)vector.elementAt(0);
			s2 = (String)vector.elementAt(1);
			vector = null;
		}
		catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
		{
			printHandlerError("1 Syntax Error");
			printEnd();
			return;
		}
		try
		{
			// The argument vector may hold a null element, which is treated the same as a missing
			// argument.
			if(s == null)
			{
				printHandlerError("1 Syntax Error");
				printEnd();
				return;
			}
			database = IndexCatalog.getInstance().getDatabase(s);
		}
		catch(FileNotDirectoryDialog filenotdirectorydialog)
		{
			printHandlerError("12 No such NRindex");
			printEnd();
			return;
		}
		s3 = database.getPath();
		String s4 = saveToFile(s2, "Crawler_Url_StopTerm_Type");
		String s5 = s3 + File.separator + s4;
		File file = new File(s5 + "lst");
		File file1 = new File(s5 + "sel");
		if(file.exists() && file1.exists())
		{
			printStopTermType("THREE");
			printEnd();
		}
		else if(file1.exists() && !file.exists())
		{
			printStopTermType("ONE");
			printEnd();
		}
		else if(!file1.exists() && file.exists())
		{
			printStopTermType("TWO");
			printEnd();
		}
		else if(!file1.exists() && !file.exists())
		{
			printStopTermType("ONE");
			printEnd();
		}
	}
}
