/*
 * Builds ALT_SERVER commands for the alternate servers of a database and their catalog settings,
 * passing each to the client as one space-separated line. Every method except getDerived uses the
 * short interaction overloads, which request login and logout around the command; getDerived
 * passes its receiver with both turned off.
 */
package itm.nr.nradmin;

public class NRCPAlternateServers {
	public static final String HEADER = "ALT_SERVER";
	NRCPClient client;

	public NRCPAlternateServers(NRCPClient client) {
		this.client = client;
	}

	public NetworkResult delete(String host, int port, String db, String altserver, int type) {
		// type is sent as its decimal text after the alternate server name.
		return client.interaction(host, port, HEADER + " DELETE " + db + " " + altserver + " " + type);
	}

	public NetworkResult deleteCatalog(String host, int port, String db, int type) {
		return client.interaction(host, port, HEADER + " DELETE_CATALOG " + db + " " + type);
	}

	public NetworkResult get(String host, int port, String db, NetworkReceiver receiver) {
		return client.interaction(host, port, HEADER + " GET " + db, receiver);
	}
	
	public NetworkResult getCatalog(String host, int port, NetworkReceiver receiver) {
		return client.interaction(host, port, HEADER + " GET_CATALOG", receiver);
	}

	public NetworkResult getDerived(String host, int port, NetworkReceiver receiver) {
		return client.interaction(host, port, HEADER + " GET_DERIVED", null, receiver, false, false);
	}
	
	public NetworkResult set(String host, int port, String db, String altserver, int type) {
		return client.interaction(host, port, HEADER + " SET " + db + " " + altserver + " " + type);
	}
	
	// The last argument is sent as "T" or "F"
	public NetworkResult setCatalog(
		String host, int port, String db, int default_behaviour, int revisit_cycle, 
		int fail_num_list_len, int disable_on_error, boolean use_all_servers) {
		// Every number is sent as decimal text in parameter order, so the server must read the
		// fields in that same order, ending with the use-all flag.
		String useAll="F";
		if (use_all_servers) {
			useAll="T";
		}
		return client.interaction(host, port, HEADER + " SET_CATALOG " + db + " " + default_behaviour + " " 
			+ revisit_cycle + " " + fail_num_list_len + " " + disable_on_error + " " + useAll);
	}
}
