/*
 * Renders a search address that carries the path and the page number as path segments rather than
 * as query parameters.
 */
package itm.nr.url2;

import java.net.URL;

public class PathUrl extends SearchUrlBase {
	private int page;
	private String path;
	
	public PathUrl(URL url, int page, String path) {
		super(url);
		this.page = page > 0 ? page : 1;
		this.path = path;
	}
	
	public boolean equals(Object o) {
		PathUrl pathOther = (PathUrl)o;
		return super.equals(o) &&
			page == pathOther.page &&
			path.equals(pathOther.path);
	}

	public String toString() {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append(url.getProtocol())
			.append("://")
			.append(url.getHost())
			.append(getPortSuffix())
			.append("/")
			.append(path)
			.append("/@")
			.append(page)
			.append(url.getFile());

		return sBuf.toString();
	}
}
