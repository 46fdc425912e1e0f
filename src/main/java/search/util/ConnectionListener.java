package search.util;

import java.net.Socket;

/**
 * Receives the socket of a connection.
 */
public interface ConnectionListener {

  /**
   * Called with the index of a connection and its socket.
   */
  void onConnection(int index, Socket socket);
}
