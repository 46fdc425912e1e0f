/*
 * Sends SCHEDULE commands through the shared client. delete and set send their argument raw, get
 * passes the reply to the caller's receiver, and getTime returns token 1 of the first reply line
 * when token 0 is SCHEDULE.
 */
package itm.nr.nradmin;

public class NRCPSchedule {
	public static final String HEADER = "SCHEDULE";
	NRCPClient client;

	public NRCPSchedule(NRCPClient client) {
		this.client = client;
	}

	public NetworkResult delete(String host, int port, String schedDatabase) {
		// The schedule name is sent without quotes, so any spaces in it reach the server as
		// separate words.
		String request = "SCHEDULE DELETE " + schedDatabase;
		return client.interaction(host, port, request);
	}

	public NetworkResult get(String host, int port, NetworkReceiver receiver) {
		String request = "SCHEDULE GET";
		return client.interaction(host, port, request, receiver);
	}

	public NetworkResult getTime(String host, int port) {
		VectorReceiver receiver = new VectorReceiver();
		String request = "SCHEDULE GET_TIME";
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			String payload = receiver.getLineAt(0);
			MadTokenizer tokenizer = new MadTokenizer();
			tokenizer.getArgs(payload);
			String head = tokenizer.getToken(0);

			// If the first token is missing or is not SCHEDULE, the result is returned without a
			// value.
			if (head != null && head.equals(NRCPSchedule.HEADER)) {
				result.setResult(tokenizer.getToken(1));
			}
		}
		return result;
	}

	public NetworkResult set(String host, int port, String sched) {
		// The schedule text is appended unchanged, so the caller supplies it already in request
		// form.
		String request = "SCHEDULE SET " + sched;
		return client.interaction(host, port, request);
	}
}
