package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

class StopWordFileCommand extends StopWordCommandTable implements CommandHandler2
{
	//* Constuctor
	public StopWordFileCommand( PrintStream logStream )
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
		String fileName = null;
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

		// locate the index to manipulate
		Database index;

		// Errors are followed by sendEnd. "0 OK" is sent only once the index is found.
		try
		{
			index = NRIndexCatalog.getInstance().getIndex(indexName);
		}
		catch (PathNotFoundException exception)
		{
			// get database index throws PathNotFoundException if
			// index cannot be found.
			printError("12 No such NRindex");
			sendEnd();
			return;
		}
		String dir = index.getPath();
		printError("0 OK");

		// For example, index path "/data/idx" gives "/data/idx/StopWord.lst" on Unix.
		String path = dir+File.separator+"StopWord.lst";
    	loadStopWordFile(path);
		sendEnd();
		return;
	}
} // StopWordFileCommand
