package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.PrintStream;
import java.util.Vector;

//* Starts indexing of an index in a separate thread
class StartIndexingCommand extends StatusCommandTable implements CommandHandler2
{
	// Constructor
	public StartIndexingCommand( PrintStream logStream )
	{
		super( logStream, 0 );
	}

	/** Try to handle this command
	* 
	* @param request the parsed request information
	*/
	public void handle( Request request )
	{
		// save the request
		this.request = request;

		// parse the arguments from the request.
		// Send error message and exit if required arguments are not supplied.
		Vector arguments = this.request.getArguments();
		String indexName;
		String crawler;
		boolean includeMapped = false;
		boolean sync    = false;
		try
		{
			// Arguments are the include-mapped flag, a crawler value, the index name and an
			// optional sync flag. Only exactly "T" sets a flag.
			if( ((String) arguments.elementAt(0)).equals( "T" ) )
				includeMapped = true;
			crawler = (String) arguments.elementAt(1);
			indexName = (String) arguments.elementAt(2);
			if( arguments.size() > 3 )
			{
				if( ((String) arguments.elementAt(3)).equals( "T" ) )
					sync = true;
			}
		}
		catch (ArrayIndexOutOfBoundsException exception)
		{
			printError("1 Syntax Error");
			return;
		}

		// locate the index to manipulate
		Database index = null;

		try
		{
			index = NRIndexCatalog.getInstance().getIndex(indexName);
		}
		catch (PathNotFoundException exception)
		{
			// get database index throws PathNotFoundException if
			// index cannot be found.
			printError("12 No such NRindex");
			return;
		}

		// see if processing in progress
		if( inversionThread != null && inversionThread.isAlive() )
		{
			printError("5 Indexing in progress");
			return;
		}

		// set up the thread
		inversionThread = new FullInversionThread( index, includeMapped, sync );

			// OK - everything looks good, send response of "0 OK" to client
		printError("0 OK");
		return;
	}

} // StartIndexingCommand
