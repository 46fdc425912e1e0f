package itm.nr.nradmin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Provides the bottom level network services for use by clients such as
 * NetworkClient.
 *
 */
public class NetworkLayer {

    // polls per second while waiting for a reply
    public static final int POLLING_PER_SECOND = 2;

    private String        host = null;
    private int           port = -1;
    private Socket        socket = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;
    private AdminUI adminUi = null;

    /**
     * To make a socket connection just create an instance
     * For better thread management pulled out the connect logic
     */
    public NetworkLayer(String addr, int p, AdminUI admin) {
	adminUi = admin;
	host = addr;
	port = p;
    }

    /**
     * Open the connection and setup the i/o streams; the
     * attempt can be made repeatedly in the case of not connecting
     * initially
     * @return true if connected
     */
    protected boolean connect() {
	try {
	    adminUi.debug(this,"Connecting to "+host+","+port);
	    // Blocks until the connection is made or fails. On failure all three fields stay null, so
	    // isConnected reports false.
	    socket = new Socket(host, port);
	    input = new DataInputStream(socket.getInputStream());
	    output = new DataOutputStream(socket.getOutputStream());
	    adminUi.debug(this,"Connected to "+host+","+port);
	    return true;
	}
	catch (IOException e) {
	    socket = null;
	    input = null;
	    output = null;
	    adminUi.debug(this,"Connection failed: "+e);
	}
	return false;
    }

    /**
     * Close the io streams, and finally the socket.
     */
    protected void disconnect() {
	try {
	    if (input != null)
		input.close();
	    if (output != null)
		output.close();
	    if (socket != null)
		socket.close();
	}
	catch (IOException e) {
	    return;
	}
	input = null;
	output = null;
	socket = null;
    }

    protected void finalize() {
	disconnect();
    }

    protected String getHost() {
	return host;
    }

    public int getPort() {
	return port;
    }

    /**
     * can't be sure we are connected due to others stealing
     * the connection.
     */
    protected boolean isConnected() {
	// Only says the streams exist. A peer that has closed shows up later as a null or failed read.
	if (socket != null && output != null && input != null)
	    return true;
	else
	    return false;
    }

    /**
     * Use this to read from the stream, if wait is true the read will
     * first poll until output is available on the socket or the reply
     * wait limit is reached.  It will return null if there is a pipe error.
     * @return String 
     *   String data from the socket
     * @param wait_indefinitely 
     *   Should we wait for output
     */
    protected String readLine(boolean wait_indefinitely) {
	adminUi.recvLight(true);
	String line = null;

	if (isConnected()) {
	    try {
		if (wait_indefinitely) {
		    // Polls every 500 ms up to getReplyWaitLimit times, so a limit of 20 waits about 10 s.
		    // No bytes by then means disconnect and return null.
		    int num = input.available();
		    // Wait until the server starts sending us back the bytes
		    for (int i = 0; i < adminUi.getReplyWaitLimit() && num <= 0; i++) {
			try { Thread.sleep(500); }
			catch (InterruptedException e) { break; }
			num = input.available();
		    }
		    if (num == 0) {
			// want to wait but didn't get reply,
			disconnect();
			adminUi.recvLight(false);
			return null;
		    }
		}
		// Returns null at end of stream, which parseReplyLine treats as a disconnect.
		line = input.readLine();
		adminUi.debug(this,"NetworkLayer.readLine: "+line);
	    }
	    catch (IOException e) {
		line = null;
		// any i/o error causes cleanup
		disconnect();
	    }
	}
	adminUi.recvLight(false);
	return line;
    }

    /**
     * N.B. DANGER this call must be synchronized in a thread safe manner
     * so that the streams and sockets don't get created twice
     */
    protected void reconnect() {
	disconnect();
	connect();
    }

    /**
     * Use this to write a string to the stream.
     */
    private boolean writeRaw(String text) {
	boolean rc = false;

	if (isConnected()) {
	    try {
		// writeBytes sends only the low 8 bits of each character.
		output.writeBytes(text);
		rc = true;
	    }
	    catch (IOException e) { rc = false; }
	}
	return rc;
    }

    /**
     * Use this to write a single line of string  to the
     * stream. A new line is added if necessary.
     *
     * returns true if the line was written
     */
    protected boolean sendLn(String line) {
	adminUi.sendLight(true);
	String terminated = line;
	// line must not be empty. "NRCP/1.0 ADMIN LOGOUT" is sent with one "\n" added.
	if (line.charAt(line.length() - 1) != '\n')
	    terminated = terminated + "\n";
	
	adminUi.debug(this,terminated);
	boolean rc = writeRaw(terminated);
	adminUi.sendLight(false);
	return rc;
    }
}
