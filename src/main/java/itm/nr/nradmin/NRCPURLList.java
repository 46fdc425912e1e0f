/*
 * Edits URL lists through URL commands sent by the shared client. get passes the reply to the
 * caller's receiver, and open, set and close send plain requests.
 */
package itm.nr.nradmin;

public class NRCPURLList {
	public static final String HEADER = "URL";
	NRCPClient client;

	public NRCPURLList(NRCPClient client) {
		this.client = client;
	}

	public NetworkResult close(String host, int port) {
		String request = "URL SAVE";
		return client.interaction(host, port, request);
	}

	public NetworkResult get(String host, int port, String field,
			NetworkReceiver receiver) {
		// The field is put in double quotes.
		String request = "URL GET " + '"' + field + '"';
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult open(String host, int port, String field) {
		String request = "URL NEW " + '"' + field + '"';
		return client.interaction(host, port, request);
	}

	public NetworkResult set(String host, int port, String num, String format,
			String field, String url, String name, String description) {
		// Only format is URL-encoded. The other six values are joined by single spaces without
		// quotes, so a space inside name or description is sent unchanged.
		String request = "URL SET " + num + " " + ByteCruncher.URLEncode(format) + " " + field + " " + url
				+ " " + name + " " + description;
		return client.interaction(host, port, request);
	}
}
