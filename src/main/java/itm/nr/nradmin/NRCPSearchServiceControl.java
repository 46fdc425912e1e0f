package itm.nr.nradmin;

/**
 * The Search Service Control Service is to be used to enable, disable, and get
 * the enabled status of the search service.
 */

public class NRCPSearchServiceControl {
	public static final String HEADER = "SEARCH";
	NRCPClient client;

	public NRCPSearchServiceControl(NRCPClient client) {
		this.client = client;
	}

	/**
	 * Disables the Search Service.
	 * 
	 * @param host -
	 *            search server name
	 * @param port -
	 *            search server port
	 */
	public NetworkResult disable(String host, int port) {
		String request = "SEARCH DISABLE";
		return client.interaction(host, port, request);
	}

	/**
	 * Enables the Search Service.
	 * 
	 * @param host -
	 *            search server name
	 * @param port -
	 *            search server port
	 */
	public NetworkResult enable(String host, int port) {
		String request = "SEARCH ENABLE";
		return client.interaction(host, port, request);
	}

	/**
	 * Indicates whether the Search Service is currently enabled or not.
	 * 
	 * @param host -
	 *            search server name
	 * @param port -
	 *            search server port
	 */
	public NetworkResult isEnabled(String host, int port) {
		VectorReceiver receiver = new VectorReceiver();
		String request = "SEARCH IS_ENABLED";
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			String payload = receiver.getLineAt(0);
			// If the first reply line is missing or has another header, the result is returned as
			// the client gave it, with no Boolean set.
			if (payload != null && payload.startsWith(NRCPSearchServiceControl.HEADER)) {
				try {
					// "SEARCH" is 6 characters, so index 7 is the first character after the
					// separator. "SEARCH T" gives true, and any other character there gives false.
					if (payload.charAt(NRCPSearchServiceControl.HEADER.length() + 1) == 'T') {
						result.setResult(new Boolean(true));
					} else {
						result.setResult(new Boolean(false));
					}
				} catch (IndexOutOfBoundsException aioob) {
					result.clearResult();
				}
			}
		}
		return result;
	}
}
