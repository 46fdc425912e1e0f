package itm.nr.command;

import itm.nr.index3.AltServerStore;
import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import itm.nr.index3.ServerEntry;
import search.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//* Lists the alternate server entries of an index
class ListItemsCommand extends CommandDispatcher implements CommandHandler2
{
	// Constructor
	public ListItemsCommand( PrintStream logStream )
	{
		// Second argument passed through to the superclass as is.
		super( logStream, 0 );
	}

	/** Handle this command
	* 
	* @param request the parsed request information
	*/
	public void handle( Request request )
	{
		// save the request
		this.request = request;

		// extract arguments
		Vector arguments = this.request.getArguments();
		String indexName;
		try 
		{
			// An empty argument Vector throws here and is answered with a syntax error.
			indexName = (String) arguments.elementAt(0);
		} 
		catch (ArrayIndexOutOfBoundsException exception) 
		{
			printError("1 Syntax Error");
			sendEnd();
			return;
		}

		// OK - everything looks good, send response of "0 OK" to client
		printError("0 OK");

		// "0 OK" has already gone out, so an unknown index or a read failure gives OK followed by
		// an empty list and the end marker.
		try 
                {
			Database index = NRIndexCatalog.getInstance().getIndex(indexName);
			Vector vec = AltServerStore.loadForItem(index);
			for( int i = 0; i < vec.size(); ++i )
			{
				ServerEntry entry = (ServerEntry) vec.elementAt(i);
				// One response line per entry, taken from its toString.
				printWithRequestId(entry.toString());
			}
		} 
		catch (ItemNotFoundException e) 
		{
		}
		catch (IOException ie)
		{
		}
		sendEnd();
		return;
	}

} // ListItemsCommand
