package search.util;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * A thread holding a socket connection with its input and
 * output streams.
 */
public abstract class ConnectionThread extends Thread {
  protected Socket socket;
  protected DataInput input;
  protected PrintStream output;
  private int closeDelayMs = 10 * 1000;

  public ConnectionThread(String host, int port, int soTimeout, int maxTime) 
    throws IOException {

    super();
    ConnectionMaker2 maker;

    maker = new ConnectionMaker2(host, port, soTimeout, maxTime);
    // ConnectionMaker2 is polled every 100 ms until its thread ends. Interrupts during the wait
    // are ignored.
    while(maker.isAlive()) {
      try {
        sleep(100L);
      } catch(InterruptedException ie) {
        // ignored
      }
      yield();
    }
    socket = maker.getSocket();
    if(socket == null) {
      throw new IOException("Unable to connect to " +
                            host + " " + port);
    }
    // If the streams cannot be obtained, the socket is closed before rethrowing so it is not left
    // open.
    try {
      input = new LineDataInput(socket.getInputStream());
      output = new PrintStream(socket.getOutputStream());
    } catch(IOException ioe) {
      try {
        socket.close();
      } catch(IOException ioe2) {
        // ignored
      }
      throw ioe;
    }
  }

  /**
   * Wraps a socket that is already connected. If getting the streams fails here, the socket is not
   * closed.
   */
  public ConnectionThread(Socket socket) throws IOException {
    super();
    this.socket = socket;
    this.input = new LineDataInput(this.socket.getInputStream());
    this.output = new PrintStream(this.socket.getOutputStream());
  }

  /**
   * The connection is closed in a graceful way. There is a chance
   * to finish the data transfer, but the data might still get lost.
   * The object's finalizer calls this method.
   */
  protected void closeConnection() {
    // Before flushing, this sleeps closeDelayMs (10 s by default) on the calling thread. Clearing
    // output means only the first call waits.
    if(output != null) {
      if(closeDelayMs > 0) {
        try {
          sleep(closeDelayMs);
        } catch(InterruptedException ie) {
          // ignored
        }
      }
      output.flush();
      output.close();
      output = null;
    }
    if(socket != null) {
      try {
        socket.close();
      } catch(IOException ioe) {
        // ignored
      }
    }
  }
  public void finalize() {
    closeConnection();
  }
  public void setCloseDelay(int seconds) {
    // A value of zero or less skips the wait. seconds * 1000 is int arithmetic and overflows above
    // 2147483 seconds.
    closeDelayMs = seconds * 1000;
  }
}
