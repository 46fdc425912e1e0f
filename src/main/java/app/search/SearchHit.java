package app.search;

import itm.nr.index2.Url;
import search.util.DocumentRecord;
import search.util.Settings;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;

public class SearchHit
{
	private Url url;
	private int number;
	private int size;
	private DocumentRecord record;

	public SearchHit(int number_p, Url url_p, int size_p, DocumentRecord record_p)
	{
		number = number_p;
		url = url_p;
		size = size_p;
		record = record_p;
	}

	public String getContent()
	{
		return record.getContent().toString();
	}

	public int getSize()
	{
		return size;
	}

	public int getNumber()
	{
		return number;
	}

	public int getUserFieldCount()
	{
		return record.getUserFieldCount();
	}

	public String getTitle()
	{
		return record.getTitle().toString();
	}

	public String getUserField(int number_p)
	{
		return record.getUserField(number_p).toString();
	}

	public Url getUrl()
	{
		return url;
	}

	public void writeUserFields(PrintWriter writer_p, boolean isXml_p)
	{
		if (record.getUserFieldCount() > 0)
			record.writeUserFieldsHtml(writer_p, isXml_p);
	}

	// replaces a leading domainOld_p of the URL string with domainNew_p
	public void rebaseUrl(String domainOld_p, String domainNew_p) throws MalformedURLException
	{
		String url = toString();
		boolean matched = domainOld_p.length() > 0 && url.startsWith(domainOld_p);
		if (matched)
			url = domainNew_p + url.substring(domainOld_p.length());
		// The Url is rebuilt whenever a URL context is set, even with no prefix match; without a
		// context it is replaced only after a match.
		if (Settings.isUrlContextSet())
			this.url = new Url(url, Settings.getUrlContext());
		else if (matched)
			this.url = new Url(url);
	}

	public void dump(PrintStream writer_p, boolean asXml_p)
	{
		writer_p.println("URL " + getNumber() + "  " + getUrl() + "  " + getSize());
		record.dump(writer_p, asXml_p);
	}

	public void setContent(String content_p)
	{
		record.setContent(content_p);
	}

	public void setTitle(String title_p)
	{
		record.setTitle(title_p);
	}

	public void setUrl(Url url_p)
	{
		url = url_p;
	}

	public void setUrl(String url_p) throws MalformedURLException
	{
		url = new Url(url_p);
	}

	public void printSummary(PrintStream stream_p)
	{
		stream_p.println(getUrl());
		stream_p.println(getNumber());
		stream_p.println("SIZE:" + getSize());
		// A blank or all-whitespace title prints as "Untitled", and blank contents print as "...".
		if (getTitle().trim().length() == 0)
			stream_p.println("TITLE:Untitled");
		else
			stream_p.println("TITLE:" + getTitle());

		if (getContent().trim().length() == 0)
			stream_p.println("CONTENTS:...");
		else
			stream_p.println("CONTENTS:" + getContent());
	}

	// ensures that URL string has proper scheme prefix

	public String toString()
	{
		String result = url.toString();
		String protocol = url.getProtocol();
		String protocolPrefixFormat = protocol + "://";
		if (result.startsWith(protocolPrefixFormat))
			return result;
		int firstIdx = protocol.length() + 1, lastIdx = result.length();
		return protocol + "://" + result.substring(firstIdx, lastIdx);
	}
}
