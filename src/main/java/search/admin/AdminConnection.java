package search.admin;

import itm.nr.command.AdminInterface2;
import itm.nr.command.AdminService;
import itm.nr.command.CommandHandler;
import itm.nr.command.CommandRegistry;
import itm.nr.command.CommandSink;
import itm.nr.command.Request;
import search.util.ConnectionThread;
import search.util.Log;
import search.util.TokenTypes;

import java.io.IOException;
import java.net.Socket;

/**
 * A client of the admin port. Each request line is answered through AdminInterface2. Until the
 * client has logged in, only the requests that need no login (LOGIN, PING, GET_VERSION and the
 * GET_ALL of another server) are answered; the others get "4 Access denied". ADMIN LOGOUT ends
 * the connection.
 */
public class AdminConnection extends ConnectionThread {
	/** the connection logged in as the administrator, if any */
	private static AdminConnection user = null;

	private CommandSink admin;

	public AdminConnection(Socket sock) throws IOException {
		super(sock);
		setCloseDelay(0);
		admin = new AdminInterface2(output);
		setPriority(TokenTypes.mediumChar);
		start();
	}

	/**
	 * Logs the connection running the caller in. A client in the same process holds no session.
	 *
	 * @return false if another connection is logged in
	 */
	public static synchronized boolean login() {
		Thread session = Thread.currentThread();
		if (!(session instanceof AdminConnection))
			return true;
		if (user != null && user != session)
			return false;
		user = (AdminConnection) session;
		return true;
	}

	private static synchronized boolean isLoggedIn(AdminConnection conn) {
		return user == conn;
	}

	private static synchronized void logout(AdminConnection conn) {
		if (user == conn)
			user = null;
	}

	public void run() {
		while (true) {
			String line;
			try {
				line = input.readLine();
			} catch (IOException e) {
				AdminService.closeConnection(this);
				break;
			}
			if (line == null)
				break;
			Request request = new Request(line);
			if (request.isValid()) {
				if (request.getFirstArg().equals("ADMIN") && request.getSecondArg().equals("LOGOUT")) {
					output.println(Request.getProtocolName() + " " + "0 OK");
					break;
				}
				// a handler accepts the requests that need a login; get leaves the handler's output as it is
				CommandHandler handler = (CommandHandler) CommandRegistry.getInstance().get(request.getFirstArg());
				if (handler != null && handler.accepts(request) && !isLoggedIn(this)) {
					output.println(Request.getProtocolName() + " " + "4 Access denied");
					continue;
				}
			}
			// the handlers are shared: one request's lookup and handling at a time on the admin port
			try {
				synchronized (CommandRegistry.getInstance()) {
					admin.processLine(line);
				}
			} catch (IOException e) {
				Log.log(toString(), e, line);
			}
			output.flush();
		}
		timeout();
		AdminService.removeConnection(this);
	}

	/**
	 * Logs the client out and closes the connection.
	 */
	public void timeout() {
		logout(this);
		closeConnection();
	}
}
