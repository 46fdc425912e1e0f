/*
 * Replies "0 OK", then writes one line per entry from AltServerCatalog.loadCatalog, prefixed with
 * the request id, and ends with END. If the catalog cannot be loaded, only OK and END are sent.
 */
package search.admin;

import itm.nr.index3.AltServerCatalog;
import itm.nr.index3.NRIndexCatalog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class ListIndexHandler extends CatalogAdminHandler
    implements CommandHandler
{

	public ListIndexHandler(PrintStream printstream)
	{
		super(printstream, 0);
	}

	public void handle(NrcpRequest nrcprequest)
	{
		request = nrcprequest;
		printResult("0 OK");
		Vector vector;
		try
		{
			vector = AltServerCatalog.loadCatalog();
		}
		catch(IOException ioexception)
		{
			printEnd();
			return;
		}
		for(int i = 0; i < vector.size(); i++)
		{
			NRIndexCatalog nrindexcatalog = (NRIndexCatalog)vector.elementAt(i);
			printCaseLine(nrindexcatalog.toString());
		}

		printEnd();
	}
}
