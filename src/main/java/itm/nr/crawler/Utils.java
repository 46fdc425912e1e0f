package itm.nr.crawler;

/**
 * Helpers of the crawler.
 */
public class Utils {

	/**
	 * The prefix that a crawl starting at the given URL stays under: the URL up to and including
	 * its last '/'. "http://h/docs/a.html" and "http://h/docs/" give "http://h/docs/", and
	 * "http://h" gives "http://h/".
	 */
	public static String baseUrlStr(String url) {
		int host = url.indexOf("://");
		if (host >= 0 && url.indexOf('/', host + 3) < 0)
			return url + "/";
		return url.substring(0, url.lastIndexOf('/') + 1);
	}
}
