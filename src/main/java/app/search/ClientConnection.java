/*
 * Serves one client socket on its own thread. If the trial has expired or accept is false, the
 * constructor replies at once and closes. Otherwise it registers the connection and its responder,
 * then starts the thread. run reads one command line at a time and parses it into a query. Parse
 * failures and the LIST and COUNT commands get numbered status replies, and the responder searches
 * any other query. The loop ends on end of input, an empty line, the literal "null", a shutdown
 * request, a failed search, a CONVERTED_LOCAL scope or too many registered connections.
 */
package app.search;

import app.resource.TrialTreeCheck;
import search.util.AppSettings;
import search.util.ConnectionThread;
import search.util.DelayedCallbackException;
import search.util.PathNotFoundException;
import search.util.TokenTypes;

import java.io.IOException;
import java.net.Socket;

public class ClientConnection extends ConnectionThread implements
		TermCollector, SearchCommands
{
	/**
	 * Phase of run: READING while waiting for a command and SEARCHING while the responder runs a
	 * query. shutdown waits only while the phase is SEARCHING.
	 */
	private static final int STATE_STOPPED = 0;
	private static final int STATE_READING = 1;
	private static final int STATE_SEARCHING = 2;
	private int state = STATE_STOPPED;
	private SearchErrors responder;
	private boolean shutdownRequested = false;
	private SearchQuery queryContext;
	private ConnectionThread connection;

	public ClientConnection(Socket sock, boolean accept)
		throws IOException
	{
		super(sock);
		this.responder = new SearchErrors(socket, output);
		// When the trial has expired, the client gets status 0 and the server URL, and the
		// connection closes before the thread starts.
		if (TrialTreeCheck.isExpired())
		{
			responder.logMessage("Demo version has already expired. ", 2);
			responder.writeStatus("0 OK");
			responder.writeServer();
			responder.writeUrl(0, AppSettings.getServerUrl(), 0);
			responder.writeEnd();
			closeConnection();

			return;
		}

		if (!accept)
		{
			responder.writeStatus("3 Service unavailable");
			responder.writeServer();
			responder.writeEnd();
			closeConnection();

			return;
		}

		// Registration happens before start, so the ConnectionRegistry.count check at the end of
		// each loop pass includes this connection.
		ConnectionRegistry.register(this);
		SearchRegistry.register(responder);
		setPriority(TokenTypes.lowTry);
		start();
	}

	protected void closeConnection()
	{
		// closeConnection is reached from run, shutdown and finalize. The output check decides whether the
		// stream close and the log happen.
		if (output != null)
		{
			super.closeConnection();
			responder.logMessage("Connection closed", 0);
		}
		responder.releaseLease();
		ConnectionRegistry.unregister(this);
		SearchRegistry.unregister(responder);
	}

	public void finalize()
	{
		closeConnection();
	}

	public void run()
	{
		while (true)
		{
			state = STATE_READING;
			Thread.yield();

			String cmdLine;
			try
			{
				cmdLine = input.readLine();
			}
			catch (IOException ex)
			{
				break;
			}

			if (cmdLine == null || cmdLine.length() == 0
					|| cmdLine.equals("null"))
				break;

			responder.logMessage(cmdLine, 2);
			// The flag is seen only after a line has been read, so a pending request is refused
			// rather than run.
			if (shutdownRequested)
			{
				responder.logMessage("Shutting down", 2);
				break;
			}

			queryContext = new SearchQuery(cmdLine);
			boolean ok = false;

			try
			{
				ok = queryContext.process();
			}
			catch (PathNotFoundException e)
			{
				responder.writeStatus("7 A database name was specified which is not in the catalog");
				responder.writeServer();
				responder.writeEnd();
				continue;
			}
			catch (DelayedCallbackException e)
			{
				responder.writeStatus(new StringBuffer(
					"8 The specified field name was not found in the database: ").append(
					e.getMessage()).toString());
				responder.writeServer();
				responder.writeEnd();
				continue;
			}

			if (!ok)
			{
				responder.writeStatus("1 Syntax Error");
				responder.writeServer();
				responder.writeEnd();
				continue;
			}

			if (queryContext.getCommand().equals("LIST")
					|| queryContext.getCommand().equals("COUNT"))
			{
				responder.writeStatus("2 Not supported");
				responder.writeServer();
				responder.writeEnd();
				continue;
			}

			this.state = STATE_SEARCHING;
			boolean isSearched = false;

			try
			{
				// If the responder throws, isSearched stays false, so the loop breaks and closes
				// the connection after the status 8 reply.
				isSearched = responder.search(queryContext);
			}
			catch (DelayedCallbackException ex)
			{
				responder.writeStatus(new StringBuffer(
					"8 The specified field name was not found in the database: ").append(
					ex.getMessage()).toString());
				responder.writeServer();
				responder.writeEnd();
			}

			if (!isSearched)
				break;

			if (queryContext.getScope().equals("CONVERTED_LOCAL"))
				break;

			// When more connections are registered than the configured maximum, this one closes
			// after finishing its current query, which frees a slot.
			if (ConnectionRegistry.count() > AppSettings.getMaxConnections())
				break;
		}

		this.state = STATE_STOPPED;
		closeConnection();
	}

	public void shutdown()
	{
		shutdownRequested = true;
		responder.logMessage("Shutdown request", 2);
		// Yields until the search phase ends; the thread dying also ends the wait.
		while (state == STATE_SEARCHING && isAlive())
			Thread.yield();

		responder.logMessage("Shutdown request: call cleanUp", 2);
		closeConnection();
		return;
	}
}
