/*
 * Lists the file map of the index named by the first argument, printing one "key value" line per
 * property between the "0 OK" status and the end marker.
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.DirectoryNotFoundException;
import search.util.FileNotDirectoryDialog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

class ListPropertiesCommand extends FileMapCommand implements CommandHandler {
	
    public ListPropertiesCommand(PrintStream output) {
		super(output, 0);
	}


	public void handle(NrcpRequest request)	{

		Database current;

		this.request = request;
		
		/* Get the arguments */
		Vector params = this.request.getArgs();
		String indexName = null;
		try {
			indexName = (String) params.elementAt(0);
			
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			printResult("1 Syntax Error");
			printEnd();
			return;
		}
		
		// The status is sent before the lookup, so an unknown index or an unreadable map still
		// ends as "0 OK" with no lines, because those exceptions are swallowed.
		printResult("0 OK");
		
		try {
			current = IndexCatalog.getInstance().getDatabase(indexName);
	    	DirectoryNotFoundException ext = openFileMap(current);
			Enumeration names = ext.propertyNames();
			
			while (names.hasMoreElements())	{
				String key = (String) names.nextElement();
				String value  = ext.getProperty(key);
				
				printCaseLine(key + " " + value);
			}
		}
		catch (IOException ie) {}
		catch (FileNotDirectoryDialog tnfe){}
		
		printEnd();
	}
}
