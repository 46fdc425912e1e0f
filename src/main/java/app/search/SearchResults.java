package app.search;

import app.doc.DocumentFormats;
import app.doc.ReaderFactory;
import itm.nr.url.ResultUrl;
import itm.nr.url.SnippetUrl;
import itm.nr.url2.CgiQueryUrl;
import itm.nr.url2.PathUrl;
import itm.nr.url2.QueryUrl;
import itm.nr.url2.SearchUrlBase;
import search.util.AppSettings;
import search.util.DelayedCallbackException;
import search.util.FieldRecord;
import search.util.Log;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * a result to a FIND search request
 */
public class SearchResults extends SearchEntry implements DocumentFormats {

	/**
	 * Holds PageHit entries in the order they were added; nextIndex is a single cursor shared by
	 * every method that walks them.
	 */
	protected Vector results;
	private int hits = 0;
	private int matches = 0;
	private int nextIndex = 0; // index of the next result (used by
								// nextResult() and rewind())

	protected SearchQuery context;
	private String httpStatus = "";

	/**
	 * Maps a URL string to its PageHit so later page hits of the same PDF are added to that entry.
	 */
	private Hashtable urlIndex = new Hashtable();

	private boolean rawMode = false;

	/**
	 * create SearchResults of an <code>DataInput</code>.
	 * 
	 * @param reader
	 *            where the results come from
	 * @throws IOException
	 */
	public SearchResults(DataInput reader) throws IOException {
		// Reads header lines up to the first URL line or END, then result lines up to END; unknown
		// lines are skipped, and a null line ends parsing with what was read so far.
		initResults();
		String nextLine = "";
		try {
			while (!nextLine.startsWith("URL") && !nextLine.equals("END")) {
				nextLine = reader.readLine();
				if (nextLine == null) {
					return;
				}

				// The status is taken from fixed columns, e.g. "HTTP/1.1 200 OK" gives "200".
				if (nextLine.startsWith("SERVER"))
					parseServer(nextLine);
				else if (nextLine.startsWith("FREQ"))
					parseFrequency(nextLine);
				else if (nextLine.startsWith("HITS"))
					parseHits(nextLine);
				else if (nextLine.startsWith("HTTP/"))
					httpStatus = nextLine.substring(9, 12);
			}

			// result lines (URL, CONTENT, TITLE) up to END
			while (!nextLine.equals("END")) {
				// A URL line that cannot be parsed stops reading; hits added earlier are kept.
				if (nextLine.startsWith("URL")) {
					if (!parseUrlLine(nextLine)) {
						return;
					}
				} else if (nextLine.startsWith("CONTENT"))
					parseContent(nextLine);
				else if (nextLine.startsWith("TITLE"))
					parseTitle(nextLine);
				nextLine = reader.readLine();

				if (nextLine == null) {
					return;
				}
			}

		} catch (EOFException e) {		    
			// An unexpected end of input marks this result done; it is logged only when the status
			// was 200.
			e.printStackTrace();
			done = true; 
			if (httpStatus.equals("200")) { // HTTP Response Status 200
			    Log.log("FINDResult", "  HTTP Response Status " + httpStatus, 1);
			    Log.log("          ", " unexpected End of File reached", 1);		
			}
		}

	}

	public SearchResults(DataInput reader, SearchQuery context)
			throws IOException {
		this(reader);
		this.context = context;
	}

	public SearchResults(DataInput reader, SearchQuery context, String host,
			int servPort) throws IOException {
		this(reader);
		this.context = context;
		// Any status other than 200, including none, marks the result done and logs the host and
		// port.
		if (!httpStatus.equals("200")) {
			done = true;
			Log.log("FINDResult", " " + host + ":" + servPort
					+ " HTTP Response Status " + httpStatus, 1);
		}
	}

	/**
	 * creates empty <code>SearchResults</code>
	 * 
	 * @param host
	 *            <code>Server</code>
	 * @param key
	 *            <code>String</code>
	 */
	public SearchResults(String host, String key) {
		super(host, key);
		initResults();
	}

	protected void addUrl(int posRank, URL url, int size)
			throws MalformedURLException {
		ResultUrl ru = new ResultUrl(url);
		PageHit hit = new PageHit(posRank, ru, size, new FieldRecord());
		results.addElement(hit);
		// Frequency is only accumulated while no explicit frequency has been set.
		if (!hasFrequency) {
			addFrequency(posRank);
		}

	}

	/**
	 * Delimiters are returned as tokens, so the keyword and one space are skipped and the rest of
	 * the line becomes the last hit's title, e.g. "CONTENT some text" gives "some text". Needs a
	 * hit to exist already.
	 */
	private void parseContent(String nextLine) {
		StringTokenizer tokenizer = new StringTokenizer(nextLine, " ", true);
		try {
			tokenizer.nextToken();
			tokenizer.nextToken();

			PageHit hit = (PageHit) results.lastElement();
			hit.setTitle(tokenizer.nextToken("\n\r"));
		} catch (java.util.NoSuchElementException e) {
			// we were not able to parse this line
			((PageHit) results.lastElement()).setTitle("");
		}
	}

	/**
	 * Same layout as parseContent; the rest of a TITLE line is stored as the last hit's contents.
	 */
	private void parseTitle(String nextLine) {
		StringTokenizer tokenizer = new StringTokenizer(nextLine, " ", true);
		try {
			tokenizer.nextToken();
			tokenizer.nextToken();
			((PageHit) results.lastElement()).setContents(tokenizer
					.nextToken("\n\r"));
		} catch (java.util.NoSuchElementException e) {
			// we were not able to parse this line
			((PageHit) results.lastElement()).setContents("");
		}
	}

	/**
	 * Expects "HITS <hits> <matches>", e.g. "HITS 120 37"; a missing or non-numeric value throws
	 * out of the constructor.
	 */
	private void parseHits(String nextLine) {
		StringTokenizer tokenizer = new StringTokenizer(nextLine);
		tokenizer.nextToken();
		hits = Integer.parseInt(tokenizer.nextToken());
		matches = Integer.parseInt(tokenizer.nextToken());
	}

	/**
	 * INTERNAL USE<br>
	 * add the result at element positionRanking to the list of search results.
	 * 
	 * @param positionRanking
	 *            the position in the search rank
	 * @param result
	 *            describes the result
	 * @throws MalformedURLException
	 */
	public void addResult(int positionRanking, ReaderFactory result)
			throws MalformedURLException {
		java.net.URL url = result.getUrl();
		int pageNo = result.getPage();

		ResultUrl ru = new ResultUrl(url);
		String filePath = ru.getUrl().getFile().toLowerCase();

		// Type 7 gets a snippet URL; ".dp" files get a viewer URL chosen by viewer mode, and an
		// unknown mode keeps the plain URL.
		if (result.getDocumentType() == 7) { // snippet result
			result.prepareSnippet();
			ru = new SnippetUrl(url, result);
		} else if (filePath.endsWith(".dp")) {
			String settings = AppSettings.getViewerMode();
			if (settings.equals("None")) {
				ru = new SearchUrlBase(url);
			} else if (settings.equals("CGI")) {
				ru = new PathUrl(url, pageNo, AppSettings.getCgiUrl());
			} else if (settings.equals("Java Viewer & CGI")) {
				ru = new CgiQueryUrl(url, pageNo, context.getQueryText(), new URL(AppSettings.getViewerUrl()).getPort(), AppSettings.getCgiUrl());
			} else if (settings.equals("Java Viewer & Byte Server")) {
				ru = new QueryUrl(url, pageNo, context.getQueryText(), new URL(AppSettings.getViewerUrl()).getPort());
			}
		}

		// indexOf(...) > 0 matches both ".htm" and ".html" anywhere past the first character.
		if (AppSettings.isHtmlHighlight()
				&& url.toString().toLowerCase().indexOf(".htm") > 0) {
			// HTML results get the highlight terms appended as query string
			boolean hasFieldStates = false;
			try {
				hasFieldStates = context.getServer()
						.hasFieldStatus();
			} catch (IOException ioe) {
				hasFieldStates = false;
			}
			// Builds "header1=header2+term1+term2"; e.g. header "title body" and query "\"foo\" &
			// \"bar\" #x" give "title=body+foo+bar".
			if (context.isRanked()) {
				String hiliteterms = "";
				String headerName = context.getPhrase();
				String query = context.getQueryText().trim();
				// with field states the first character of the header string is dropped
				if (hasFieldStates) {
					headerName = headerName.substring(1);
				}

				// construct headerName=
				// append boolean terms+
				StringTokenizer htokenizer = new StringTokenizer(headerName, " \t\n\r");
				while (htokenizer.hasMoreTokens()) {
					String term = htokenizer.nextToken();
					hiliteterms += term + '=';
				}
				hiliteterms = hiliteterms.substring(0, hiliteterms.length() - 1);

				// Query terms end one character before the first '#'; a query starting with '#'
				// contributes no terms.
				if (query.charAt(0) != '#') {
					// terms before the '#' of the query
					String qterms = query.substring(0, query.indexOf('#') - 1);
					// transform query to hiliteterm list
					StringTokenizer tokenizer = new StringTokenizer(qterms,
							" \t\n\r~!&|^()");
					while (tokenizer.hasMoreTokens()) {
						String term = tokenizer.nextToken();
						// remove the first and last character from the term
						String needle = term.substring(1, term.length() - 1);
						if (hasFieldStates && needle.indexOf('=') != -1) {
							continue;
						}
						hiliteterms += '+' + needle;
					} // while on query tokens
				}
				ru = new ResultUrl(url.toString() + "?" + hiliteterms);
			} else {
				// Builds "term1+term2" from the whole query, dropping field labels (terms with
				// '=') when the query has field states.
				String hiliteterms = "";
				StringTokenizer tokenizer = new StringTokenizer(
						context.getQueryText(), " \t\n\r~!&|^()");
				while (tokenizer.hasMoreTokens()) {
					String term = tokenizer.nextToken();
					String needle = term.substring(1, term.length() - 1);  // remove the first and last character from the term
					try {
						if (context.getServer().hasFieldStatus() &&
							needle.indexOf('=')!=-1) { // include only non header-labels in the mark expression
							continue;
						}
					} catch (IOException ioe) {}
					hiliteterms += needle + '+';
				}
				// A query of field terms only leaves nothing to highlight, and the URL as it is.
				if (hiliteterms.length() > 0) {
					hiliteterms = hiliteterms.substring(0, hiliteterms.length() - 1);
					ru = new ResultUrl(url.toString() + "?" + hiliteterms);
				}
			}
		}
		// In raw mode or without a page number every result is its own entry; otherwise all pages
		// of one PDF URL collect in the first entry, which keeps that entry's position rank.
		if (!rawMode && result.getPage() != -1
				&& (url.toString().endsWith(".pdf") || url.toString().endsWith(".PDF"))) {
			// for suffix ".pdf" add page hits to the same entry via urlIndex
			PageHit item = (PageHit) urlIndex.get(url.toString());
			if (item != null) {
				item.addHit(result.getPage());
			} else {
				PageHit hit = new PageHit(positionRanking, ru, result.getDocumentSize(), result.getContent());
				hit.addHit(result.getPage());
				results.addElement(hit);
				if (!hasFrequency) {
					addFrequency(positionRanking);
				}
				urlIndex.put(url.toString(), hit);
			}
		} else {
			PageHit hit = new PageHit(positionRanking, ru, result.getDocumentSize(), result.getContent());
			results.addElement(hit);
			if (!hasFrequency) {
				addFrequency(positionRanking);
			}
		}
	}

	/**
	 * Expects "URL <position> <url> <size>", e.g. "URL 1 <url> 2048"; returns false on a missing
	 * token, a bad number or a malformed URL.
	 */
	private boolean parseUrlLine(String nextLine) {
		StringTokenizer tokenizer = new StringTokenizer(nextLine);
		int position;
		String urlString;
		int size;
		try {
			tokenizer.nextToken();
			position = Integer.parseInt(tokenizer.nextToken());
			urlString = tokenizer.nextToken();
			size = Integer.parseInt(tokenizer.nextToken());
		} catch (NoSuchElementException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}

		try {
			URL url = new URL(urlString);
			addUrl(position, url, size);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}

	}

	private void initResults() {
		results = new Vector();
	}

	/**
	 * Tests if another response has the same status as this
	 * 
	 * @param other
	 *            the response to be compared to this
	 * @return true, if the two responses are equal
	 */
	public boolean sameAs(SearchResults other) {
		// Counters are compared first; the per-hit loop resets both cursors and leaves them at the
		// end.
		if (frequency != other.getFrequency()) {
			return false;
		}
		if (hits != other.getHits()) {
			return false;
		}
		if (matches != other.getMatches()) {
			return false;
		}
		if (!format.equals(other.getKey())) {
			return false;
		}
		if (this.getResultCount() != other.getResultCount()) {
			return false;
		}

		rewind();
		other.rewind();

		while (true) {
			PageHit thisHit = nextResult();
			if (thisHit == null) {
				// both must be finished now
				if (other.nextResult() != null) {
					return false;
				} else {
					return true;
				}
			}
			PageHit otherHit = other.nextResult();
			if (otherHit == null) {
				return false;
			} else {
				if (thisHit.getPosition() != otherHit.getPosition()) {
					return false;
				}
				if (!thisHit.getUrl().equals(otherHit.getUrl())) {
					return false;
				}
				if (thisHit.getSize() != otherHit.getSize()) {
					return false;
				}
				if (!thisHit.getTitle().equals(otherHit.getTitle())) {
					return false;
				}
				if (!thisHit.getContents().equals(otherHit.getContents())) {
					return false;
				}
			}
		}
	}

	protected void handleRequest(SearchQuery query, FormatThread2 thread)
			throws IOException, DelayedCallbackException {
		context = query;
		setKey(query.getQuery());
		thread.dispatch(query, this);
	}

	public int getHits() {
		return hits;
	}

	/**
	 * Advances the shared cursor; returns null once past the last hit.
	 */
	public PageHit nextResult() {
		try {
			PageHit result = (PageHit) results.elementAt(nextIndex);
			nextIndex++;
			return result;
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * index is 1-based; out of range gives null.
	 */
	public PageHit getResultAt(int index) {

		try {
			return (PageHit) results.elementAt(index - 1);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Sums the position values of all hits and leaves the cursor at the end.
	 */
	public int sumHits() {
		int temp = 0;
		rewind();
		for (int i = 0; i < getResultCount(); i++) {
			PageHit help = nextResult();
			if (help == null) {
				break;
			}
			temp = temp + help.getPosition();
		}

		return temp;
	}

	public int getMatches() {
		return matches;
	}

	public int getResultCount() {
		return results.size();
	}

	/**
	 * INTERNAL USE<br>
	 * appends the results of <code>other</code> to this and takes over its
	 * hit and match counts.
	 * @param other
	 *            the SearchResults to append.
	 */
	public void appendAll(SearchResults other) {
		// set the iterator in other to the beginning
		other.rewind();
		PageHit res;

		// loop over all results of other and add them to this
		while ((res = other.nextResult()) != null) {
			results.addElement(res);
			addFrequency(res.getPosition());
		}
		hits = other.getHits();
		matches = other.getMatches();
	}

	/**
	 * INTERNAL USE<br>
	 * merges the results of the two given SearchResults objects into this,
	 * ordered by position.
	 * 
	 * @param res1
	 *            the first result set to be merged
	 * @param res2
	 *            the second result set to be merged
	 * @return true, if the results could be merged
	 */
	public boolean merge(SearchResults res1, SearchResults res2) {
		res1.rewind();
		res2.rewind();

		if (res1.getResultCount() == 0 || res2.getResultCount() == 0) {
			return false;
		}

		PageHit r1 = res1.nextResult();
		PageHit r2 = res2.nextResult();

		int pos1 = r1.getPosition();
		int pos2 = r2.getPosition();

		do {
			if (pos1 >= pos2) {
				results.addElement(r1);
				addFrequency(pos1);
				r1 = res1.nextResult();
				if (r1 == null) {
					results.addElement(r2);
					addFrequency(pos2);

					// if res1 was finished,
					// we still need to add the rest of res2
					while ((r2 = res2.nextResult()) != null) {
						results.addElement(r2);
						addFrequency(r2.getPosition());
					}
					break;
				}
				pos1 = r1.getPosition();
			} else {
				do {
					results.addElement(r2);
					addFrequency(pos2);
					r2 = res2.nextResult();
					if (r2 == null) {
						results.addElement(r1);
						addFrequency(pos1);

						// if res2 was finished,
						// we still need to add the rest of res1
						while ((r1 = res1.nextResult()) != null) {
							results.addElement(r1);
							addFrequency(r1.getPosition());
						}
						break;
					}
					pos2 = r2.getPosition();
				} while (pos1 < pos2);
			}
		} while (r1 != null && r2 != null);

		// hits come from res1 only while matches from both are summed.
		hits = res1.getHits();
		matches = res1.getMatches() + res2.getMatches();
		return true;
	}

	/**
	 * INTERNAL<br>
	 * create proper marker links
	 * 
	 * @param searchWords
	 *            the words to use as markers
	 * @param index
	 *            passed on to each result together with the marker words
	 */
	public void replaceInResults(String searchWords, String index)
			throws MalformedURLException {
		if (searchWords.length() == 0) {
			return;
		}
		rewind();
		for (int i = 0; i < getResultCount(); i++) {
			PageHit nextResult = nextResult();
			if (nextResult == null) {
				break;
			}
			nextResult.replacePrefix(searchWords, index);
		}
	}

	protected void rewind() {
		nextIndex = 0;
	}

	/**
	 * general dump of the result entries into a PrintStream
	 * 
	 * @param out
	 *            the PrintStream to write on
	 */
	public void dump(PrintStream out) {
		out.println("SERVER " + host);
		// FREQ is written only when positive and HITS only when both counts are positive, in the
		// layout the reading constructor accepts.
		if (frequency > 0) {
			out.println("FREQ " + frequency);
		}
		if (hits > 0 && matches > 0) {
			out.println("HITS " + hits + " " + matches);
		}
		rewind();
		for (int i = 0; i < getResultCount(); i++) {
			PageHit next = nextResult();
			if (next == null) {
				return;
			}
			next.writeToStream(out, context.isUserFields());
		}
	}

	public void setRaw(String rawLine) {
		if (rawLine.startsWith("RAW")) {
			rawMode = true;
		}
	}

	public void addHits(int hitTmp, int matchTmp) {
		// The first non-zero hit count is kept; matches always accumulate.
		if (hits == 0) {
			hits = hitTmp;
		}
		matches += matchTmp;
	}

	/**
	 * sets this' query
	 * 
	 * @param otherQuery
	 *            the query to be set
	 */
	protected void setContext(SearchQuery otherQuery) {
		context = otherQuery;
	}

	public void saveTo(String filePath) throws IOException {
		PrintStream fio = new PrintStream(new FileOutputStream(filePath), true);
		this.rewind();
		for (int i = 0; i < getResultCount(); i++) {
			PageHit nextResult = this.nextResult();
			if (nextResult == null) {
				break;
			}
			nextResult.printSummary(fio);
		}
		// The terminator line marks the end of the summaries.
		fio.println("search terminator");
		fio.close();
	}
}
