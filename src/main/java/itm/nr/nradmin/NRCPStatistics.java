/*
 * Fetches server statistics with STAT GET and returns the text of every STAT line, minus the
 * header and separator, as a vector in reply order.
 */
package itm.nr.nradmin;

import java.util.Vector;

public class NRCPStatistics {
	public static final String HEADER = "STAT";
	NRCPClient client;

	public NRCPStatistics(NRCPClient client) {
		this.client = client;
	}

	public NetworkResult get(String host, int port) {
		VectorReceiver receiver = new VectorReceiver();
		Vector infoVector = new Vector();
		String request = "STAT GET";
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			int i = 0;
			String payload = receiver.getLineAt(i);
			while (payload != null) {
				// The length test skips a bare "STAT" line. "STAT hits 5" gives "hits 5", while
				// "STAT " gives an empty text, which is dropped.
				if (payload.startsWith(NRCPStatistics.HEADER)
						&& payload.length() > NRCPStatistics.HEADER.length()) {
					String resultLine = payload
							.substring(NRCPStatistics.HEADER.length() + 1);
					if (resultLine != null && resultLine.length() != 0)
						infoVector.addElement(resultLine);
				}
				i++;
				payload = receiver.getLineAt(i);
			}
			result.setResult(infoVector);
		}
		return result;
	}
}
