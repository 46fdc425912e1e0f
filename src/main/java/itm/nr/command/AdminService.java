/*
 * Accepts admin client sockets on a port and tracks each one as an AdminConnection in a static
 * list. The constructor creates that list and a ConnectionServer that calls onConnection for every
 * accepted socket. closeConnection times a connection out, and removeConnection drops it from the
 * list. The static methods rely on the constructor having run first, because both static fields
 * are created there, and a second instance replaces them.
 */
package itm.nr.command;

import search.admin.AdminConnection;
import search.util.ConnectionListener;
import search.util.ConnectionServer;
import search.util.Log;
import search.util.TokenTypes;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

public class AdminService
        implements ConnectionListener {
    private static Vector connections;

    private static ConnectionServer server;

    public AdminService (int port)
            throws IOException {
        connections = new Vector ();
        server = new ConnectionServer (port,
                                       this,
                                       TokenTypes.mediumChar);
    }

    public static String getVersion () {
        return "1.20";
    }

    public static synchronized void closeConnection (AdminConnection conn) {
        if (conn != null) {
            Log.log ("AdminService",
                     new StringBuffer ("Broke connection ").append (conn)
                                                            .toString (),
                     Log.DEBUG);
            conn.timeout ();
        } else {
            Log.log ("AdminService", "Connection cleanup failed", Log.ERROR);
        }

    }

    public void onConnection (int port,
                              Socket sock) {
        try {
            AdminConnection conn = new AdminConnection (sock);
            connections.addElement (conn);
        } catch (IOException ioexc) {
            // If the wrapper cannot be built, the socket is closed here so it is not left open and
            // untracked; an error on close is ignored.
            Log.log (toString (), ioexc, null);
            try {
                sock.close ();
            } catch (IOException closeExc) {
            }
        }

    }

    public static synchronized void removeConnection (AdminConnection conn) {
        connections.removeElement (conn);
    }

}
