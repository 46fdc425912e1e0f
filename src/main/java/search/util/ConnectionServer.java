/*
 * Listens on a port from construction onward: the constructor binds the ServerSocket and starts
 * the thread, whose run accepts connections forever and passes each socket, with its port, to the
 * handler.
 */
package search.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Connection server implementation.
 */
public class ConnectionServer extends Thread {
  private ServerSocket serverSocket;
  private ConnectionListener handler;
  private int port;
  
  public ConnectionServer(int port, final ConnectionListener handler, 
      int priority) throws IOException {
    super();
    this.port = port;
    serverSocket = new ServerSocket(this.port);
    this.handler = handler;
    setPriority(priority);
    // start comes last so run finds serverSocket and handler already set.
    start();
  }
  public void run() {
    Socket socket;
    while(true) {
      try {
        socket = serverSocket.accept();
      } catch(IOException ioe) {
        Log.log(this.toString(), ioe, null);
        // A failed accept is logged and the loop keeps listening.
        continue;
      }
      handler.onConnection(port, socket);
    }
  }
}
