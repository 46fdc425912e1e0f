package search.util;

import java.io.IOException;
import java.net.Socket;

/* 
   Class that opens a connection to a given port on a given host
   in its own thread; the attempt is stopped when the timeout
   runs out, leaving the socket null
*/

public class ConnectionMaker extends Thread implements TimeoutHandler {

    private Socket socket;

    private String host;

    private int port;

    private int timeoutMillis;

    public ConnectionMaker(String host,
			   int port,
			   int timeoutMillis,
			   int priority) {
		// The fields are set before start() because the new thread reads them in run().
		this.host = host;
		this.port = port;
		this.timeoutMillis = timeoutMillis;
		setPriority(priority);
		start();
    }

	private String logTag() {
		return "ConnectionMaker";
	}
  
    public Socket getSocket() {
		// Null until the connection succeeds, and it stays null on failure or timeout.
		return socket;
    }

    public void run() {

		Thread timer = null;
	
		// With a timeout of zero or less no timer is started, and the connect waits as long as the
		// Socket constructor does.
		if (timeoutMillis > 0) {
			timer = new DelayedCallback(this, timeoutMillis, Extent.defaultHigh);
		}

		try {
			socket = new Socket(host, port);
		} catch (IOException e) {
		}

		if (timer != null) {
			// Stopping the timer keeps it from firing after the connection attempt has finished.
			timer.stop();
		}
	
	}
  
    public void onTimeout() {
		// stop() ends this connecting thread, not the thread that calls onTimeout.
		stop();
		Log.log(logTag(), "Timeout", Log.DEBUG);
    }

}
