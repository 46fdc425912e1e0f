package itm.nr.nradmin;

import java.util.StringTokenizer;

/**
 * This class is the interface into the admin server;  Both remote and
 * local.  The admin interface class passes its information via this class.
 * This class uses the NetworkLayer class to interface to the net.
 *
 */
public class NetworkClient extends NRCPClient implements Runnable {
    /**
     * A data line starting with this token ends a data block.
     */
    public static final String END = "END";

    String user;
    String passwd;
    NetworkLayer net;

    String data = null;
    int status_code = -1;
    String reason_phrase = "unknown";

    private Thread workerThread = null;

    /**
     * Constructor creates the network layer
     *
     * @param adminui parent user interface
     */
    public NetworkClient(String host, int port, AdminUI adminui) {
	this.adminui = adminui;
	this.net = new NetworkLayer(host, port, adminui);
    }

    /**
     * Connect to the server unless already connected and start the
     * worker thread.
     */
    private synchronized boolean connectIfNeeded() {
	boolean rc = false;

	adminui.sendLight(true);
	adminui.recvLight(true);
	// An existing connection is reused. The worker is started either way, so pings keep running.
	if (net.isConnected() || net.connect()) {
	    /* start the worker thread */
	    startWorker();
	    rc = true;
	}
	adminui.sendLight(false);
	adminui.recvLight(false);
	return rc;
    }

    /**
     * Close connection and shut off worker thread
     */
    protected synchronized void disconnect() {
	adminui.sendLight(true);
	adminui.recvLight(true);
	stopWorker();
	// if we are still connected logout first
	if (net.isConnected())
	    admin().logout();
	net.disconnect();
	adminui.sendLight(false);
	adminui.recvLight(false);
    }

    private String getReasonPhrase() {
	return reason_phrase;
    }

    private int getStatusCode() {
	return status_code;
    }

    public String getPasswd() {
	return passwd;
    }

    public String getUser() {
	return user;
    }

    /**
     * Single transaction from and to the NetworkLayer.
     *
     * The request is sent to the server and then an attempt is made to
     * read back a response.
     *
     * The thread acquires a lock on this client.
     *
     * @return a network result based on the status of the protocol
     * interaction
     */
    public synchronized NetworkResult interaction(String remote_address,
						  int remote_port,
						  String request, 
						  NetworkObserver cache,
						  NetworkReceiver dbase,
						  boolean auto_login,
						  boolean show_progress) {
	// With auto_login there are up to three connection attempts, plus one re-login and replay of
	// the request when code 4 comes back.
	int login_retries = 0; // handled internally
	int retries = 0;
	if (auto_login) {
	    retries = 2;
	    login_retries = 1;
	}

	boolean connected;
	for (;;) {
	    // try the connection
	    connected = connectIfNeeded();
	    // loop has failed
	    if (! connected)
		break;
	    //
	    // Prepare the reply and control structures
	    //
	    adminui.sendLight(true);
	    boolean out = send(remote_address, remote_port, request);

	    String line;
	    if(out){
		line = net.readLine(show_progress);
		adminui.sendLight(false);
		// Data lines before the reply line go to the cache. Reading stops at the reply line, at
		// END, or at an empty or null read.
		while (parseReplyLine(line)) {
		    if (cache != null)
			cache.notify(line);
		    line = net.readLine(show_progress);
		}
		// the reply line is passed on as well
		if (cache != null) {
		    cache.notify(line);
		    cache.end();
		}
		int code = getStatusCode();
		// Code 4 triggers one login. On success the whole request is sent again from the top of
		// the loop. A failed login returns the code-4 result as it is.
		if (code == KNetwork.ACCESS_DENIED) {
		    if (login_retries > 0 &&
			admin().login().isOK())
			{
			    // repeat original request
			    login_retries--;
			    continue;
			}
		    return new NetworkResult(getStatusCode(),
					     getReasonPhrase());
		} else if (code == KNetwork.ALREADY_LOGGED_IN
			   || code == KNetwork.PROXY_FAILED) {
		    return new NetworkResult(getStatusCode(),
					     getReasonPhrase());
		} else {
		    // read chunk of data for each notification
		    if (dbase != null) {
			// Each data line after the reply line is handed over through the data field, until
			// END, another reply line or a disconnect.
			while (parseReplyLine(net.readLine(show_progress))) {
			    //
			    // call the receiver
			    // they build results based on 1 lines data
			    // 
			    dbase.notify(data);
			}
		    }
		    return new NetworkResult(getStatusCode(),
					     getReasonPhrase());
		}
	    }
	    // an unsuccesful send
	    // close anyways so everything is cleared
	    try { Thread.sleep(2000); }
	    catch (InterruptedException e) {; }
	    net.disconnect();

	    // loop again to reconnect
	    if (retries > 0)
		retries--;
	    else
		break;
	}
	adminui.sendLight(false);
	// 30002, together with 30000 and 30001 from parseReplyLine, are codes set only on this side
	// for local failures.
	status_code = KNetwork.NO_RESPONSE;
	reason_phrase = "AdminServer may not be running.";
	System.out.println(reason_phrase);
	return new NetworkResult(getStatusCode(), getReasonPhrase());
    }

    /**
     * Returns true only for a data line, which it keeps in data. A reply line such as "NRCP/1.0 0
     * OK" sets status 0 and reason "OK" and returns false, as do END and errors.
     */
    private synchronized boolean parseReplyLine(String reply_line) {
	if (reply_line == null || reply_line.length() == 0) {
	    status_code = KNetwork.CONNECTION_DROPPED;
	    reason_phrase = "Must have been disconnected";
	    return false;
	}
	StringTokenizer st = new StringTokenizer(reply_line, " \t");
	String first;
	first = st.hasMoreTokens() ? st.nextToken() : null;
	if (first == null || first.length() == 0) {
	    status_code = KNetwork.BAD_REPLY;
	    reason_phrase = "Bad reply: " + reply_line;
	    return false;
	}
	if (! first.equals("NRCP/1.0")) {
	    // end of data
	    if (first.equals(END))
		return false;
	    // not reply line
	    data = reply_line;
	    return true;
	}
	// must be reply line
	String number_string;
	number_string = st.hasMoreTokens() ? st.nextToken() : null;
	if (number_string == null || number_string.length() == 0) {
	    status_code = KNetwork.BAD_REPLY;
	    reason_phrase = "Bad reply: " + reply_line;
	    return false;
	}
	try {
	    // This local shadows the field, so the field is written through this.
	    int status_code = Integer.parseInt(number_string);
	    if (status_code < 0) {
		this.status_code = KNetwork.BAD_REPLY;
		this.reason_phrase = "Bad reply: " + reply_line;
		return false;
	    }
	    else {
		this.status_code = status_code;
	    }
	}
	catch (NumberFormatException nfe) {
	    this.status_code = KNetwork.BAD_REPLY;
	    this.reason_phrase = "Bad reply: " + reply_line;
	    return false;
	}
	catch (ArrayIndexOutOfBoundsException aioobe) {
	    this.status_code = KNetwork.BAD_REPLY;
	    this.reason_phrase = "Bad reply: " + reply_line;
	    return false;
	}
	String reason_phrase;
	// The reason words are rejoined with single spaces, so runs of spaces or tabs collapse.
	reason_phrase = st.hasMoreTokens() ? st.nextToken() : "";
	while (st.hasMoreTokens())
	    reason_phrase = reason_phrase + " " + st.nextToken();
	this.reason_phrase = reason_phrase;
	// false ends the caller's read loop once the reply line has been seen.
	return false;
    }

    /**
     * stop the worker
     *
     */
    private synchronized void stopWorker() {
	if (workerThread != null && workerThread.isAlive())
	    workerThread.interrupt();
	workerThread = null;
    }

    /**
     * Logout of Admin Server
     *
     */
    protected synchronized NetworkResult logout(String remote_address,
						int remote_port){
	boolean connected = connectIfNeeded();
	if(connected){
	    // Send errors are not reported. The result below is always status 0.
	    boolean write_ok = send(remote_address, remote_port, "ADMIN LOGOUT");
	   
	    if(write_ok){
		//
		// wait for reply line or timeout
		//
		try{Thread.sleep(3000);}
		catch(InterruptedException e){;}
	    }
	    // log out so everything is cleared
	    disconnect();
	}
	return new NetworkResult(0, "You are out!");
    }

    /**
     * This synchronized method grabs the lock and forces the socket to
     * quickly reconnect.
     */
    private synchronized void reconnectClient() {
	disconnect();
	connectIfNeeded();
    }

    /**
     * Sends a poll request to keep the server connection up.
     */
    public void run() {
	try {
	    // Pings every 60 s while connected and logged in. Setting workerThread to null ends the
	    // loop.
	    while(workerThread != null){
		if (net.isConnected() && adminui.isLoggedIn())
		    admin().ping(adminui.getActiveHost(),
				 adminui.getActivePort());
		Thread.sleep(60000);
	    }
	} catch (InterruptedException e) { return; }
	disconnect();
    }

    /**
     * Grab the lock, build up the complete request line and
     * pass it to the NetworkLayer.
     */
    protected synchronized boolean send(String remote_address,
					int remote_port,
					String request){
	boolean success = false;
	String body;
	// An empty request sends nothing and returns false. This also keeps sendLn from seeing an
	// empty string.
	if (request == null || request.length() == 0) {
	    success = false; // do nothing
	}
	else {
	    // Has remote server, remote port, and nrcp request
	    if (remote_address != null && remote_address.length() != 0) {
		// has KEYWORD, host, port, and request
		body = "NRCP/1.0 SERVER "
		    + remote_address + " "
		    + String.valueOf(remote_port) + " "
		    + request;
	    }
	    else {
		// just has ident and request
		body = "NRCP/1.0 " + request;
	    }
	    //
	    success = net.sendLn(body);
	}

	return success;
    }

    public void setPasswd(String password) {
	this.passwd = password;
    }

    public void setUser(String user) {
	this.user = user;
    }

    /**
     * start the worker
     */
    private synchronized void startWorker() {
	if (workerThread == null)
	    workerThread = new Thread(this);
	// A worker that is already alive is left running.
	if (! workerThread.isAlive())
	    workerThread.start();
    }
}
