/*
 * Reads, sets and reloads server properties with SERVER_PROP commands sent through the shared
 * client. get passes the reply to the caller's receiver.
 */
package itm.nr.nradmin;

public class NRCPServerProperties {
	public static final String HEADER = "SERVER_PROP";
	NRCPClient client;

	public NRCPServerProperties(NRCPClient client) {
		super();
		this.client = client;
	}

	public NetworkResult get(String host, int port, String property,
			NetworkReceiver receiver) {
		// The property name is sent unquoted, unlike the key and value in set.
		String request = "SERVER_PROP GET " + property;
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult reload(String host, int port) {
		String request = "SERVER_PROP RELOAD";
		return client.interaction(host, port, request);
	}

	public NetworkResult set(String host, int port, String key, String value) {
		// Key and value are each put in double quotes as given.
		String request = "SERVER_PROP SET \"" + key + "\" \"" + value + "\"";
		return client.interaction(host, port, request);
	}

}
