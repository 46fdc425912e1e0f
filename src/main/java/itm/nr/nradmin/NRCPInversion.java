/*
 * Controls index building through INVERT commands sent by the shared client. start and update
 * encode their boolean options as T or F words. status collects the reply lines into a vector, and
 * stop sends a bare command.
 */
package itm.nr.nradmin;

import java.util.Vector;

public class NRCPInversion {
	public static final String HEADER = "INVERT";
	NRCPClient client;

	public NRCPInversion(NRCPClient client) {
		super();
		this.client = client;
	}

	public NetworkResult start(String host, int port, boolean ignoreCase,
			int level, String database, boolean displayResults) {
		String ic = "F";
		if (ignoreCase)
			ic = "T";
		String dr = "F";
		if (displayResults)
			dr = "T";
		// Argument order is case flag, level, quoted database, display flag. start(h, p, true, 2,
		// "db", false) sends INVERT START T 2 "db" F.
		String request = "INVERT START " + ic + " " + level + " \"" + database
				+ "\" " + dr;
		return client.interaction(host, port, request);
	}

	public NetworkResult status(String host, int port) {
		VectorReceiver receiver = new VectorReceiver();
		String request = "INVERT GET_STATUS";
		NetworkResult result = client.interaction(host, port, request, receiver);
		if (result.isOK()) {
			Vector status = new Vector();
			int i = 0;
			String payload = receiver.getLineAt(i);
			// Stops at the first null or empty line, so lines after a blank one are not collected.
			// Kept lines are stored as received, without stripping anything.
			while (payload != null && payload.length() != 0) {
				status.addElement(payload);
				i++;
				payload = receiver.getLineAt(i);
			}
			result.setResult(status);
		}
		return result;
	}

	public NetworkResult stop(String host, int port) {
		String request = "INVERT STOP";
		return client.interaction(host, port, request);
	}

	public NetworkResult update(String host, int port, boolean ignoreCase,
			String database) {
		String ic = "F";
		if (ignoreCase)
			ic = "T";
		// Sends only the case flag and the quoted database, with no level.
		String request = "INVERT UPDATE " + ic + " \"" + database + "\"";
		return client.interaction(host, port, request);
	}

}
