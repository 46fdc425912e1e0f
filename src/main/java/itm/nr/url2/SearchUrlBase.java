/*
 * Holds the text encoding used by the search URL subclasses. quoteStripped removes every double
 * quote and wraps the rest in %22; encodeQuery also trims first and turns each & into +.
 */
package itm.nr.url2;

import itm.nr.url.ResultUrl;

import java.net.URL;

public class SearchUrlBase extends ResultUrl {
	public SearchUrlBase(URL url) {
		super(url);
	}

	private static String quote(String s) {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("%22")
			.append(s)
			.append("%22");

		return sBuf.toString();
	}

	// Prints each step of the query encoding for a sample input.
	public static void main(String[] args) {
		String inputString = "\"alpha\" & \"beta\" & \"theta\" & \"kumquat\"";
		System.out.println(inputString);
		String stripped = stripQuotes(inputString);
		System.out.println(stripped);
		String quoted = quote(stripped);
		System.out.println(quoted);
		String ampersandReplaced = replaceAmpersand(quoted);
		System.out.println(ampersandReplaced);
	}

	private static String replaceAmpersand(String s) {
		return s.replace('&', '+');
	}

	protected static String quoteStripped(String s) {
		return quote(stripQuotes(s));
	}

	/**
	 * Example: "a" & b in quotes becomes a & b, then %22a & b%22, then %22a + b%22; spaces stay
	 * unencoded.
	 */
	protected static String encodeQuery(String query) {
		return replaceAmpersand(quote(stripQuotes(query.trim())));
	}

	/**
	 * Drops every double-quote character anywhere in the string, not only at the ends.
	 */
	private static String stripQuotes(String s) {
		StringBuffer sBuf = new StringBuffer();
		for(int i = 0; i < s.length(); i++) {
			if(s.charAt(i) != '\"') {
				sBuf.append(s.charAt(i));
			}
		}

		return sBuf.toString();
	}

}
