/*
 * Holds one search hit: its rank position, URL, size and field record, plus the positions where
 * terms matched. The URL can be rewritten by swapping a prefix. The hit can be printed as protocol
 * lines, as a plain summary or as user-field HTML.
 */
package app.search;

import itm.nr.url.ResultUrl;
import search.util.AppSettings;
import search.util.FieldRecord;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Vector;

public class PageHit {

	private ResultUrl url;
	private int position;
	private int size;
	private FieldRecord result;
	/**
	 * Term hit positions in insertion order; duplicates are kept.
	 */
	private Vector hits;

	public PageHit(int pos, ResultUrl url, int size,
		FieldRecord result) {

		hits = new Vector();
		this.position = pos;
		this.url = url;
		this.size = size;
		this.result = result;
	}

	public void addHit(int pos) {
		hits.add(new Integer(pos));
	}

	public String getTitle() {
		return result.getTitle().toString();
	}

	public int getUserFieldCount() {
		return result.getUserFieldCount();
	}

	// Returns the description (or summary)
	public String getContents() {
		return result.getContent().toString();
	}

	public int getSize() {
		return size;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Returns null rather than an empty array when no hit was added.
	 */
	public int[] getHits() {
		if (hits.size() == 0) {
			return null;
		}
		int[] ret = new int[hits.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = ((Integer) hits.elementAt(i)).intValue();
		}
		return ret;
	}

	public String getUserField(int i) {
		return result.getUserField(i).toString();
	}

	public ResultUrl getUrl() {
		return url;
	}

	public void writeTo(PrintWriter out, boolean sendDate) {
		if (result.getUserFieldCount() > 0) {
			result.writeUserFieldsHtml(out, sendDate);
		}
	}

	/**
	 * Works on the normalized text from toString, and an empty oldPrefix never matches. With
	 * rewriting enabled the URL is always rebuilt against the base path; otherwise it is rebuilt
	 * only when the prefix was replaced.
	 */
	public void replacePrefix(String oldPrefix, String newPrefix)
		throws MalformedURLException {
		String thisString = toString();
		boolean needPrefix = false;
		if (oldPrefix.length() > 0) {
			if (thisString.startsWith(oldPrefix)) {
				needPrefix = true;
			}
		}

		if (needPrefix) {
			thisString = newPrefix +
				thisString.substring(oldPrefix.length());
		}

		if (AppSettings.isRewriteEnabled()) {
			url = new ResultUrl(thisString, AppSettings.getBasePath());
		} else {
			if (needPrefix) {
				url = new ResultUrl(thisString);
			}
		}
	}

	/**
	 * Fields on the URL line are separated by two spaces, not one as in writeUrl.
	 */
	public void writeToStream(PrintStream ps, boolean header) {
		ps.println("URL " + getPosition() + "  " + getUrl() +
			"  " + getSize());
		result.dump(ps, header);
	}

	public void setTitle(String title) {
		this.result.setTitle(title);
	}

	public void setContents(String contents) {
		this.result.setContent(contents);
	}

	public void setUrl(ResultUrl resultURL) {
		url = resultURL;
	}

	public void setUrlFromString(String url) throws MalformedURLException {
		this.url = new ResultUrl(url);
	}

	public void printSummary(PrintStream ps) {
		ps.println(getUrl());
		ps.println(getPosition());
		ps.println("SIZE:" + getSize());
		// Blank titles and contents get placeholder text, so the TITLE and CONTENTS lines are
		// always printed.
		if (getTitle().trim().length() == 0) {
			ps.println("TITLE:Untitled");
		} else {
			ps.println("TITLE:" + getTitle());
		}

		if (getContents().trim().length() == 0) {
			ps.println("CONTENTS:...");
		} else {
			ps.println("CONTENTS:" + getContents());
		}
	}

	public String toString() {
		String str = url.toString();
		String protocol = url.getProtocol();
		if (str.startsWith(protocol + "://")) {
			return str;
		} else {
			// Squash off the first thing that is between ://
			int start = protocol.length() + 1;
			int end = str.length();
			str = str.substring(start, end);
			return protocol + "://" + str;
		}

	}

}
