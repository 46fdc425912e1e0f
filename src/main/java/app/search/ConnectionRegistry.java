/*
 * Keeps a process-wide list of open client connections in a static Vector. It republishes the list
 * size as the "Number of search connections" stat after every register and unregister call.
 * closeAll asks each listed connection to shut down.
 */
package app.search;

import search.util.SearchException;

public class ConnectionRegistry
{
    private static java.util.Vector connections = new java.util.Vector();

    public static void register( ClientConnection connection)
	{
		ConnectionRegistry.connections.addElement( connection);

		SearchException.setStat( "Number of search connections", String.valueOf(connections.size()));

	}

    public static synchronized void unregister( ClientConnection connection)
    {
        // Only the first element equal to connection is removed. A connection that is not in the
        // list leaves the list unchanged, but the stat is still republished.
        for ( int i = 0; i < ConnectionRegistry.connections.size(); i++ )
        {
            if ( ConnectionRegistry.connections.elementAt(i).equals(connection) )
            {
                ConnectionRegistry.connections.removeElementAt(i);
                break;
            }
        }
		SearchException.setStat( "Number of search connections", String.valueOf(connections.size()));
    }

    public static int count() {
        return (ConnectionRegistry.connections.size() );
    }

    public static void closeAll() {
        // Iterating a copy keeps the loop stable if shutdown() unregisters the connection meanwhile.
        java.util.Vector temp = (java.util.Vector)ConnectionRegistry.connections.clone();
        for( int i = 0; i < temp.size(); i++ )
        {
             ((ClientConnection)temp.elementAt(i)).shutdown();
        }
    }
}
