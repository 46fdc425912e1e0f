package itm.nr.web;

import brilavel.serve.NRServer;
import search.util.LineDataInput;
import search.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

class RequestWorker
    extends Thread {
  /**
   * reference to the tcp/ip socket used for communication with the client
   */
  private Socket sock_ = null;
  private static RequestHandler nrs_ = null;

  public RequestWorker(Socket sock, RequestHandler handler) {
    sock_ = sock;
    nrs_ = handler;
    start();
  }

  /**
   * Name used in the log messages coming from this class
   */
  private static String workerName() {
    return "Worker";
  }

  /**
   * Shuts the server down on a shutdown request from the local host,
   * otherwise hands the request to the handler.
   */
  private static void dispatch(final String req, final Socket socket) {
    if (req.indexOf("OP=SHUTDOWN") != -1
        && socket.getInetAddress().isLoopbackAddress()) {
      NRServer.shutdown();
    }
    else {
      nrs_.handle(req, socket);
    }
  }

  /**
   * Reads the request from the socket and dispatches it. The socket is
   * closed when garbage arrives or reading fails.
   */
  public void run() {
    boolean initial = false;
    String request;
    LineDataInput ds = null;
    try {
      if (sock_ != null) {
        sock_.setSoTimeout(5000);
        // Timeout after 5 seconds
        ds = new LineDataInput(sock_.getInputStream());
        Log.log(workerName(), describeConnection(sock_), 0);
        initial = true;
        // Found valid connection
        // Read complete request from client
        request = RequestReader.readRequest(ds);
        Log.log(workerName(), request, 0);
        if ( (request.startsWith("GET")) || (request.startsWith("POST"))) {
          int queryStart = request.indexOf("/?");
          if (queryStart >= 0) {
            if (nrs_ == null) {
              System.out.println("nrs_ is null");
            }
            if (request == null) {
              System.out.println("request is null");
            }
            if (sock_ == null) {
              System.out.println("sock_ is null");
            }
            dispatch(request, sock_);
          }
          else {
            nrs_.serve(request, sock_);
          }
        }
        else {
          // Look for shutdown conditions
          if (request.indexOf("SPECIAL") != -1) {
            // Are we supposed to shut down?
            if (request.indexOf("OP=SHUTDOWN") != -1
                && sock_.getInetAddress().isLoopbackAddress()) {
              // We were asked to to shut down
              NRServer.shutdown();
            }
          }
          if (initial) {
            Log.log(workerName(), "Garbage has arrived on !" +
                    request, 0);
            // Garbage arrived, close connection
            try {
              if (sock_ != null) {
                sock_.close();
                sock_ = null;
              }
            }
            catch (IOException io) {
              io.printStackTrace();
            }
          }
        }
      }
      else {
        Log.log(workerName(), "Null socket returned!", 0);
      }
    }
    catch (InterruptedIOException ste) {
      Log.log(workerName(), ste, "Processing connection");
      if (initial) {
        // Went stale, close connection
        try {
          if (sock_ != null) {
            sock_.close();
            sock_ = null;
          }
        }
        catch (IOException io) {
          io.printStackTrace();
        }
      }
    }
    catch (IOException e) {
      Log.log(workerName(), e, "Processing connection");
      if (initial) {
        // Problem with socket, close connection
        try {
          if (sock_ != null) {
            sock_.close();
            sock_ = null;
          }
        }
        catch (IOException io) {
          io.printStackTrace();
        }
      }
    }
  }

  /**
   * used to print messages to the log who we are talking to
   */
  private static String describeConnection(final Socket from) {
    StringBuffer sb = new StringBuffer();
    sb.append("\nDestination: ");
    sb.append(from.getInetAddress());
    sb.append("/");
    sb.append(from.getPort());
    sb.append('\n');
    sb.append("Source:      ");
    sb.append(from.getLocalAddress());
    sb.append("/");
    sb.append(from.getLocalPort());
    return sb.toString();
  }

}
