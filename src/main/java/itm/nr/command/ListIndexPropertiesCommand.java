package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.ItemNotFoundException;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//* Lists the properties of an index
class ListIndexPropertiesCommand extends ContentsCommands implements CommandHandler2
{
	// Constructor
	public ListIndexPropertiesCommand( PrintStream logStream )
	{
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
			indexName = (String) arguments.elementAt(0);
		} 
		catch (ArrayIndexOutOfBoundsException exception) 
		{
			printError("1 Syntax Error");
			sendEnd();
			return;
		}

		// locate the index
		Database index;

		// OK - everything looks good, send response of "0 OK" to client
		printError( "0 OK" );

		// OK is already sent, so an unknown index gives OK followed by zero entries.
		try 
		{
			index = NRIndexCatalog.getInstance().getIndex(indexName);
		} catch (ItemNotFoundException exception) 
		{
			// thrown by getIndex if index not found
			// send 0 entries to client and exit
			sendEnd();
			return;
		}

		// Each entry is printed as key "value". Hashtable order is unspecified, so line order can
		// vary between runs.
		Hashtable ht = index.getLookup(); 
		Enumeration enumeration = ht.keys();
		while( enumeration.hasMoreElements() )
		{
			String key = (String) enumeration.nextElement();
			printWithRequestId( key + " \"" + ht.get( key ) + "\"" );
		}
		sendEnd();
		return;
	}

} // ListIndexPropertiesCommand
