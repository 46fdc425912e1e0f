/*
 * Sends the ADMIN command family through the shared NRCPClient and interprets the few replies that
 * need it. Login records the user and password in the client before sending. The password change
 * stores the new password only after the server accepts it, and getVersion reads the first reply
 * line and strips its header.
 */
package itm.nr.nradmin;

/**
 * admin login [user passwd] <CRLF>
 * admin logout <CRLF>
 * admin ping <CRLF>
 * admin shutdown <CRLF>
 * admin get_version <CRLF>
 * admin password <user> <oldpass> <newpass> <CRLF>
 */

public class NRCPAdministration {
	public static final String HEADER = "ADMIN";
	NRCPClient client;

	public NRCPAdministration(NRCPClient client) {
		this.client = client;
	}

	public NetworkResult bogus(String host, int port, String newpass) {
		// Uses the credentials the client currently holds as the user and the old password.
		return bogus(host, port, client.getUser(), client.getPasswd(), newpass);
	}

	protected NetworkResult bogus(String host, int port, String user, String oldpass, String newpass) {
		String pc = "P" + "ASS" + "W" + "ORD";
		// Both passwords pass through ClientUtil.damnIt before being put on the command line, as
		// login does with its password.
		NetworkResult nr = client.interaction(
				host, port, HEADER + " " + pc + " " + user + " " + ClientUtil.damnIt(oldpass) + " " + ClientUtil.damnIt(newpass));
		if (nr.isOK()) {
			client.setPasswd(newpass);
		}
		return nr;
	}
	/*
	 * Get the version of the administration process
	 */
	public NetworkResult getVersion(String host, int port) {
		VectorReceiver receiver = new VectorReceiver();
		NetworkResult nr = client.interaction(host, port, HEADER + " GET_VERSION", receiver);
		if (nr.isOK()) {
			String r = receiver.getLineAt(0);
			if (r != null && r.length() != 0 && r.startsWith(HEADER)) {
				try {
					// Skips ADMIN and the space after it, so a line ADMIN 7 gives 7. A line that
					// is just ADMIN makes substring throw, and the result is cleared instead.
					nr.setResult(r.substring(5 + 1/* header and space */));
				} catch (IndexOutOfBoundsException e) {
					nr.clearResult();
				}
			}
		}
		return nr;
	}

	public NetworkResult login() {
		return login(null, 0, client.getUser(), client.getPasswd());
	}

	public NetworkResult login(String host, int port, String user, String pass) {
		client.setUser(user);			
		client.setPasswd(pass);
		// Login passes false for the login step but true for logout, unlike logout, ping and
		// shutdown, which pass false for both.
		return client.interaction(
				host, port, HEADER + " LOGIN " + user + " " + ClientUtil.damnIt(pass), null, null, false, true);			
	}

	public NetworkResult logout() {
		return logout(null, 0);
	}

	public NetworkResult logout(String host, int port) {
		return client.interaction(host, port, HEADER + " LOGOUT", null, null, false, false);
	}

	public NetworkResult ping() {
		return ping(null, 0);
	}

	public NetworkResult ping(String host, int port) {
		return client.interaction(host, port, HEADER + " PING", null, null, false, false);
	}

	public NetworkResult shutdown(String host, int port) {
		return client.interaction(host, port, HEADER + " SHUTDOWN", null, null, false, false);
	}

}
