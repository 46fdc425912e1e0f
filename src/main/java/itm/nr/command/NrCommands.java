/*
 * Builds a table that maps administration command names to handler objects, each created with the
 * same log stream. Some handler objects are registered under more than one name. ACTIVATE and
 * SET_DEFAULT share one activate handler. DEACTIVATE and CLEAR_DEFAULT share one reset handler.
 * GET_ACTIVE and GET_DEFAULT share one current-index handler. The second constructor builds no
 * table.
 */
package itm.nr.command;

import itm.nr.index3.ContentFormats;
import itm.nr.index3.NRIndexCatalog;
import search.admin.CloneIndexCommand;
import search.admin.GetCurrentIndexHandler;

import java.io.PrintStream;
import java.util.Hashtable;

//*Implements administration command set
public class NrCommands extends CommandHandler implements ContentFormats, ErrorCodes2
{
	// The catalog is a singleton object, remembered locally.
	protected static NRIndexCatalog indexRegistry = null;

	// Constructor
	public NrCommands( PrintStream logStream )
	{
		// The catalog is looked up only while the static field is still null, so later instances
		// reuse the first instance's reference.
		super( logStream );

		// available instance
		if( indexRegistry == null )
			indexRegistry = NRIndexCatalog.getInstance();

		// set up the handlers
		handlers = new Hashtable<String, CommandHandler2>();

		// First standard index operations
		ActivateIndexHandler activateIndex = new ActivateIndexHandler(logStream);
	        // Each of these three objects is created once and put into the table under two names,
	        // so any state a handler keeps is shared by its paired commands.
	        ResetIndexHandler    resetIndex    = new ResetIndexHandler(logStream);
	        GetCurrentIndexHandler getActive  = new GetCurrentIndexHandler(logStream);

		// index creation operations
		handlers.put( "CREATE",           new CreateIndexHandler(logStream) );
		handlers.put( "CLONE",            new CloneIndexCommand(logStream) );
	        handlers.put( "DELETE",           new DeleteIndex(logStream) );

		// state operations
        	handlers.put( "GET_CATALOG",      new ListNamesHandler(logStream) );
        	handlers.put( "GET_STATE",        new DatabaseInfoCommand(logStream) );
        	handlers.put( "GET_INVERTING",    new GetActiveIndex(logStream) ); 
        	handlers.put( "GET_INFO",         new ListCommand3(logStream) );

 		// further operations
		handlers.put( "ACTIVATE",         activateIndex ); 
		// DEACTIVATE and CLEAR_DEFAULT both go to the reset handler, so a change to that handler
		// affects both commands.
		handlers.put( "DEACTIVATE",       resetIndex ); 
		handlers.put( "SET_DEFAULT",      activateIndex ); 
		handlers.put( "CLEAR_DEFAULT",    resetIndex ); 
		handlers.put( "GET_ACTIVE",       getActive ); 
        	handlers.put( "GET_DEFAULT",      getActive );
		handlers.put( "ENABLE",           new RefreshIndexCommand(logStream) ); 
		handlers.put( "DISABLE",          new UpdateIndexCommand(logStream) ); 
		handlers.put( "GET_COMMENT",      new DescribeCommand(logStream) ); 
		handlers.put( "SET_COMMENT",      new UpdateIndexCommentCommand(logStream) ); 
		handlers.put( "GET_TUNING",       new GetTuningCommand(logStream) ); 
		handlers.put( "SET_TUNING",       new UpdateIndexTuningCommand(logStream) ); 

	} // constructor

	// Constructor without handlers
	public NrCommands( PrintStream logStream, int value )
	{
		// Skips the catalog lookup and the handler table; the int argument is not used here.
		super( logStream );
	}

} // NrCommands
