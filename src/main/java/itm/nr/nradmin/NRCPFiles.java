/*
 * Builds FILE commands for file mappings and extensions and sends them through the shared client.
 * get, getDefaultExtension, getExtension and list pass the raw reply to the caller's receiver;
 * getParser returns the reply lines themselves. Pattern, key and value text go through
 * ByteCruncher.URLEncode before sending. File, extension and mapping names are put in double
 * quotes, except in setExtension, which quotes only the command line, and validate, which sends
 * the key as is.
 */
package itm.nr.nradmin;

public class NRCPFiles {
	public static final String HEADER = "FILE";
	NRCPClient client;

	public NRCPFiles(NRCPClient client) {
		this.client = client;
	}

	public NetworkResult close(String host, int port) {
		// Sends SAVE_MAP, the counterpart of open's NEW_MAP; closeExtension does the same for
		// openExtension's NEW_EXT.
		return client.interaction(host, port, "FILE SAVE_MAP");
	}

	public NetworkResult closeExtension(String host, int port) {
		return client.interaction(host, port, "FILE SAVE_EXT");
	}

	public NetworkResult get(String host, int port, String file,
			NetworkReceiver receiver) {
		String request = "FILE GET_MAP " + '\"' + file + '\"';
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult getDefaultExtension(String host, int port,
			NetworkReceiver receiver) {
		String request = "FILE GET_DEFAULT_EXT";
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult getExtension(String host, int port, String extension,
			NetworkReceiver receiver) {
		String request = "FILE GET_EXT " + '\"' + extension + '\"';
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult getParser(String host, int port) {
		VectorReceiver receiver = new VectorReceiver();
		String request = "FILE GET_PARSERS";
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			// The result holds the receiver's own lines collection, so every reply line reaches
			// the caller unparsed.
			result.setResult(receiver.lines);
		}
		return result;
	}

	public NetworkResult list(String host, int port, String database,
			String pattern, NetworkReceiver receiver) {
		/* URLEncode string */
		String uriPattern = ByteCruncher.URLEncode(pattern);
		// The database goes in quotes, and the encoded pattern follows one space later without
		// quotes.
		String request = "FILE LIST " + '\"' + database + "\" " + uriPattern;
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult open(String host, int port, String filemappings) {
		String request = "FILE NEW_MAP " + '\"' + filemappings + '\"';
		return client.interaction(host, port, request);
	}

	public NetworkResult openExtension(String host, int port, String extension) {
		String request = "FILE NEW_EXT " + '\"' + extension + '\"';
		return client.interaction(host, port, request);
	}

	public NetworkResult set(String host, int port, String key, String value) {
		/* URLEncode String */
		String uriKey = ByteCruncher.URLEncode(key);
		String uriValue = ByteCruncher.URLEncode(value);
		// Key and value are each encoded and then joined by a single space, without quotes.
		String request = "FILE SET_MAP " + uriKey + ' ' + uriValue;
		return client.interaction(host, port, request);
	}

	public NetworkResult setExtension(String host, int port, String extension,
			String commandLine) {
		// The extension is sent unquoted and unencoded, and only the command line is wrapped in
		// quotes.
		String request = "FILE SET_EXT " + extension + " " + '\"' + commandLine
				+ '\"';
		return client.interaction(host, port, request);
	}

	public NetworkResult validate(String host, int port, String key) {
		// The key is sent after one space with no quoting or encoding.
		String request = "FILE VALIDATE " + key;
		return client.interaction(host, port, request);
	}

}
