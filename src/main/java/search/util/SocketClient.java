package search.util;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * SocketClient contains the general framework for creating a client which
 * communicates with a socket and the server associated with it.<br>
 * Clients should extend to specialize for their individual applications.
 *
 */
public abstract class SocketClient extends Thread {
    /**
     * The socket associated with the client which used to talk to
     * the server
     */
    protected Socket socket;
    /**
     * The stream through which the client will output
     * messages to server
     */
    protected PrintStream out;
    /**
     * The stream which will be used by the client to read data from the
     * server
     */
    protected DataInput input;
    /**
     * Milliseconds that closeConnection sleeps before flushing and closing the output.
     * setCloseDelay sets it in seconds.
     */
    private int closeDelayMs = 10000; // 10 seconds before closing

    /**
     * Connects to the server, waiting until the connection attempt is done.
     *
     * @param host
     * @param port
     * @param index
     * @param timeout
     * @throws IOException if no connection could be made or the streams
     * could not be opened
     */
    public SocketClient(String host, int port, int index, int timeout) throws IOException {
        ConnectionMaker maker = new ConnectionMaker(host, port, index, timeout);
        // Blocks until the connection attempt ends, polling every 100 ms. Interrupts are ignored
        // and the wait goes on.
        while (maker.isAlive()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
            Thread.yield();
        }
        socket = maker.getSocket();
        if (socket == null) {
            throw new IOException("Unable to connect to " + host + " " + port);
        }
        try {
            input = new IntHolder(socket.getInputStream());
            out = new PrintStream(socket.getOutputStream());
        } catch (IOException e) {
            // Closes the socket so it is not left open when a stream cannot be created, then
            // rethrows the original exception.
            try {
                socket.close();
            } catch (IOException ioe) {
            }
            throw e;
        }
    }

    /**
     *
     * @param socket
     * @throws IOException if the socket streams could not be opened
     */
    public SocketClient(Socket socket) throws IOException {
        this.socket = socket;
        input = new IntHolder(this.socket.getInputStream());
        out = new PrintStream(this.socket.getOutputStream());
    } // constructor(Socket)

    /**
     * The close delay also applies here, on the finalizer thread.
     */
    public void finalize() {
        closeConnection();
    }

    protected void closeConnection() {
        // close socket

        if (out != null) {
            if (closeDelayMs > 0) {
                try {
                    // wait before closing the output stream
                    Thread.sleep(closeDelayMs);
                } catch (InterruptedException e) {
                }
            }

            out.flush();
            out.close();
            // Cleared so a second call skips both the delay and a second close of out.
            out = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * setCloseDelay
     *
     * @param seconds
     */
    public void setCloseDelay(int seconds) {
        // Converts to milliseconds, so 5 gives 5000. Zero or less disables the delay. Values above
        // 2147483 overflow int.
        closeDelayMs = seconds * 1000;
    }
}
