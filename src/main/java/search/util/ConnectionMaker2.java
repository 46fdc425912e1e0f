package search.util;

import java.io.IOException;
import java.net.Socket;

/**
 * This class makes a network connection to a given host with a timeout.
 */

public class ConnectionMaker2 extends Thread implements TimeoutHandler {
    
    private String host;
    private int port;
    private int timeoutMillis;
    private Socket socket;

    /**
     * Class constructor.
     * @param host The host to connect to.
     * @param port Port number.
     * @param timeoutMillis Timeout for the connect in milliseconds.
     * @param priority The priority of this thread.
     */
    public ConnectionMaker2 (String host, int port, int timeoutMillis,
            int priority) {
        this.host = host;
        this.port = port;
        this.timeoutMillis = timeoutMillis;
        setPriority(priority);
        // The connect starts inside the constructor, so getSocket returns null until it succeeds.
        start();
    }
    
    private String logTag() {return "ConnectionMaker";}
    
    /**
     * This method returns the socket object produced by this connection.
     * @return The connected socket or null.
     */
    public Socket getSocket() {
        return socket;
    }
    
    /**
     * @see Thread#run()
     */
    public void run() {
        Thread timerThread = null;
        // A timeout of zero or less means no timer, and the connect waits as long as the socket
        // constructor does.
        if (timeoutMillis > 0) {
            timerThread = new DelayedCallback (this,
                    timeoutMillis,TokenTypes.highAlpha);
        }
        try {
            // A failed connect leaves socket null with no error passed on.
            socket = new Socket (host,port);
        } catch (IOException e) {}
        // A connect that finishes first stops the timer, so onTimeout is not called.
        if (timerThread != null) {
            timerThread.stop();
        }
    }
       
    /**
     * @see TimeoutHandler#onTimeout()
     */
    public void onTimeout() {
        // Stops this connecting thread, so socket stays null.
        stop();
        Log.log(logTag(),"Timeout",Log.DEBUG);
    }

}
