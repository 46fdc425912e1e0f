package app.resource;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Finds the links of an HTML page while the page is read through it. Each tag's href is handed
 * to onHref, and its src (frames, images) to onSrc, of every listener, with the page's URL and
 * the crawler entry of the page.
 */
public class HtmlParser extends FilterInputStream {

	private URL page;
	private ResourceEntry context;
	private Vector listeners = new Vector();
	// the text of the tag being read, null between tags
	private StringBuffer tag = null;

	public HtmlParser(InputStream in, URL page, UrlCallback callback, ResourceEntry context) {
		super(in);
		this.page = page;
		this.context = context;
		listeners.addElement(callback);
	}

	public synchronized void addListener(UrlCallback cb) {
		listeners.addElement(cb);
	}

	public int read() throws IOException {
		int c = in.read();
		if (c >= 0) {
			scan(c);
		}
		return c;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		for (int i = 0; i < n; i++) {
			scan(b[off + i] & 0xff);
		}
		return n;
	}

	private void scan(int c) {
		if (c == '<') {
			tag = new StringBuffer();
		}
		else if (tag != null) {
			if (c == '>') {
				String text = tag.toString();
				tag = null;
				String link = attribute(text, "href");
				for (int i = 0; link != null && i < listeners.size(); i++) {
					((UrlCallback) listeners.elementAt(i)).onHref(link, page, context);
				}
				link = attribute(text, "src");
				for (int i = 0; link != null && i < listeners.size(); i++) {
					((UrlCallback) listeners.elementAt(i)).onSrc(link, page, context);
				}
			}
			else {
				tag.append((char) c);
			}
		}
	}

	/**
	 * The value of an attribute of a tag's text, quoted or not, or null when the tag has none.
	 */
	private static String attribute(String text, String name) {
		String lower = text.toLowerCase();
		int i = 0;
		while ((i = lower.indexOf(name, i + 1)) > 0) {
			int j = i + name.length();
			while (j < text.length() && Character.isWhitespace(text.charAt(j))) {
				j++;
			}
			if (!Character.isWhitespace(text.charAt(i - 1)) || j >= text.length() || text.charAt(j) != '=') {
				continue;
			}
			j++;
			while (j < text.length() && Character.isWhitespace(text.charAt(j))) {
				j++;
			}
			int end = j;
			if (j < text.length() && (text.charAt(j) == '"' || text.charAt(j) == '\'')) {
				end = text.indexOf(text.charAt(j++), j);
				if (end < 0) {
					end = text.length();
				}
			}
			else {
				while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
					end++;
				}
			}
			return text.substring(j, end).trim();
		}
		return null;
	}
}
