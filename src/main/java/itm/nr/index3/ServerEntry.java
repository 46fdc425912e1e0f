/*
 * A mutable record for one alternate server, shared by the collector that parses server replies
 * and by the store that reads and writes the catalog.
 */
package itm.nr.index3;

/**
 * An alternate server entry: host, port, weight, priority, timeout,
 * enabled flag and an optional comment.
 */
public class ServerEntry implements Cloneable {
	public String
		host,
		comment;	/* optional */
	public int
		port,
		weight,
		priority,
		timeout;
	public boolean
		enabled;

	public ServerEntry() { }

	public ServerEntry(String host, int port, int weight, int priority, int timeout, boolean enabled) {
		this.host = host;
		this.port = port;
		this.weight   = weight;
		this.priority = priority;
		this.timeout  = timeout;
		this.enabled  = enabled;
		this.comment  = null;
	}

	/**
	 * Copies every field by reference, so the copy and the original share the host and comment
	 * strings.
	 */
	public synchronized Object clone() {
		try {
			ServerEntry copy = (ServerEntry)super.clone();
			copy.host = host;
			copy.port = port;
			copy.weight = weight;
			copy.priority = priority;
			copy.timeout = timeout;
			copy.enabled = enabled;
			copy.comment = comment;
			return copy;
		} catch (CloneNotSupportedException e ) { return null; }
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Space-separated fields in constructor order, for example "a 80 1 2 30 T". A non-null comment
	 * is added at the end.
	 */
	public String toString() { 
		String enabledFlag = enabled?"T":"F";
		if (comment != null)
	 		return new StringBuffer(String.valueOf(host)).append(" ").append(String.valueOf(port)).append(" ").append(String.valueOf(weight)).append(" ").append(String.valueOf(priority)).append(" ").append(String.valueOf(timeout)).append(" ").append(enabledFlag).append(" ").append(comment).toString();
		else
	 		return new StringBuffer(String.valueOf(host)).append(" ").append(String.valueOf(port)).append(" ").append(String.valueOf(weight)).append(" ").append(String.valueOf(priority)).append(" ").append(String.valueOf(timeout)).append(" ").append(enabledFlag).toString();
	}
}
