package itm.nr.command;

import itm.nr.url.ResultFileLocator;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

//* Sets a file map entry
class SetMapCommand extends NrcpFile implements CommandHandler2
{
	//* Constructor;
	public SetMapCommand( PrintStream logStream )
	{
		super( logStream, 0 );
	}

	/** Attempt to handle this command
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
		String url;
		String directory;
		File file;
		try
		{
			// The URI is normalized before any check.
			String uri = (String) arguments.elementAt(0);
			uri    = ResultFileLocator.normalize( uri );

			directory = (String) arguments.elementAt(1);
			// For "URL_CRAWLER" the URL is only validated and then mapped to that literal name,
			// with no directory check.
			if ( directory.equals( "URL_CRAWLER" ) )
			{
				try
				{
					// validate the url
					new URL(uri);
					url = uri;
				}
				catch ( MalformedURLException e )
				{
					printError( "1 Syntax Error" );
					return;
				}

				try
				{
					putFileMapEntry( url, directory );
				}
				catch ( IOException e )
				{
					printError("26 Unable to set map");
					return;
				}
				printError( "0 OK" );
				return;
			}
			// check the directory existance
			directory = ResultFileLocator.normalize( directory );
			file = new File(directory);
			new URL(uri);
			url = uri;
			if ( !file.isDirectory() || !file.exists() )
			{
				printError("25 Invalid directory");
				return;
			}
		}
		catch ( ArrayIndexOutOfBoundsException e )
		{
			printError("1 Syntax Error");
			return;
		}
		catch ( MalformedURLException e )
		{
			printError("1 Syntax Error");
			return;
		}

		try
		{
			// Stores the normalized directory path, not the raw argument.
			putFileMapEntry( url, file.toString() );
		}
		catch ( IOException e )
		{
			printError("26 Unable to set map");
			return;
		}

		printError("0 OK");
		return;
	}

} // SetMapCommand
