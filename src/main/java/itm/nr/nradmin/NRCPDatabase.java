/*
 * Sends database administration commands as one-line text requests through the shared client to
 * the given host and port, and returns the client's NetworkResult. Action methods such as create,
 * clone, enable or delete pass that result back unchanged. The getters collect the reply in a
 * VectorReceiver and parse it only when the exchange succeeded. The single-value getters store
 * token 1 of the first line if token 0 is DATABASE, getInfo gathers every DATABASE line, and
 * getState turns a numeric code into a label. Database names are put between double quotes exactly
 * as given.
 */
package itm.nr.nradmin;

import java.util.Vector;

public class NRCPDatabase {
	/**
	 * Expected first word of a reply line; the getters use it to recognise a payload line and to
	 * strip it off.
	 */
	public static final String HEADER = "DATABASE";
	/**
	 * Transport used by every method for the request and reply, so this class keeps no other
	 * state.
	 */
	NRCPClient client;

	public NRCPDatabase(NRCPClient client) {
		this.client = client;
	}

	public NetworkResult activate(String host, int port, String database) {
		String request = "DATABASE ACTIVATE \"" + database + "\"";
		return client.interaction(host, port, request);
	}

	public NetworkResult clone(String host, int port, String database,
			String newDatabase) {
		// Both names are quoted separately, source first, then the new name.
		String request = "DATABASE CLONE \"" + database + "\" \"" + newDatabase
				+ "\"";
		return client.interaction(host, port, request);
	}

	public NetworkResult create(String host, int port, String database) {
		String request = "DATABASE CREATE \"" + database + "\"";
		return client.interaction(host, port, request);
	}

	public NetworkResult dbDisable(String host, int port, String database) {
		String request = "DATABASE DISABLE \"" + database + "\"";
		return client.interaction(host, port, request);
	}

	public NetworkResult dbEnable(String host, int port, String database) {
		String request = "DATABASE ENABLE \"" + database + "\"";
		return client.interaction(host, port, request);
	}

	public NetworkResult deactivate(String host, int port) {
		// Sends no database argument, unlike the other commands here.
		String request = "DATABASE DEACTIVATE";
		return client.interaction(host, port, request);
	}

	public NetworkResult delete(String host, int port, String database) {
		String request = "DATABASE DELETE \"" + database + "\"";
		return client.interaction(host, port, request);
	}

	public NetworkResult get(String host, int port, NetworkReceiver receiver) {
		// The catalog reply goes straight into the caller's receiver without being parsed; the
		// caller reads the lines.
		String request = "DATABASE GET_CATALOG";
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult getActive(String host, int port) {
		VectorReceiver receiver = new VectorReceiver();
		String request = "DATABASE GET_ACTIVE";
		NetworkResult result = client.interaction(host, port, request, receiver);
		// When the exchange fails, the result is returned just as the client built it.
		if (result.isOK()) {
			// Only the first reply line is read: a line whose tokens are DATABASE and a name gives
			// the name as the result.
			String payload = receiver.getLineAt(0);
			MadTokenizer tokenizer = new MadTokenizer();
			tokenizer.getArgs(payload);
			String head = tokenizer.getToken(0);

			// If the head is missing or is another word, no value is set and the client's result
			// is returned as it is.
			if (head != null && head.equals(NRCPDatabase.HEADER)) {
				result.setResult(tokenizer.getToken(1));
			}
		}
		return result;
	}

	public NetworkResult getComment(String host, int port, String database) {
		VectorReceiver receiver = new VectorReceiver();
		String request = "DATABASE GET_COMMENT \"" + database + "\"";
		// Same reading as getActive, but the request names one database in quotes.
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			String payload = receiver.getLineAt(0);
			MadTokenizer tokenizer = new MadTokenizer();
			tokenizer.getArgs(payload);
			String head = tokenizer.getToken(0);

			if (head != null && head.equals(NRCPDatabase.HEADER)) {
				result.setResult(tokenizer.getToken(1));
			}
		}
		return result;
	}

	/**
	 * The reply is read the same way as in getActive.
	 */
	public NetworkResult getInverting(String host, int port) {
		VectorReceiver receiver = new VectorReceiver();
		String request = "DATABASE GET_INVERTING";
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			String payload = receiver.getLineAt(0);
			MadTokenizer tokenizer = new MadTokenizer();
			tokenizer.getArgs(payload);
			String head = tokenizer.getToken(0);

			if (head != null && head.equals(NRCPDatabase.HEADER)) {
				result.setResult(tokenizer.getToken(1));
			}
		}
		return result;
	}

	public NetworkResult getInfo(String host, int port, String database) {
		VectorReceiver receiver = new VectorReceiver();
		Vector infoVector = new Vector();
		String request = "DATABASE GET_INFO \"" + database + "\"";
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			int i = 0;
			String payload = receiver.getLineAt(i);
			// Reads lines by index until getLineAt gives null.
			while (payload != null) {
				// The length test skips a line that is exactly DATABASE, so the substring below
				// always has at least the separator to drop.
				if (payload.startsWith(NRCPDatabase.HEADER)
						&& payload.length() > NRCPDatabase.HEADER.length()) {
					// Drops the header and the one separator character after it, so "DATABASE size
					// 10" becomes "size 10".
					String resultLine = payload
							.substring(NRCPDatabase.HEADER.length() + 1);
					if (resultLine != null && resultLine.length() != 0)
						infoVector.addElement(resultLine);
				}
				i++;
				payload = receiver.getLineAt(i);
			}
			// The result is the vector of kept texts in reply order, and it is empty when no line
			// matched.
			result.setResult(infoVector);
		}
		return result;
	}

	public NetworkResult getState(String host, int port, String database) {
		VectorReceiver receiver = new VectorReceiver();
		String request = "DATABASE GET_STATE \"" + database + "\"";
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			String payload = receiver.getLineAt(0);
			if (payload != null && payload.startsWith(NRCPDatabase.HEADER)) {
				try {
					// A line that is exactly DATABASE makes substring throw
					// IndexOutOfBoundsException, which is caught below and sets a null result.
					String status = payload.substring(NRCPDatabase.HEADER.length()
							+ 1);
					if (status != null) {
						try {
							// "DATABASE 3" gives "Completed". A number outside 1 to 5 leaves the
							// result untouched, while text that is not an integer, such as
							// "DATABASE x" or a code with spaces around it, sets it to null.
							switch (Integer.parseInt(status)) {
							case 1:
								result.setResult("Still being Edited");
								break;
							case 2:
								result.setResult("Indexing in Progress");
								break;
							case 3:
								result.setResult("Completed");
								break;
							case 4:
								result.setResult("Default Index");
								break;
							case 5:
								result.setResult("Enabled");
								break;
							default:
								break;
							}
						} catch (NumberFormatException nfe) {
							result.setResult((String) null);
						}
					}
				} catch (IndexOutOfBoundsException aioob) {
					result.setResult((String) null);
				}
			}
		}
		return result;
	}

	public NetworkResult setComment(String host, int port, String database,
			String comment) {
		// Database and comment are each quoted as given, with one space between them.
		String request = "DATABASE SET_COMMENT " + '\"' + database + "\" \""
				+ comment + '\"';
		return client.interaction(host, port, request);
	}
}
