package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

//* Reports which stop term list files exist for an index
class CheckListFilesCommand extends CrawlerCommandSet implements CommandHandler2
{
	//*Constructor
	public CheckListFilesCommand( PrintStream logStream )
	{
		super( logStream, 0 );
	}
	
	
	/**
	* Handle the command
	* 
	* @param request the parsed request information
	*/
	public void handle( Request request )
	{
		Database index = null;
		String       dir             = null;
		String       stopTermFileName = null;
		int          returnValue     = 0;

		// save the request
		this.request = request;

		// OK - everything looks good, send response of "0 OK" to client
		printError("0 OK");

		// parse the arguments from the request.
		Vector arguments = this.request.getArguments();
		// "0 OK" is sent before parsing, so syntax errors arrive after it and use
		// printHandlerError. Two arguments are required: the index name and the crawler stop
		// value.
		String indexName;
		String crawlerStop;
		try
		{
			indexName = (String) arguments.elementAt(0);
			crawlerStop = (String) arguments.elementAt(1);
		}
		catch (ArrayIndexOutOfBoundsException exception)
		{
			printHandlerError("1 Syntax Error");
			sendEnd();
			return;
		}

		//Locate the index to check list files
		// get database index throws PathNotFoundException if
		// index cannot be found.
		try
		{
			// A Vector can hold null elements, so a null name is rejected here as well.
			if( indexName == null )
			{
				printHandlerError("1 Syntax Error");
				sendEnd();
				return;
			}
			index = NRIndexCatalog.getInstance().getIndex(indexName);
		}
        	catch (PathNotFoundException exception)
        	{
        		printHandlerError("12 No such NRindex");
        		sendEnd();
        		return;
        	}
		
	    dir = index.getPath();
		// The suffixes "sel" and "lst" are appended directly to the built name.
		stopTermFileName = buildStopTermFileName ( crawlerStop, "Crawler_Url_StopTerm_Type" );
		
		File checkSelFile = new File(dir+File.separator+stopTermFileName+"sel");
		File checkLstFile = new File(dir+File.separator+stopTermFileName+"lst");
		// Both files give THREE, only sel gives ONE, only lst gives TWO, and neither gives ONE.
		// Each branch sends the end marker itself.
		if(checkSelFile.exists() && checkLstFile.exists())
		{
		    printStopTermType("THREE");
		    sendEnd();
		}
		
		else if(checkSelFile.exists()&&!(checkLstFile.exists()))
		{
		    printStopTermType("ONE");
			sendEnd();
		}
		else if(!(checkSelFile.exists())&&checkLstFile.exists())
		{
		    printStopTermType("TWO");
			sendEnd();
		}
		else if(!(checkSelFile.exists())&&!(checkLstFile.exists()))
		{
		    printStopTermType("ONE");
			sendEnd();
		}
		
		
	}

} // CheckListFiles Command
