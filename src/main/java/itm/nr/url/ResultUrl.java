package itm.nr.url;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>A wrapper around a URL.</p>
 *
 */
public class ResultUrl {

	protected URL url;

	/**
	 * Creates a URL from a string containing the URL spec.
	 * @param spec the url specifier to parse
	 */
	public ResultUrl(String spec) throws MalformedURLException {
		url = new URL(spec);
	}

	/**
	 * Creates a URL from a string containing the URL spec and a port number.
	 * This will replace any port specified in the spec.
	 * @param spec the url specifier to parse
	 * @param port the port number to address on the file host
	 */
	public ResultUrl(String spec, int port) throws MalformedURLException {
		URL temp = new URL(spec);

		url = new URL(temp.getProtocol(), temp.getHost(), port, temp.getFile());
	}

	/**
	 * Creates a URL from a spec resolved against a base URL, so a relative
	 * spec takes the base's protocol, host and directory.
	 * @param spec the url specifier to parse
	 * @param base the url the spec is relative to
	 */
	public ResultUrl(String spec, String base) throws MalformedURLException {
		url = new URL(new URL(base), spec);
	}

	public ResultUrl(URL u) {
		url = u;
	}

	public boolean equals(Object obj) {
		// Delegates to URL.equals, as hashCode delegates to URL.hashCode; both may resolve host
		// names.
		return url.equals(((ResultUrl) obj).url);
	}

	public String getFile() {
		return url.getFile();
	}

	/**
	 * returns ":" followed by the port if the URL names one,
	 * otherwise an empty string
	 */
	public String getPortSuffix() {
		String suffix = "";
		int p = url.getPort();

		if (p != -1)
			suffix = ":" + Integer.toString(p);

		return suffix;
	}

	public String getProtocol() {
		return url.getProtocol();
	}

	public URL getUrl() {
		return (url);
	}

	public int hashCode() {
		return url.hashCode();
	}

	/**
	 * returns the URL as a correctly-formatted string
	 */
	public String toString() {
		return url.toString();
	}
}
