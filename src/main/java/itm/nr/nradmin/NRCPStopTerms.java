/*
 * Edits stop-term lists through STOP_TERM commands sent by the shared client. get and getDefault
 * pass the reply to the caller's receiver. set sends every non-empty term from a vector as its own
 * quoted, trimmed argument.
 */
package itm.nr.nradmin;

import java.util.Vector;

public class NRCPStopTerms {
	public static final String HEADER = "STOP_TERM";
	NRCPClient client;

	public NRCPStopTerms(NRCPClient client) {
		this.client = client;
	}

	public NetworkResult close(String host, int port) {
		String request = "STOP_TERM SAVE";
		return client.interaction(host, port, request);
	}

	public NetworkResult get(String host, int port, String database,
			NetworkReceiver receiver) {
		String request = "STOP_TERM GET \"" + database + "\"";
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult getDefault(String host, int port,
			NetworkReceiver receiver) {
		String request = "STOP_TERM GET_DEFAULT";
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult open(String host, int port, String database) {
		String request = "STOP_TERM NEW \"" + database + "\"";
		return client.interaction(host, port, request);
	}

	/**
	 * [" a ", "", "b"] sends STOP_TERM SET "a" "b". A term of only spaces is non-empty before
	 * trimming and is sent as "". An empty vector sends the bare command.
	 */
	public NetworkResult set(String host, int port, Vector list) {
		String request = "STOP_TERM SET";
		for (int i = 0; i < list.size(); i++) {
			try {
				String term = (String) list.elementAt(i);
				if (term != null && term.length() != 0) {
					String uri = term.trim();
					request += " \"" + uri + "\"";
				}
			} catch (ArrayIndexOutOfBoundsException aioob) {
				break;
			}
		}
		return client.interaction(host, port, request);
	}
}
