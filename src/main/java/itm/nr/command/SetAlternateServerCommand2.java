package itm.nr.command;

import itm.nr.index3.AltServerStore;
import itm.nr.index3.ServerEntry;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//* Sets an alternate server
class SetAlternateServerCommand2 extends CommandDispatcher implements CommandHandler2
{
	//* Constructor
	public SetAlternateServerCommand2( PrintStream logStream )
	{
		super( logStream, 0 );
	}


	/*
	* Handle this command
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
		String host;
		int port;
		int weight;
		int priority;
		int timeout;
		boolean enableFlag = false;
		try 
		{
			// All six arguments are required. A missing one or a non-integer number both give "1
			// Syntax Error".
			host           = (String) arguments.elementAt(0);
			port           = Integer.parseInt((String) arguments.elementAt(1));
			weight         = Integer.parseInt((String) arguments.elementAt(2));
			priority       = Integer.parseInt((String) arguments.elementAt(3));
			timeout        = Integer.parseInt((String) arguments.elementAt(4));
			// Only exactly "T" enables the server; any other value leaves it disabled.
			if( ((String) arguments.elementAt(5)).equals( "T" ) )
				enableFlag = true;
		} 
		catch (ArrayIndexOutOfBoundsException exception) 
		{
			printError("1 Syntax Error");
			return;
		} 
		catch (NumberFormatException exception) 
		{
			printError("1 Syntax Error");
			return;
		}

		//Save the server in the list
		ServerEntry entry = new ServerEntry( host, port, weight, priority, timeout, enableFlag ); 
		try 
		{
			// "0 OK" is sent only after the save succeeds. This command answers with a single
			// status line and no end marker.
			AltServerStore.saveServer( entry, false );
		} 
		catch (IOException exception) 
		{
			printError("28 Unable to set alternate server");
			return;
		}

		// everything OK and completed
		printError("0 OK");

		return;
	}

} // SetAlternateServerCommand2
