/*
 * Turns search results into a numbered series of HTML result pages, each made from one template
 * file. writeAllPages works out the page count and hit range for each page and calls writePage.
 * writePage copies the template line by line and swaps each whole-line marker for generated
 * content: a compact or expanded hit list, a three-part custom block with placeholders filled in,
 * or a pass that fetches every hit. writeAllPages must run first, because it sets pageUrlPrefix,
 * totalHits and totalPages, which the link and placeholder code reads. Most writers build their
 * text in the shared buffer field, so one instance should write one page at a time.
 */
package app.search;

import search.util.AppSettings;
import search.util.FieldRecord;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class ResultPageWriter
{

	/**
	 * A marker takes effect only when it fills a whole template line, compared ignoring case and
	 * with no extra whitespace; any other line is copied as it is.
	 */
	private static final String APPLET_PARAM_MARKER = "<!NR_APPLET_PARAM>";
	private static final String EXPANDED_MARKER = "<!NR_EXPANDED>";
	private static final String SIMPLE_MARKER = "<!NR_SIMPLE>";
	private static final String CUSTOM_MARKER = "<!NR_CUSTOM>";
	private static final String CUSTOM_END_MARKER = "<!/NR_CUSTOM>";
	private static final String CUSTOM_HITS_MARKER = "<!NR_CUSTOM_HITS>";
	private static final String CUSTOM_HITS_END_MARKER = "<!/NR_CUSTOM_HITS>";

	/**
	 * Hits are read from here by 1-based index, from 1 up to getResultCount().
	 */
	private SearchResults results;
	private FieldRecord fieldRecord;
	PrintStream logStream;
	protected SearchQuery query;
	private String templatePath;
	/**
	 * Set by writeAllPages from the tail of outputPath, so links between pages are relative to the
	 * output directory.
	 */
	private String pageUrlPrefix; // the part that comes before _xxx.htm
	private String rootPath;
	private String outputPath;
	/**
	 * Shared scratch text; each writer overwrites it before use, so nothing carries over between
	 * calls.
	 */
	private String buffer;
	private int hitsPerPage;
	/**
	 * totalPages and totalHits are set only in writeAllPages and are read by writePageBlock and
	 * buildPageLinks.
	 */
	private int totalPages;
	private int totalHits;
	private int maxHitsAllowed;

	/**
	 * Reads page size, hit cap and root path from AppSettings; with no query, pages get no
	 * search-within-results form.
	 */
	public ResultPageWriter(SearchResults results, String templatePath, String outputPath) throws IOException
	{
		this.results = results;
		this.templatePath = templatePath;
		this.outputPath = outputPath;
		this.query = null;

		hitsPerPage = AppSettings.getHitsPerPage();
		maxHitsAllowed = AppSettings.getMaxHitsAllowed();
		// A setting below 1 falls back to 3, which also keeps the divisions in writeAllPages away
		// from zero.
		if (hitsPerPage < 1)
		{
			hitsPerPage = 3;
		}

		rootPath = AppSettings.getRootPath();
		this.results.getResultCount();
	}

	/**
	 * Passing a query makes the simple, expanded and custom outputs include the
	 * search-within-results form.
	 */
	public ResultPageWriter(SearchResults results, String templatePath, String outputPath, SearchQuery query_p)
			throws IOException
	{
		this(results, templatePath, outputPath);
		query = query_p;
	}

	/**
	 * Writes one output page and returns true if the template held the applet-parameter marker.
	 * endHit is the last 1-based hit index on the page, and lastOne drops the next-page links.
	 */
	private boolean writePage(int pageNum, int endHit, boolean lastOne) throws IOException
	{
		boolean needAppletParams = false;
		boolean firstPage = pageNum == 1;

		// For example, page 3 with 10 hits per page starts at hit 21.
		int startHit = (pageNum - 1) * hitsPerPage + 1;

		// Output files are numbered from 0, so page 1 goes to outputPath + "_000.htm".
		String fileName = outputPath + pageFileName(pageNum - 1);
		// The output file is opened before the template, and the finally block below closes it
		// even if the template cannot be read.
		PrintWriter printWriter = new PrintWriter(new FileWriter(fileName));
		BufferedReader in = null;
		try
		{
		in = new BufferedReader(new FileReader(templatePath));
		String line;
		int lineNumber = 0;

		while ((line = in.readLine()) != null)
		{
			lineNumber++;

			if (line.equalsIgnoreCase(SIMPLE_MARKER))
			{
				buffer = "Current Page:  " + pageNum + "\n<BR>";
				buffer += "<font color=#000066 >";
				buffer += "Results&nbsp;" + startHit + "&nbsp;-&nbsp;" + endHit + "&nbsp;of&nbsp;" + results.getResultCount() + "</font>";
				printWriter.println(buffer.toString());
				printWriter.write("<HR>");
				writeHits(startHit, endHit, printWriter);
				printWriter.write("<HR>");
				printWriter.write(buildPageLinks(pageNum, pageNum == 1, lastOne)); // true when we are on the first page
				if (query != null)
					printWriter.println(buildSearchForm()); // print the search within search form
			}
			else if (line.equalsIgnoreCase(CUSTOM_MARKER) || line.equalsIgnoreCase(CUSTOM_END_MARKER))
			{
				// custom template: header part, per-hit part and tail part, separated by the hits markers
				StringBuffer headerContent = new StringBuffer(5000);
				StringBuffer hitsTemplateContent = new StringBuffer(5000);
				StringBuffer tailTemplateContent = new StringBuffer(5000);
				// Section 1 is the header, 2 is the per-hit template and 3 is the tail. Either
				// hits marker moves to the next section, and in section 3 either custom marker
				// ends the block.
				int part = 1;

				// This reads from the same reader, so when the outer loop resumes, it continues
				// after the custom block. If the file ends first, the parts gathered so far are
				// still written.
				while ((line = in.readLine()) != null)
				{
					lineNumber++;

					if (part == 1)
					{
						if (line.equalsIgnoreCase(CUSTOM_HITS_MARKER) || line.equalsIgnoreCase(CUSTOM_HITS_END_MARKER))
						{
							part = 2;
							continue;
						}

						// Lines are joined with no line separators, so a placeholder split across
						// two lines is never matched.
						headerContent.append(line);
					}
					else if (part == 2)
					{
						if (line.equalsIgnoreCase(CUSTOM_HITS_MARKER) || line.equalsIgnoreCase(CUSTOM_HITS_END_MARKER))
						{
							part = 3;
							continue;
						}

						hitsTemplateContent.append(line);
					}
					else if (part == 3)
					{
						if (line.equalsIgnoreCase(CUSTOM_MARKER) || line.equalsIgnoreCase(CUSTOM_END_MARKER))
						{
							break; // tail is last part
						}
						tailTemplateContent.append(line);
					}
				}

				// The header and tail both go through writePageBlock and accept the same page
				// placeholders. The hit template is repeated once for each hit on the page.
				writePageBlock(startHit, endHit, printWriter, headerContent, pageNum, firstPage, lastOne);
				writeHitsBlock(startHit, endHit, printWriter, hitsTemplateContent);
				writePageBlock(startHit, endHit, printWriter, tailTemplateContent, pageNum, firstPage, lastOne);
			}
			else if (line.equalsIgnoreCase(EXPANDED_MARKER))
			{
				buffer = "<h4>Current page:  " + pageNum + "\n</h4>\n";
				buffer = "Current page:  " + pageNum + "\n<BR>";
				buffer += "<font color=#000066>";
				buffer += " Results&nbsp;" + startHit + "&nbsp;-&nbsp;" + endHit + "&nbsp;of&nbsp;" + results.getResultCount() + "</font>";
				printWriter.println(buffer.toString());
				printWriter.println("<HR>");
				writeAllHits(startHit, endHit, printWriter);
				printWriter.println("<HR>");
				printWriter.println(buildPageLinks(pageNum, pageNum == 1, lastOne)); // true when we are on the first page
				if (query != null)
					printWriter.println(buildSearchForm()); // print the search within search form
			}
			else if (line.equalsIgnoreCase(APPLET_PARAM_MARKER))
			{
				// fetch every hit of the result set
				touchHits(printWriter);
				// Hits are only fetched here and nothing is printed. The flag tells writeAllPages
				// to report that no generated pages resulted.
				needAppletParams = true;
			}
			else
			{
				printWriter.println(line);
			}

		}

		}
		finally
		{
			// The nested finally closes the writer even if closing the reader throws.
			try
			{
				if (in != null)
					in.close();
			}
			finally
			{
				printWriter.close();
			}
		}

		return needAppletParams;
	}

	/**
	 * Writes pages 1..N, or 2..N when writeFirstPage_p is false. It returns true only when the
	 * first page was requested, there is more than one page, and no page used the applet-parameter
	 * marker.
	 */
	public boolean writeAllPages(boolean writeFirstPage_p) throws IOException
	{
		int startPage = 1;
		int lastPage = 1;

		int totalHitsAll = results.getResultCount();
		int endHitAll = totalHitsAll;
		totalHits = totalHitsAll;
		// stays true only when there is more than one page and no page carries applet parameters
		boolean someGeneratedPages = totalHitsAll > hitsPerPage;

		// Must come before any writePage call, since every page link is built from this prefix.
		pageUrlPrefix = extractPathTail(outputPath);

		// Rounds the page count up: 25 hits at 10 per page gives 2, and 2*10 < 25 raises it to 3.
		lastPage = totalHitsAll / hitsPerPage;
		if (lastPage * hitsPerPage < totalHitsAll)
			lastPage++;
		totalPages = lastPage;

		// Gives the same last page as above and only moves the start to page 2.
		if (!writeFirstPage_p)
		{
			startPage = 2;
			lastPage = totalHitsAll / hitsPerPage;
			if ((totalHitsAll % hitsPerPage) != 0)
				lastPage++;
		}

		for (int pageCounter = startPage; pageCounter <= lastPage; pageCounter++)
		{
			// Limits the last page to the hit count: page 3 of the example ends at hit min(30, 25)
			// = 25.
			endHitAll = pageCounter * hitsPerPage;
			if (totalHitsAll < endHitAll)
				endHitAll = totalHitsAll;
			boolean hasAppletParams = writePage(pageCounter, endHitAll, pageCounter == lastPage);
			if (hasAppletParams)
				someGeneratedPages = false;
		}

		return writeFirstPage_p && someGeneratedPages;
	}

	// Returns the part of the path after its last '/' or '\\' (up to a newline), or the whole path when it has
	// no separator.

	private static String extractPathTail(String path_p)
	{
		String rslt = "";
		char testChar = ' ';
		int dirDepth = 0;
		int dirPosition = 0;
		int len = path_p.length();

		// Stops at the first newline, so separators after it are not counted.
		for (int i = 0; i < len; i++)
		{
			testChar = path_p.charAt(i);

			if (testChar == '/' || testChar == '\\')
			{
				dirDepth++; // count each separator
			}
			if (testChar == '\n')
			{
				break;
			}
		}
		if (dirDepth == 0)
		{
			rslt = path_p; // No directory path given.
		}
		else
		{
			for (int i = 0; i < len; i++)
			{
				// Appends a character only once as many separators as counted have been passed,
				// that is, after the last counted one.
				if (dirPosition == dirDepth)
				{
					char appendChar = path_p.charAt(i);
					rslt += appendChar; // past the last separator - tack it on
					if (appendChar == '\n')
					{
						return rslt;
					}
				}
				testChar = path_p.charAt(i);
				if (testChar == '/' || testChar == '\\')
				{
					dirPosition++;
				}
			}
		}

		return rslt;
	}

	/**
	 * Pads the zero-based index to three digits: 0 gives "_000.htm", 12 gives "_012.htm", and 1234
	 * stays "_1234.htm".
	 */
	private String pageFileName(int pageNumber_p)
	{
		String prefix = new Integer(pageNumber_p).toString();

		while (prefix.length() < 3)
			prefix = "0" + prefix;
		return "_" + prefix + ".htm";

	}

	/**
	 * Cuts the text from the opening next-block tag up to the closing tag, keeping the closing tag
	 * itself. If either tag is missing or they are out of order, the line is unchanged.
	 */
	private String removeNextBlock(String line_p)
	{

		String rslt = line_p;
		int firstBlkDelim = line_p.indexOf("<!NR_NEXT_BLOCK>");
		int lastBlkDelim = line_p.indexOf("<!/NR_NEXT_BLOCK>");
		if (firstBlkDelim != -1 && lastBlkDelim != -1 && lastBlkDelim >= firstBlkDelim)
		{ // Then we remove the block
			rslt = new String(line_p.substring(0, firstBlkDelim) + line_p.substring(lastBlkDelim));
		}

		return rslt;
	}

	/**
	 * Works like removeNextBlock, but on the previous-page block tags.
	 */
	private String removePrevBlock(String line_p)
	{

		String rslt = line_p;
		int firstBlkDelim = line_p.indexOf("<!NR_PREV_BLOCK>");
		int lastBlkDelim = line_p.indexOf("<!/NR_PREV_BLOCK>");
		if (firstBlkDelim != -1 && lastBlkDelim != -1 && lastBlkDelim >= firstBlkDelim)
		{ // Then we remove the block
			rslt = new String(line_p.substring(0, firstBlkDelim) + line_p.substring(lastBlkDelim));
		}

		return rslt;
	}

	/**
	 * Plain text replacement, not regex, scanning left to right over non-overlapping matches:
	 * replaceAll("aXbX", "X", "12") gives "a12b12".
	 */
	private String replaceAll(String target, String searchFor, String replaceWith)
	{
		StringBuffer buf = new StringBuffer(5000);
		int searchForLength = searchFor.length();
		int start = 0;
		int end;

		while ((end = target.indexOf(searchFor, start)) != -1)
		{
			buf.append(target.substring(start, end));
			buf.append(replaceWith);
			start = end + searchForLength;
		}
		buf.append(target.substring(start));

		return buf.toString();
	}

	/**
	 * Building the html to do "search within search" This HTML has a script tag within it.
	 */
	private String buildSearchForm()
	{
		String sb = "<script>\n";
		String qterms = query.getTerms().trim();
		String opt = query.getOptionalOperator();

		// Terms that start with '#' lose the '#' and are wrapped in escaped single quotes, so the
		// script sets the hidden field to the quoted text.
		if (qterms.charAt(0) == '#')
		{
			qterms = qterms.substring(1).trim();
			qterms = "\\'" + escapeScriptString(qterms) + "\\'";
		}
		else
		{
			qterms = escapeScriptString(qterms);
		}

		// build the script tag to set the value of the hidden terms box with the current query
		sb += "<!-- \nfunction mergeQuery() { document.forms[0].terms.value = '" + qterms + "';\n";
		// With a non-empty optional operator, the script puts it before the user's new terms. It
		// wraps those terms in parentheses when they contain " or " or '|', so the operator covers
		// the whole group.
		if (opt != null && opt.length() != 0)
		{
			sb += "if ( document.forms[0].opt_terms.value.indexOf( \" or \" ) != -1 || ";
			sb += "document.forms[0].opt_terms.value.indexOf( '|' ) != -1 )\n";
			sb += "    document.forms[0].opt_terms.value = '" + escapeScriptString(opt) + "(' + document.forms[0].opt_terms.value + ')';\n";
			sb += "else\n";
			sb += "    document.forms[0].opt_terms.value = '" + escapeScriptString(opt) + "' + document.forms[0].opt_terms.value;\n";
		}

		sb += "return true; } \n// --> \n</script>\n";

		// build the form
		sb += "<FORM onSubmit=\"mergeQuery()\" ACTION=http://" + AppSettings.getServerHost() + ":" + AppSettings.getServerPort() + "/ ";
		sb += "METHOD=GET NAME=search>";
		sb += "<INPUT TYPE=hidden NAME=nosort VALUE=\"" + escapeAttribute(query.getNoSort()) + "\">";
		sb += "<INPUT TYPE=hidden NAME=method VALUE=\"" + escapeAttribute(query.getMethod()) + "\">";
		sb += "<INPUT TYPE=hidden NAME=scope VALUE=\"" + escapeAttribute(query.getScope()) + "\">";
		sb += "<INPUT TYPE=hidden NAME=format VALUE=\"" + escapeAttribute(query.getFormat()) + "\">";
		// Left empty here; mergeQuery fills it with the current query when the form is submitted.
		sb += "<INPUT TYPE=hidden NAME=terms VALUE=\"\">";

		if (query.getDatabase() != null)
		{
			sb += "<INPUT TYPE=hidden NAME=database VALUE=\"" + escapeAttribute(query.getDatabase()) + "\">";
		}

		sb += "<P> <B>Search terms:</B><BR> <INPUT TYPE=TEXT NAME=opt_terms SIZE=30>";
		sb += "</FONT> <INPUT type =submit NAME=submit  VALUE=Search&nbsp;within&nbsp;results><B></BR>";

		return sb;
	}

	// encodes a value for use inside a quoted JavaScript string literal within a script element
	private static String escapeScriptString(String value_p)
	{
		StringBuffer out = new StringBuffer(value_p.length() * 2);
		for (int i = 0; i < value_p.length(); i++)
		{
			char c = value_p.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ')
				out.append(c);
			else
				out.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
		}
		return out.toString();
	}

	// encodes a value for use inside a double-quoted HTML attribute
	private static String escapeAttribute(Object value_p)
	{
		String value = String.valueOf(value_p);
		StringBuffer out = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '&')
				out.append("&amp;");
			else if (c == '<')
				out.append("&lt;");
			else if (c == '>')
				out.append("&gt;");
			else if (c == '"')
				out.append("&quot;");
			else if (c == '\'')
				out.append("&#39;");
			else
				out.append(c);
		}
		return out.toString();
	}

	public void printHits(PrintStream print_store_p, PageHit hit_I_p, FieldRecord fieldRecord_p)
	{
	}

	/**
	 * Links to the previous page's file: page 3 points to index 1, "_001.htm".
	 */
	private void writePrevLink(int pageNumber_p, PrintWriter writer_p)
	{

		buffer = "\n<a href= \"" + pageUrlPrefix + pageFileName(pageNumber_p - 2) + "\">\n<font color=red>";
		buffer += "\n<IMG SRC=\"prev.gif\" ALT=\" Previous page \" ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>";
		buffer += "\n</font></a> \n";
		writer_p.println(buffer.toString());
	}

	/**
	 * Fills the custom per-hit template once for each 1-based hit index in the range, inclusive.
	 */
	private void writeHitsBlock(int start_p, int endHit_p, PrintWriter writer_p, StringBuffer template_p)
	{
		for (int ptr = start_p; ptr <= endHit_p; ptr++)
		{
			writePdfHitTemplate(results.getResultAt(ptr), writer_p, template_p, ptr, start_p);
		}
	}

	/**
	 * Fills one copy of the custom hit template for a single hit. Links to PDF hits point to their
	 * first matched page, and any further pages are listed as extra links.
	 */
	private void writePdfHitTemplate(PageHit pdfPageHit_r_p, PrintWriter writer_p, StringBuffer template_p, int hitNum_p, int start_p)
	{

		String template = new String(template_p); // no side effects in the case that there is more than one hit
		String path = "";
		String htmlTag = pdfPageHit_r_p.toString().toLowerCase();
		int htmlIndex = htmlTag.indexOf(".htm");

		int pageNum[] = pdfPageHit_r_p.getHits();
		int tableLength = 0;
		if (pageNum != null)
		{
			tableLength = pageNum.length;
		}

		// The "#1" anchor is added only when both highlight settings are on and ".htm" appears
		// after the first character of the hit's text form.
		if (AppSettings.isHighlightEnabled() && AppSettings.isJumpToHitEnabled() && htmlIndex > 0)
		{
			path = new String("#1");
		}

		String intHitNum = String.valueOf(hitNum_p);

		// The number on the page counts from 1 on each page, so hit 23 on a page starting at 21
		// shows 3, while the total number shows 23.
		template = replaceAll(template, "<!NR_PAGE_HIT_NUM>", String.valueOf((hitNum_p - (start_p - 1))));
		template = replaceAll(template, "<!NR_TOTAL_HIT_NUM>", intHitNum);

		if (pdfPageHit_r_p.getUrl().toString().toLowerCase().endsWith(".pdf") && tableLength != 0)
		{
			template = replaceAll(template, "<!NR_URL>", pdfPageHit_r_p.getUrl().toString() + "#page=" + pageNum[0]);
		}
		else
		{
			template = replaceAll(template, "<!NR_URL>", pdfPageHit_r_p.getUrl().toString() + path);
		}

		template = replaceAll(template, "<!NR_CONTENT>", pdfPageHit_r_p.getContents());

		String hitTitle = pdfPageHit_r_p.getTitle();
		// An untitled hit shows its URL up to the first '?'; a '?' at index 0 leaves the whole
		// URL.
		if (hitTitle.equals(""))
		{ // attempt to strip off any query parameters.
			String url = pdfPageHit_r_p.getUrl().toString();
			int start = url.indexOf("?");
			if (start > 0)
			{
				hitTitle = url.substring(0, start);
			}
			else
			{
				hitTitle = url;
			}
		}
		template = replaceAll(template, "<!NR_TITLE>", hitTitle);

		String value = "";
		// User fields are 0-based, but their placeholders count from 1: field 0 fills
		// <!NR_UDMVE1>. The closing '>' keeps <!NR_UDMVE1> from matching inside <!NR_UDMVE10>.
		for (int cntr = 0; cntr < pdfPageHit_r_p.getUserFieldCount(); cntr++)
		{
			value = pdfPageHit_r_p.getUserField(cntr);
			value = (value == null) ? "Not Defined" : value;
			template = replaceAll(template, "<!NR_UDMVE" + (cntr + 1) + ">", value);
		}

		value = " " + pdfPageHit_r_p.getPosition() + " ";
		template = replaceAll(template, "<!NR_FREQ>", value);
		value = " " + pdfPageHit_r_p.getSize() + " ";
		template = replaceAll(template, "<!NR_SIZE>", value);

		value = "";
		if (tableLength > 1)
		{
			value += "<br> Also Page:&nbsp;";
		}

		// The first matched page is already in the main link. Pages {4,7,9} list "[7] and [9]",
		// and {4,7} lists just "[7]".
		for (int ndx = 1; ndx < tableLength - 1; ndx++)
		{
			value += "<a href=\"" + pdfPageHit_r_p.getUrl() + "#page=" + pageNum[ndx] + "\">[" + pageNum[ndx] + "]</a>&nbsp;";
		}

		if (tableLength == 2)
		{
			value += "<a href=\"" + pdfPageHit_r_p.getUrl() + "#page=" + pageNum[tableLength - 1] + "\">[" + pageNum[tableLength - 1] + "]</a>&nbsp;";
		}
		else if (tableLength > 2)
		{
			value += "&nbsp;and&nbsp;<a href=\"" + pdfPageHit_r_p.getUrl() + "#page=" + pageNum[tableLength - 1] + "\">["
					+ pageNum[tableLength - 1] + "]</a>&nbsp;";
		}

		template = replaceAll(template, "<!NR_PDF_PAGING>", value);
		writer_p.println(template.toString());
	}

	/**
	 * Fills the page-level placeholders in a header or tail template. On the last page, the
	 * next-block region is removed instead of getting a link, and on the first page the same is
	 * done for the previous-block region.
	 */
	private void writePageBlock(int start_p, int endHit_p, PrintWriter writer_p, StringBuffer headerTemplate_p, int pageNumber_p, boolean isFirstPage_p,
			boolean isLastPage_p)
	{
		String line = new String(headerTemplate_p);

		String nextPage;
		String prevPage;
		String thisPage;
		thisPage = " " + pageNumber_p;

		nextPage = pageUrlPrefix + pageFileName(pageNumber_p); // page files count from 0, so this is the next page
		prevPage = pageUrlPrefix + pageFileName(pageNumber_p - 2);

		if (!isLastPage_p)
		{
			line = replaceAll(line, "<!NR_NEXT_PAGE>", nextPage);
		}
		else
		{
			line = removeNextBlock(line);
		}

		if (!isFirstPage_p)
		{
			line = replaceAll(line, "<!NR_PREVIOUS_PAGE>", prevPage);
		}
		else
		{
			line = removePrevBlock(line);
		}

		// thisPage keeps a leading space, so the current page number is inserted as " 3", not "3".
		line = replaceAll(line, "<!NR_CURRENT_PAGE>", String.valueOf(thisPage));
		line = replaceAll(line, "<!NR_HITS_PER_PAGE>", String.valueOf(hitsPerPage));
		line = replaceAll(line, "<!NR_TOTAL_PAGES>", String.valueOf(totalPages));
		line = replaceAll(line, "<!NR_TOTAL_HITS>", String.valueOf(totalHits));
		line = replaceAll(line, "<!NR_MAX_HITS_ALLOWED>", String.valueOf(maxHitsAllowed));
		line = replaceAll(line, "<!NR_RESULT>", String.valueOf(buildPageLinks(pageNumber_p, isFirstPage_p, isLastPage_p)));
		line = replaceAll(line, "<!NR_SEARCH_WITHIN_SEARCH>", String.valueOf(query != null ? buildSearchForm() : ""));

		writer_p.println(line.toString());
	}

	/**
	 * Writes each hit in the inclusive 1-based range in the full expanded style.
	 */
	private void writeAllHits(int start_p, int endHit_p, PrintWriter writer_p)
	{
		for (int ptr = start_p; ptr <= endHit_p; ptr++)
		{
			writeHitHtml(results.getResultAt(ptr), writer_p, ptr);
		}
	}

	/**
	 * Besides the link, it prints a trace line to standard output.
	 */
	private void writeNextLink(int pageNumber_p, PrintWriter writer_p)
	{

		buffer = "\n<dt>\n<p><a href= \"" + pageUrlPrefix + pageFileName(pageNumber_p) + "\">\n<font color=red>";
		System.out.println(" *****  WrtNxtPntr.  Wrote link  to next page(" + (pageNumber_p + 1) + "): " + pageUrlPrefix + pageFileName(pageNumber_p));
		buffer += "\n  <IMG SRC=\"next.gif\" ALT=\"  Next  page \"  ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>";
		buffer += "\n</font></a>";
		writer_p.println(buffer.toString());
	}

	/**
	 * Full hit entry: a numbered title link, the contents, the hit URL as a small link, frequency
	 * and size, extra PDF page links, and then the hit's own writeTo output.
	 */
	private void writeHitHtml(PageHit pageHit_p, PrintWriter writer_p, int pageHitNum_p)
	{

		String path = "";
		String title = pageHit_p.getTitle();

		int pageNum[] = pageHit_p.getHits();
		int tableLength = 0;
		if (pageNum != null)
		{
			tableLength = pageNum.length;
		}

		path = "";
		String htmlTag = pageHit_p.toString().toLowerCase();
		int htmlIndex = htmlTag.indexOf(".htm");
		if (AppSettings.isHighlightEnabled() && AppSettings.isJumpToHitEnabled() && htmlIndex > 0)
		{
			path = new String("#1");
		}

		if (pageHit_p.getUrl().toString().toLowerCase().endsWith(".pdf") && tableLength != 0)
		{
			buffer = "<dt><p>" + pageHitNum_p + ".<a href= \"" + pageHit_p.getUrl() + "#page=" + pageNum[0];
		}
		else
		{
			buffer = "<dt><p>" + pageHitNum_p + ".<a href= \"" + pageHit_p.getUrl() + path;
		}

		// An untitled hit uses its URL up to the first '?' as the link text.
		if (title.equals(""))
		{ // attempt to strip off any query parameters.
			String url = pageHit_p.getUrl().toString();
			int start = url.indexOf("?");
			if (start > 0)
			{
				buffer += "\" style=\"text-decoration:none\">\n<strong>" + (url.substring(0, start));
			}
			else
			{
				buffer += "\" style=\"text-decoration:none\">\n<strong>" + (url);
			}
		}
		else
		{
			buffer += "\"style=\"text-decoration:none\">\n<strong>" + title;
		}

		buffer += "</strong></a></dt>";
		writer_p.println(buffer.toString());

		buffer = "<dd>" + pageHit_p.getContents();
		writer_p.println(buffer.toString());

		// For PDF hits with pages, the URL link below reuses the first page anchor; otherwise it
		// keeps the "#1" anchor or none.
		if (pageHit_p.getUrl().toString().toLowerCase().endsWith(".pdf") && tableLength != 0)
		{
			path = "#page=" + pageNum[0];
		}

		buffer = "<dd><font size=1><a href= \"" + pageHit_p.getUrl() + path + "\" style=\"text-decoration:none\">";
		writer_p.println(buffer.toString());

		if (pageHit_p.getUrl().toString().toLowerCase().endsWith(".pdf") && tableLength != 0)
		{
			buffer = "<br>" + pageHit_p.getUrl() + "#page=" + pageNum[0] + "</a>";
		}
		else
		{
			buffer = pageHit_p.getUrl() + "</a>";
		}

		writer_p.println(buffer.toString());

		buffer = "Frequency " + pageHit_p.getPosition() + " ";
		buffer += " - size " + pageHit_p.getSize() + " bytes </font></dd>";

		if (tableLength > 1)
		{
			buffer += "<br> Also Page:&nbsp;";
		}
		path = "#page=";

		for (int ndx = 1; ndx < tableLength - 1; ndx++)
		{
			buffer += "<a href=\"" + pageHit_p.getUrl() + path + pageNum[ndx] + "\">[" + pageNum[ndx] + "]</a>&nbsp;";
		}
		if (tableLength == 2)
		{
			buffer += "<a href=\"" + pageHit_p.getUrl() + path + pageNum[tableLength - 1] + "\">[" + pageNum[tableLength - 1] + "]</a>&nbsp;";
		}
		else if (tableLength > 2)
		{
			buffer += "&nbsp;and&nbsp;<a href=\"" + pageHit_p.getUrl() + path + pageNum[tableLength - 1] + "\">[" + pageNum[tableLength - 1] + "]</a>&nbsp;";
		}

		writer_p.println(buffer.toString());
		buffer = "";
		pageHit_p.writeTo(writer_p, true);
		writer_p.println("</p>\n");
	}

	/**
	 * Shorter hit entry for the simple marker: a title link with frequency and size, extra PDF
	 * pages, then the hit's writeTo output. Unlike the full form, an untitled hit shows the whole
	 * URL, query included.
	 */
	private void writeHitCompact(PageHit pageHit_p, PrintWriter writer_p, int pageHitNum_p)
	{

		String path = "";
		int htmlIndex;
		String htmlTag = pageHit_p.toString().toLowerCase();
		htmlIndex = htmlTag.indexOf(".htm");
		int pageNum[] = pageHit_p.getHits();
		int tableLength = 0;
		if (pageNum != null)
		{
			tableLength = pageNum.length;
		}

		if (AppSettings.isHighlightEnabled() && AppSettings.isJumpToHitEnabled() && htmlIndex > 0)
		{
			path = new String("#1");
		}

		if (pageHit_p.getUrl().toString().toLowerCase().endsWith(".pdf") && tableLength != 0)
		{
			buffer = "<dt><p>" + pageHitNum_p + ".<a href= \"" + pageHit_p.getUrl() + "#page=" + pageNum[0];
		}
		else
		{
			buffer = "<dt><p>" + pageHitNum_p + ".<a href= \"" + pageHit_p.getUrl() + path;
		}

		String title = pageHit_p.getTitle();
		if (title.equals(""))
		{
			buffer += "\" style=\"text-decoration:none\">\n<strong>" + pageHit_p.getUrl();
			buffer += "</strong></a></dt>";
		}
		else
		{
			buffer += "\"style=\"text-decoration:none\">\n<strong>" + title;
			buffer += "</strong></a></dt>";
		}

		buffer += "\n<dd><font size=1> Frequency " + pageHit_p.getPosition() + " ";
		buffer += " - size " + pageHit_p.getSize() + " bytes </font></dd>";

		writer_p.println(buffer.toString());
		buffer = "";

		if (tableLength > 1)
		{
			buffer += "<br> Also Page:&nbsp;";
		}
		path = "#page=";
		for (int ndx = 1; ndx < tableLength - 1; ndx++)
		{
			buffer += "<a href=\"" + pageHit_p.getUrl() + path + pageNum[ndx] + "\">[" + pageNum[ndx] + "]</a>&nbsp;";
		}
		if (tableLength == 2)
		{
			buffer += "<a href=\"" + pageHit_p.getUrl() + path + pageNum[tableLength - 1] + "\">[" + pageNum[tableLength - 1] + "]</a>&nbsp;";
		}
		else if (tableLength > 2)
		{
			buffer += "&nbsp;and&nbsp;<a href=\"" + pageHit_p.getUrl() + path + pageNum[tableLength - 1] + "\">[" + pageNum[tableLength - 1] + "]</a>&nbsp;";
		}

		writer_p.println(buffer.toString());
		buffer = "";
		pageHit_p.writeTo(writer_p, true);
		writer_p.println("</p>\n");
	}

	/**
	 * Returns an empty string when all hits fit on one page. Example with 25 hits at 10 per page
	 * on page 2: Prev goes to "_000.htm", links "1" and "3" point to "_000.htm" and "_002.htm",
	 * "2" is plain text, and Next goes to "_002.htm".
	 */
	private String buildPageLinks(int pageNumber_p, boolean isFirstPage_p, boolean isLastPage_p)
	{
		String ret = "";

		if (totalHits > hitsPerPage)
		{ // if we have more hits than hits per page then display the page links
			int maxPageNumber = (int) Math.ceil((double) totalHits / hitsPerPage); // take the ceiling of the result

			// start a new line
			ret += "<p><span> <font color=#000066> Result Pages: </font>";

			if (!isFirstPage_p)
			{
				String pageLink = "<a href=\"" + pageUrlPrefix + pageFileName(pageNumber_p - 2) + "\"" + "style=\"text-decoration:none"
						+ "\">" + "[&lt;&lt; Prev]" + "</a>";
				ret += pageLink;
			}

			for (int i = 1; i <= maxPageNumber; i++)
			{
				if (i != pageNumber_p)
				{
					String pageLink = "<a href=\"" + pageUrlPrefix + pageFileName(i - 1) + "\"" + "style=\"text-decoration:none" + "\">" + "&nbsp;"
							+ i + "&nbsp;" + "</a>";
					ret += pageLink;
				}
				else
				{
					ret += i;
				}
			}

			if (!isLastPage_p)
			{
				String pageLink = "<a href=\"" + pageUrlPrefix + pageFileName(pageNumber_p) + "\"" + "style=\"text-decoration:none" + "\">"
						+ "[Next &gt;&gt;]" + "</a>";
				ret += pageLink;
			}

			// end the line
			ret += "</span>";

		}

		return ret;
	}

	/**
	 * Fetches every hit from 1 to the result count and discards it; the writer is not used.
	 */
	private void touchHits(PrintWriter writer_p)
	{

		for (int i = 1; i <= results.getResultCount(); i++)
		{
			results.getResultAt(i);
		}
	}

	/**
	 * Image links for the previous and next page that leave out each direction at its end,
	 * followed by a rule.
	 */
	private void writeNavLinks(boolean isFirstPage_p, boolean isLastPage_p, int pageNumber_p, PrintWriter writer_p)
	{

		buffer = "";

		if (!isFirstPage_p)
		{ // page files count from 0, so the previous page is pageNumber_p - 2
			buffer += "<a href= \"" + pageUrlPrefix + pageFileName(pageNumber_p - 2) + "\" TARGET=_self style=\"text-decoration:none\">\n<font color=#000066>";
			buffer += "\n<IMG SRC=\"prev.gif\" ALT=\" Previous page \" ALIGN=\"left\"  BORDER=0>";
			buffer += "\n</font></a>\n";
		}

		if (!isLastPage_p)
		{
			buffer += "<a href= \"" + pageUrlPrefix + pageFileName(pageNumber_p) + "\" TARGET=_self>\n<font color=red>";
			buffer += "\n<tab><IMG SRC=\"next.gif\" ALT=\"  Next  page \"  ALIGN=\"right\" BORDER=0>";
			buffer += "\n</font></a>";
		}

		buffer += "\n<hr>\n";
		writer_p.println(buffer.toString());
	}

	/**
	 * Writes each hit in the inclusive 1-based range in the compact style.
	 */
	private void writeHits(int start_p, int endHit_p, PrintWriter writer_p)
	{
		for (int ptr = start_p; ptr <= endHit_p; ptr++)
		{
			writeHitCompact(results.getResultAt(ptr), writer_p, ptr);
		}
	}
}
