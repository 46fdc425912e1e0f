package itm.nr.url2;

import java.net.URL;

public class AltQueryUrl extends SearchUrlBase {
	private int port;
	private int page;	
	private String query;

	public AltQueryUrl(URL url, int page, String query, int port) {
		super(url);
		this.port = port;
		// Any page below 1, such as 0 or -3, is stored as 1.
		this.page = page > 0 ? page : 1;
		this.query = query;
	}

	public String buildUrl() {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append(url.getProtocol())
			.append(":")
			.append('/')
			.append('/')
			.append(url.getHost())
			.append(":")
			.append(port)
			.append(url.getFile())
			.append("?page=")
			.append(page)
			.append("&query=")
			.append(encodeQuery(query));

		return sBuf.toString();
	}

	public boolean equals(Object o) {
		AltQueryUrl queryOther = (AltQueryUrl)o;
		return super.equals(o) &&
			port == queryOther.port &&
			page == queryOther.page &&
			query.equals(queryOther.query);
	}

	public String getPod() {
		return "&pod=%22bs%22";
	}

	public String toString() {

		return buildUrl();
	}
}
