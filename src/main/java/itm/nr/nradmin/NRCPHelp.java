/*
 * Asks the server for help on a topic with HELP GET, sending the topic unquoted, and stores token
 * 1 of the first reply line as the result. Unlike the other single-value getters, it does not
 * compare token 0 with HELP. When token 1 is missing or empty, the result is cleared.
 */
package itm.nr.nradmin;

public class NRCPHelp {
	public static final String HEADER = "HELP";
	NRCPClient client;

	public NRCPHelp(NRCPClient client) {
		super();
		this.client = client;
	}

	public NetworkResult get(String host, int port, String topic) {
		VectorReceiver receiver = new VectorReceiver();
		String request = "HELP GET " + topic;
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			String payload = receiver.getLineAt(0);
			MadTokenizer tokenizer = new MadTokenizer();
			tokenizer.getArgs(payload);
			String topicText = tokenizer.getToken(1);
			if (topicText == null || topicText.length() == 0)
				result.clearResult();
			else
				result.setResult(topicText);
		}
		return result;
	}
}
