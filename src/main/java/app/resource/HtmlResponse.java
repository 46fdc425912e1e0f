package app.resource;

import java.io.InputStream;
import java.net.URLConnection;

/**
 * The connection of an HTML page that the crawler fetched: its headers are the connection's,
 * and its content is read through the page's HtmlParser, so that reading the page finds its links.
 */
public class HtmlResponse extends URLConnection {

	private URLConnection conn;
	private HtmlParser parser;

	public HtmlResponse(URLConnection conn, HtmlParser parser) {
		super(conn.getURL());
		this.conn = conn;
		this.parser = parser;
		connected = true;
	}

	public void connect() {
	}

	public InputStream getInputStream() {
		return parser;
	}

	public String getHeaderField(String name) {
		return conn.getHeaderField(name);
	}
}
