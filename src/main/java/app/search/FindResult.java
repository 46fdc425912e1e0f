/*
 * Holds one list of ranked result entries and fills it in one of several ways. It can parse a text
 * reply: SERVER, FREQ, HITS and HTTP header lines, then URL, CONTENT and TITLE lines up to END. It
 * can also add documents from a local search, or append or merge other results. A single cursor,
 * reset by prepare, drives nextResult, so every walk over the list (compare, dump, save, rebase,
 * total) starts with prepare and shares that position. hitCount and totalCount travel beside the
 * entries, while the base class tracks count through addCount.
 */
package app.search;

import app.document.AdminListener;
import app.document.Document;
import itm.nr.index2.DocumentUrl;
import itm.nr.index2.Url;
import search.util.DelayedCallback;
import search.util.DocumentRecord;
import search.util.Log;
import search.util.Settings;
import itm.nr.url2.CgiQueryUrl;
import itm.nr.url2.PathUrl;
import itm.nr.url2.QueryUrl;
import itm.nr.url2.SearchUrlBase;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class FindResult extends SearchBase implements
		AdminListener
{
	protected Vector results;
	private int hitCount = 0;
	private int totalCount = 0;
	private int cursor = 0;
	protected AbstractSearcher searcher;
	private String httpStatus = "";

	public FindResult(DataInput input)
		throws IOException
	{
		initResults();

		// Starts empty so the header loop runs at least once.
		String line = "";

		try
		{

			// --- read header
			while (!line.startsWith("URL") && !line.equals("END"))
			{
				// Header lines with other prefixes are skipped. The loop stops at the first URL
				// line, which the result loop then handles, or at END.
				line = input.readLine();
				// A null read returns with whatever header fields were parsed and no entries.
				if (line == null)
					return;

				if (line.startsWith("SERVER"))
				{
					parseKind(line);
					continue;
				}

				if (line.startsWith("FREQ"))
				{
					parseCount(line);
					continue;
				}

				if (line.startsWith("HITS"))
				{
					parseHits(line);
					continue;
				}

				if (line.startsWith("HTTP/"))
				{
					// Takes characters 9 to 11, the three-digit code in a line such as "HTTP/1.0
					// 200 OK". A line shorter than 12 characters throws
					// StringIndexOutOfBoundsException.
					httpStatus = line.substring(9, 12);
					continue;
				}

			}

			// --- read search results
			while (true)
			{
				// The first pass sees the line that ended the header loop.
				if (line.equals("END"))
				{
					return;
				}

				if (line.startsWith("URL"))
				{
					// A bad URL line stops parsing and keeps the entries read so far.
					if (!parseUrl(line))
						return;
				}
				else if (line.startsWith("CONTENT"))
				{
					// CONTENT and TITLE lines apply to the most recently added entry.
					parseContent(line);
				}
				else if (line.startsWith("TITLE"))
				{
					parseTitle(line);
				}

				line = input.readLine();
				if (line == null)
				{
					return;
				}
			}
		}
		catch (EOFException eofExc)
		{
			eofExc.printStackTrace();
			// A truncated reply marks the result done. The log lines appear only when the header
			// reported status 200.
			done = true;
			if (httpStatus.equals("200"))
			{
				Log.log("FINDResult", new StringBuffer("  HTTP Response Status ").append(
					httpStatus).toString(), 1);
				Log.log("          ", " unexpected End of File reached", 1);
			}
		}
	}

	public FindResult(DataInput input, AbstractSearcher searcher)
		throws IOException
	{
		this(input);
		this.searcher = searcher;
	}

	public FindResult(DataInput input, AbstractSearcher searcher, String rskName,
			int rskPort)
		throws IOException
	{
		this(input);
		this.searcher = searcher;
		// An empty httpStatus, left when no HTTP/ line was read, also counts as not 200. Such
		// replies are marked done and logged with host and port.
		if (!httpStatus.equals("200"))
		{
			done = true;
			Log.log("FINDResult", new StringBuffer(" ").append(rskName).append(":").append(
				rskPort).append(" HTTP Response Status ").append(httpStatus).toString(), 1);
		}

	}

	public FindResult(String name, String serverKind)
	{
		super(name, serverKind);
		initResults();
	}

	private void parseContent(String content)
	{
		// With returnDelims true, the first two tokens are the keyword and one space. Switching
		// delimiters to CR/LF then returns the rest of the line, spaces included, so "CONTENT a b"
		// yields "a b". A bare keyword falls into the catch and stores an empty string.
		StringTokenizer tokenizer = new StringTokenizer(content, " ", true);

		try
		{
			tokenizer.nextToken();
			tokenizer.nextToken();

			String contents = tokenizer.nextToken("\n\r");
			((ResultPageWriter)results.lastElement()).setTitle(contents);
		}
		catch (NoSuchElementException e)
		{
			((ResultPageWriter)results.lastElement()).setTitle("");
		}
	}

	private void parseHits(String hits)
	{
		// Expects "HITS <hits> <total>"; for example, "HITS 12 340" sets 12 and 340. Missing or
		// non-numeric fields throw out of the constructor.
		StringTokenizer tokenizer = new StringTokenizer(hits);

		tokenizer.nextToken();
		hitCount = Integer.parseInt(tokenizer.nextToken());
		totalCount = Integer.parseInt(tokenizer.nextToken());
	}

	/**
	 * The first argument becomes the entry's position, which merge and totalPositions read.
	 * addCount is fed only while the base class's hasCount is false.
	 */
	protected void addUrl(int weight, URL url, int size)
		throws MalformedURLException
	{
		Url d1 = new Url(url);
		ResultPageWriter u1 = new ResultPageWriter(weight, d1, size,
			new DocumentRecord());

		results.addElement(u1);
		if (!hasCount)
			addCount(weight);
		return;
	}

	private void parseTitle(String title)
	{
		StringTokenizer tokenizer = new StringTokenizer(title, " ", true);

		try
		{
			tokenizer.nextToken();
			tokenizer.nextToken();

			String contents = tokenizer.nextToken("\n\r");
			((ResultPageWriter)results.lastElement()).setContents(contents);
		}
		catch (NoSuchElementException e)
		{
			((ResultPageWriter)results.lastElement()).setContents("");
		}
	}

	public void addDocument(int weight, Document doc)
		throws MalformedURLException
	{
		URL url = doc.getUrl();
		int port = doc.getPort();
		Url d1 = new Url(url);
		String urlFile = d1.getUrl().getFile().toLowerCase();
		// Type 7 documents get a DocumentUrl built from their loaded content. For other .dp files
		// the configured search type picks the URL class, and an unlisted type string keeps the
		// plain Url.
		if (doc.getType() == 7)
		{
			doc.loadContent();
			d1 = new DocumentUrl(url, doc);
		}
		else if (urlFile.endsWith(".dp"))
		{
			String searchType = Settings.getSearchType();
			if (searchType.equals("None"))
				d1 = new SearchUrlBase(url);
			else if (searchType.equals("CGI"))
				d1 = new PathUrl(url, port, Settings.getCgiUrl());
			else if (searchType.equals("Java Viewer & CGI"))
				d1 = new CgiQueryUrl(url, port, searcher.getQuery(),
					Settings.getByteServer(), Settings.getCgiUrl());
			else if (searchType.equals("Java Viewer & Byte Server"))
				d1 = new QueryUrl(url, port, searcher.getQuery(),
					Settings.getByteServer());
		}
		// Replaces the URL chosen above with one carrying the search terms joined by '+'. Each
		// token loses its first and last characters, and for FUZZY on a partial server one more
		// leading character. For example, the query "\"foo\" & \"bar\"" gives "?foo+bar". A token
		// shorter than two characters, or no tokens at all, throws
		// StringIndexOutOfBoundsException.
		if (Settings.isHighlightTerms() && url.toString().indexOf(".htm") > 0)
		{
			String term = "";
			StringTokenizer st = null;
			if (searcher.getCommand().equals("FUZZY"))
				st = new StringTokenizer(searcher.getProcessedQuery(), " \t\n\r~!&|^()");
			else
				st = new StringTokenizer(searcher.getQuery(), " \t\n\r~!&|^()");

			while (st.hasMoreTokens())
			{
				String nt = st.nextToken();

				nt = nt.substring(1, nt.length() - 1);
				try
				{
					// If getServer throws, the extra leading character is kept.
					if (searcher.getServer().isPartial()
							&& searcher.getCommand().equals("FUZZY"))
					{
						nt = nt.substring(1);
					}
				}
				catch (IOException io)
				{
				}
				term = new StringBuffer(String.valueOf(term)).append(nt).append('+').toString();
			}
			term = term.substring(0, term.length() - 1);
			d1 = new Url(new StringBuffer(String.valueOf(url.toString())).append("?").append(
				term).toString());
		}
		ResultPageWriter u1 = new ResultPageWriter(weight, d1, doc.getWeight(),
			doc.getDescriptor());
		results.addElement(u1);
		if (!hasCount)
			addCount(weight);
		return;
	}

	/**
	 * Expects "URL <n> <url> <m>". The first number goes to addUrl as its first argument and the
	 * last as its third. A missing field, bad number or malformed URL returns false, which ends
	 * the constructor's parsing.
	 */
	private boolean parseUrl(String line)
	{
		StringTokenizer tokenizer = new StringTokenizer(line);
		int size = 0;
		int weight = 0;
		String url = "";

		try
		{
			tokenizer.nextToken();
			size = Integer.parseInt(tokenizer.nextToken());
			url = tokenizer.nextToken();
			weight = Integer.parseInt(tokenizer.nextToken());
		}
		catch (NoSuchElementException e)
		{
			return false;
		}
		catch (NumberFormatException e2)
		{
			return false;
		}

		try
		{
			addUrl(size, new URL(url), weight);
		}
		catch (MalformedURLException e)
		{
			return false;
		}

		return true;
	}

	private void initResults()
	{
		this.results = new Vector();
	}

	/**
	 * Compares the counters, name and list size first. It then walks both lists in step, checking
	 * position, URL, size, search form and title of each pair. Both cursors are reset first and
	 * are left where the walk stopped.
	 */
	public boolean sameAs(FindResult searchResult)
	{
		if (count != searchResult.getCount())
			return false;

		if (hitCount != searchResult.getHitCount())
			return false;

		if (totalCount != searchResult.getTotalCount())
			return false;

		if (!name.equals(searchResult.getName2()))
			return false;

		if (getResultCount() != searchResult.getResultCount())
			return false;

		prepare();
		searchResult.prepare();
		while (true)
		{
			ResultPageWriter u2 = nextResult();
			if (u2 == null)
			{
				ResultPageWriter u3 = searchResult.nextResult();
				if (u3 != null)
					return false;
				else
					return true;
			}

			ResultPageWriter u1 = searchResult.nextResult();
			if (u1 == null)
				return false;

			if (u2.getPosition() != u1.getPosition())
				return false;

			if (!u2.getUrl().equals(u1.getUrl()))
				return false;

			if (u2.getSize() != u1.getSize())
				return false;

			if (!u2.buildSearchForm().equals(u1.buildSearchForm()))
				return false;

			if (!u2.getTitle().equals(u1.getTitle()))
				return false;
		}
	}

	protected void search(AbstractSearcher searcher, PartitionedSearcher searchHandle)
		throws IOException, DelayedCallback
	{
		this.searcher = searcher;
		setName(searcher.getQuery());
		searchHandle.searchSingle(searcher, this);

		return;
	}

	public int getHitCount()
	{
		return hitCount;
	}

	public ResultPageWriter nextResult()
	{
		try
		{
			// Past the end, elementAt throws, the cursor stays put and null ends the caller's
			// walk.
			ResultPageWriter u1 = (ResultPageWriter)results.elementAt(cursor);
			cursor++;
			return u1;
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			return null;
		}
	}

	public ResultPageWriter getResult(int position)
	{
		try
		{
			// Positions here are 1-based: getResult(1) is the first entry, and 0 or any index
			// beyond the size gives null.
			return (ResultPageWriter)results.elementAt(position - 1);
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			return null;
		}
	}

	/**
	 * Sums the position of every entry; for example, positions 5, 3 and 2 total 10.
	 */
	public int totalPositions()
	{
		int total = 0;

		prepare();
		for (int i = 0; i < getResultCount(); i++)
		{
			ResultPageWriter result = nextResult();
			if (result == null)
				break;

			total += result.getPosition();
		}

		return total;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public int getResultCount()
	{
		return results.size();
	}

	/**
	 * Copies the other list's entries, feeding each position to addCount. It then overwrites this
	 * result's hitCount and totalCount with the other's.
	 */
	public void appendAll(FindResult searchResult)
	{
		searchResult.prepare();
		ResultPageWriter result;
		while ((result = searchResult.nextResult()) != null)
		{
			results.addElement(result);
			addCount(result.getPosition());
		}

		hitCount = searchResult.getHitCount();
		totalCount = searchResult.getTotalCount();
	}

	/**
	 * Merges two lists, each expected in descending position order, into this one with larger
	 * positions first. On a tie the first list's entry goes first, so 9,4 and 7,4 give 9,7,4,4
	 * with the first 4 from searchResult1. Returns false and adds nothing when either list is
	 * empty. hitCount comes from the first list, and totalCount is the sum of both.
	 */
	public boolean merge(FindResult searchResult1, FindResult searchResult2)
	{
		searchResult1.prepare();
		searchResult2.prepare();

		if (searchResult1.getResultCount() == 0
				|| searchResult2.getResultCount() == 0)
			return false;

		ResultPageWriter result1 = searchResult1.nextResult();
		ResultPageWriter result2 = searchResult2.nextResult();

		int position1 = result1.getPosition();
		int position2 = result2.getPosition();

		mergeLoop:
		while (true)
		{
			while (position1 >= position2)
			{
				results.addElement(result1);
				addCount(position1);

				result1 = searchResult1.nextResult();
				if (result1 == null)
				{
					// The other list's current entry was already taken from its cursor, so it is
					// added before that list's remaining entries.
					results.addElement(result2);
					addCount(position2);

					ResultPageWriter result;
					while ((result = searchResult2.nextResult()) != null)
					{
						results.addElement(result);
						addCount(result.getPosition());
					}

					break mergeLoop;
				}

				position1 = result1.getPosition();
			}

			while (position1 < position2)
			{
				results.addElement(result2);
				addCount(position2);

				result2 = searchResult2.nextResult();
				if (result2 == null)
				{
					results.addElement(result1);
					addCount(position1);

					ResultPageWriter result;
					while ((result = searchResult1.nextResult()) != null)
					{
						results.addElement(result);
						addCount(result.getPosition());
					}

					break mergeLoop;
				}

				position2 = result2.getPosition();
			}
		}

		hitCount = searchResult1.getHitCount();

		totalCount = searchResult1.getTotalCount()
			+ searchResult2.getTotalCount();

		return true;
	}

	public void replaceInResults(String oldString, String newString)
		throws MalformedURLException
	{
		// An empty oldString leaves every URL unchanged.
		if (oldString.length() == 0)
			return;

		prepare();
		for (int i = 0; i < getResultCount(); i++)
		{
			ResultPageWriter u1 = nextResult();
			if (u1 == null)
				break;
			u1.rebaseUrl(oldString, newString);
		}

		return;
	}

	protected void prepare()
	{
		this.cursor = 0;
	}

	public void dump(PrintStream output)
	{
		// Writes the header lines the constructor parses, leaving out FREQ when count is zero and
		// HITS unless both counters are positive. Each entry asks searcher about user fields, so
		// searcher must be set.
		output.println(new StringBuffer("SERVER ").append(kind).toString());

		if (count > 0)
			output.println(new StringBuffer("FREQ ").append(count).toString());

		if (hitCount > 0 && totalCount > 0)
			output.println(new StringBuffer("HITS ").append(hitCount).append(" ").append(
				totalCount).toString());

		prepare();
		for (int i = 0; i < getResultCount(); i++)
		{
			ResultPageWriter u1 = nextResult();
			if (u1 == null)
				break;
			u1.printDetails(output, searcher.hasUserFields());
		}

		return;
	}

	/**
	 * hitCount is taken from the first nonzero call only, while totalCount keeps adding. For
	 * example, calls (5,100) then (8,40) leave 5 and 140.
	 */
	public void addCounts(int hits, int c)
	{
		if (this.hitCount == 0)
			this.hitCount = hits;

		totalCount += c;
	}

	protected void setSearcher(AbstractSearcher searcher)
	{
		this.searcher = searcher;
	}

	/**
	 * Writes one summary per entry, then a closing "search terminator" line.
	 */
	public void saveTo(String filename)
		throws IOException
	{
		PrintStream output = new PrintStream(new FileOutputStream(
			filename), true);

		prepare();
		for (int i = 0; i < getResultCount(); i++)
		{
			ResultPageWriter u1 = nextResult();
			if (u1 == null)
				break;
			u1.printSummary(output);
		}

		output.println("search terminator");
		output.close();
	}
}
