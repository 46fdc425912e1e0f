/*
 * Sends USERFIELDS commands for user-defined fields through the shared client. get passes the
 * reply to the caller's receiver, and the other methods send plain requests.
 */
package itm.nr.nradmin;

public class NRCPUDFields {
	public static final String HEADER = "USERFIELDS";
	NRCPClient client;

	public NRCPUDFields(NRCPClient client) {
		this.client = client;
	}

	public NetworkResult close(String host, int port) {
		String request = "USERFIELDS SAVE";
		return client.interaction(host, port, request);
	}

	public NetworkResult get(String host, int port, String field, String value,
			NetworkReceiver receiver) {
		// Only the field is quoted; the value follows one space later exactly as given.
		String request = "USERFIELDS GET \"" + field + "\"" + " " + value;
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult open(String host, int port, String field, String userFields) {
		// The field is quoted, and the userFields text is appended raw.
		String request = "USERFIELDS NEW \"" + field + "\"" + " " + userFields;
		return client.interaction(host, port, request);
	}

	public NetworkResult set(String host, int port, String field, String value, String userFields) {
		// Field, value and userFields are all unquoted and separated by single spaces, so each
		// must be one word.
		String request = "USERFIELDS SET " + field + " " + value + " " + userFields;
		return client.interaction(host, port, request);
	}
}
