/*
 * Base client that owns one command object per NRCP command header, all created in the constructor
 * with this client as their transport. Synchronized accessors hand these objects out by looking
 * them up under their header string. The command objects build command lines and call back into
 * interaction, whose full form subclasses must supply; the shorter overloads fill in a null
 * observer or receiver and request both login and logout. The user and password accessors here
 * return empty strings and the setters do nothing, so keeping credentials is left to a subclass.
 */
package itm.nr.nradmin;

import java.util.Hashtable;

/**
 * The NRCP client object
 * Holds one command object per NRCP header, each constructed with this client.
 */
public abstract class NRCPClient {
	/**
	 * Keys are the header strings, and each accessor's cast matches the object the constructor
	 * stores under its key.
	 */
	protected Hashtable apis_ = new Hashtable();
	protected AdminUI adminui;

	public NRCPClient() {
		apis_.put(NRCPAdministration.HEADER, new NRCPAdministration(this));
		apis_.put(NRCPAlternateServers.HEADER, new NRCPAlternateServers(this));
		apis_.put("DATABASE", new NRCPDatabase(this));
		apis_.put("FILE", new NRCPFiles(this));
		apis_.put("FORMAT", new NRCPFormatStyles(this));
		apis_.put("FIELDS", new NRCPField(this));
		apis_.put("HELP", new NRCPHelp(this));
		apis_.put("INVERT", new NRCPInversion(this));
		apis_.put("SCHEDULE", new NRCPSchedule(this));
		apis_.put("SEARCH", new NRCPSearchServiceControl(this));
		apis_.put("SERVER_PROP", new NRCPServerProperties(this));
		apis_.put("STAT", new NRCPStatistics(this));
		apis_.put("STOP_TERM", new NRCPStopTerms(this));
		apis_.put("URL", new NRCPURLList(this));
		apis_.put("USERFIELDS", new NRCPUDFields(this));
	}
	
	public synchronized NRCPAdministration admin() {
		return (NRCPAdministration) apis_.get(NRCPAdministration.HEADER);
	}
	
	public synchronized NRCPAlternateServers altsrv() {
		return (NRCPAlternateServers) apis_.get(NRCPAlternateServers.HEADER);
	}
	
	public synchronized NRCPSearchServiceControl control() {
		return (NRCPSearchServiceControl) apis_.get("SEARCH");
	}
	
	public synchronized NRCPDatabase db() {
		return (NRCPDatabase) apis_.get("DATABASE");
	}
	
	public synchronized NRCPField field() {
		return (NRCPField) apis_.get("FIELDS");
	}

	public synchronized NRCPFiles files() {
		return (NRCPFiles) apis_.get("FILE");
	}
	
	public synchronized NRCPFormatStyles format() {
		return (NRCPFormatStyles) apis_.get("FORMAT");
	}
	
	public String getPasswd() {
		return "";
	}

	// Get the server time; 0 if it can not be read
	synchronized public long getTime() {
		long time = 0;
		// adminui must be set before this is called, since the active host and port come from it.
		NetworkResult nr = schedule().getTime(adminui.getActiveHost(), adminui.getActivePort());
		if (nr.isOK()) {
			String reply = (String) nr.getResult();
			if (reply != null && reply.length() != 0) {
				try {
					// The reply text is read as a decimal long, e.g. a reply of 12345 gives
					// 12345L.
					time = Long.parseLong(reply);
				} catch (NumberFormatException e) {
				}
			}
		}
		return time;
	}

	public String getUser() {
		return "";
	}

	public synchronized NRCPHelp help() {
		return (NRCPHelp) apis_.get("HELP");
	}
	
	public synchronized NRCPInversion index() {
		return (NRCPInversion) apis_.get("INVERT");
	}

	public NetworkResult interaction(String host, int port, String command) {
		// Default for plain commands: no observer or receiver, with login and logout both
		// requested around the command.
		return interaction(host, port, command, null, null, true, true);
	}
	
	public NetworkResult interaction(String host, int port, String command, NetworkObserver observer) {
		return interaction(host, port, command, observer, null, true, true);
	}

	public abstract NetworkResult interaction(
		String host, int port, String command,
		NetworkObserver observer, NetworkReceiver receiver, 
		boolean login, boolean logout);
	
	public NetworkResult interaction(String host, int port, String command, NetworkReceiver receiver) {
		return interaction(host, port, command, null, receiver, true, true);
	}
	
	/**
	 * Lets a caller switch off the login step while still asking for logout.
	 */
	public NetworkResult interaction(String host, int port, String command, boolean login) {
		return interaction(host, port, command, null, null, login, true);
	}

	public synchronized NRCPServerProperties prop() {
		return (NRCPServerProperties) apis_.get("SERVER_PROP");
	}
	
	public synchronized NRCPSchedule schedule() {
		return (NRCPSchedule) apis_.get("SCHEDULE");
	}
	
	public void setPasswd(String p) {
	}
	
	public void setUser(String u) {
	}
	
	public synchronized NRCPStatistics stat() {
		return (NRCPStatistics) apis_.get("STAT");
	}
	
	public synchronized NRCPStopTerms terms() {
		return (NRCPStopTerms) apis_.get("STOP_TERM");
	} 
	
	public synchronized NRCPUDFields udfields() {
		return (NRCPUDFields) apis_.get("USERFIELDS");
	} 
	
	public synchronized NRCPURLList url() {
		return (NRCPURLList) apis_.get("URL");
	}
}
