/*
 * Sends FIELDS commands for a named field set through the shared client. open, set and close send
 * plain requests, and close sends SAVE followed by the caller's flag without quotes. get passes
 * the raw reply to the caller's receiver. getState reads the first reply line and gives a Boolean
 * that is true only when the text after the header and one separator is exactly T.
 */
package itm.nr.nradmin;

public class NRCPField {
	public static final String HEADER = "FIELDS";
	NRCPClient client;

	public NRCPField(NRCPClient client) {
		this.client = client;
	}

	public NetworkResult close(String host, int port, String save) {
		String request = "FIELDS" + " SAVE " + save;
		return client.interaction(host, port, request);
	}

	public NetworkResult get(String host, int port, String fields,
			NetworkReceiver receiver) {
		String request = "FIELDS GET \"" + fields + "\"";
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult getState(String host, int port, String fields) {
		VectorReceiver receiver = new VectorReceiver();
		String request = "FIELDS GET_STATE \"" + fields + "\"";
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			String payload = receiver.getLineAt(0);
			if (payload != null && payload.startsWith(NRCPField.HEADER)) {
				String status = null;
				// A line that is exactly FIELDS leaves status null, so no Boolean is set.
				if (payload.length() > NRCPField.HEADER.length()) {
					status = payload.substring(NRCPField.HEADER.length() + 1);
				}
				if (status != null) {
					// "FIELDS T" gives true; "FIELDS F", "FIELDS t" and "FIELDS " give false.
					result.setResult(new Boolean(status.equals("T")));
					return result;
				}
			}
			// A successful reply without a usable first line is replaced by a fresh NetworkResult
			// rather than returned as the client built it.
			result = new NetworkResult();
		}
		return result;
	}

	public NetworkResult open(String host, int port, String fields) {
		String request = "FIELDS NEW" + " \"" + fields + "\"";
		return client.interaction(host, port, request);
	}

	public NetworkResult set(String host, int port, String fields) {
		String request = "FIELDS SET" + " \"" + fields + "\"";
		return client.interaction(host, port, request);
	}

}
