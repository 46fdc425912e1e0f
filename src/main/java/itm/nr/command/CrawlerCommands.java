/*
 * Builds a lookup table that maps crawler command names to handler objects. CRAWLER_GET maps to a
 * CountUrlsCommand, and CRAWLER_SET maps to a NoOpCommand. The class also has a pause helper that
 * sleeps for a given time.
 */
package itm.nr.command;

import java.io.PrintStream;
import java.util.Hashtable;

//=============================================================
/** Implements crawler subsystem commands
*/
//=============================================================
public class CrawlerCommands extends CommandHandler
{

	// constants
	// commands
	public static final String GET_COMMAND = "CRAWLER_GET";
	public static final String SET_COMMAND = "CRAWLER_SET";
	// Constructors
	public CrawlerCommands( PrintStream logStream )
	{
		super( logStream );
		
		// set up the handlers
		handlers = new Hashtable<String, CommandHandler2>();
		handlers.put(GET_COMMAND,          new CountUrlsCommand( logStream )); 
		handlers.put(SET_COMMAND,          new NoOpCommand( logStream)); 
	}

	// Constructor without handlers
	public CrawlerCommands( PrintStream logStream, int value )
	{
		// Creates no handler table here, and the int argument is never read.
		super( logStream );
	}

		
	public void pause( int millisec )
	{
		try 
		{
			// An interrupt ends the sleep early and is silently swallowed, so a caller cannot tell
			// a full pause from one that was cut short.
			Thread.sleep( millisec );
		} 
		catch (InterruptedException exception) 
		{
		}
	}
	
} // CrawlerCommands
