/*
 * Adds a cgi parameter to the query URL: toString joins QueryUrl's full address with this class's
 * fragment.
 */
package itm.nr.url2;

import java.net.URL;

public class CgiQueryUrl extends QueryUrl {
	private String cgi;

	public CgiQueryUrl(URL url, int page, String query, int port, String cgi) {
		super(url, page, query, port);
		this.cgi = cgi;
	}

	/**
	 * Overrides QueryUrl.buildUrl and returns only the fragment, so cgi "run" in quotes gives
	 * &cgi=%22run%22; the full address comes from toString.
	 */
	public String buildUrl() {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("&cgi=")
			.append(quoteStripped(cgi));
		
		return sBuf.toString();
	}

	public boolean equals(Object o) {
		CgiQueryUrl cgiQueryOther = (CgiQueryUrl)o;
		return super.equals(o) &&
			cgi.equals(cgiQueryOther.cgi);
	}

	public String getPod() {
		return "&pod=%22cgi%22";
	}

	public String toString() {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append(super.buildUrl())
			.append(buildUrl());

		return sBuf.toString();
	}
}
