/*
 * Renders a FindResult as a set of HTML result pages by copying a template file line by line and
 * expanding whole-line markers into hit listings, page counters, page links and an optional
 * search-within-results form. writeAll works out the page count and calls writePages once per
 * page. writePages picks the simple, expanded or custom layout by the marker it meets and passes
 * each hit to the matching per-hit writer. Page N is written to outputPrefix plus a zero-padded
 * index N-1, and links between pages use linkPrefix, which is only the file-name part of
 * outputPrefix. writeAll must set linkPrefix, totalHits and totalPages before any page is written,
 * and several writers share the html field as scratch space.
 */
package app.search;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import search.util.DocumentRecord;
import search.util.Settings;

/**
 * HitPageWriter takes in a FindResult object and writes out result pages named with a _NNN.htm
 * suffix, each page containing up to hitsPerPage hits.
 */
public class HitPageWriter {

  /**
   * writePages acts on a marker only when a template line consists of exactly that marker,
   * compared without regard to case; every other line is copied to the page unchanged.
   */
  private static final String APPLET_PARAM_MARKER = "<!NR_APPLET_PARAM>";
  private static final String EXPANDED_MARKER = "<!NR_EXPANDED>";
  private static final String SIMPLE_MARKER = "<!NR_SIMPLE>";

  /**
   * Either the start or the end form of a marker is accepted at each boundary of a custom section,
   * so templates may close a section with the opening marker.
   */
  private static final String CUSTOM_MARKER = "<!NR_CUSTOM>";
  private static final String CUSTOM_END_MARKER = "<!/NR_CUSTOM>";

  private static final String CUSTOM_HITS_MARKER = "<!NR_CUSTOM_HITS>";
  private static final String CUSTOM_HITS_END_MARKER = "<!/NR_CUSTOM_HITS>";

  private FindResult hits;
  private DocumentRecord settings;
  PrintStream log;
  protected AbstractSearcher form;
  private String templatePath;
  private String linkPrefix;
  private String defaultTitle;
  private String outputPrefix;
  /**
   * Scratch text shared by the writers; each writer builds a fragment here, prints it and then
   * overwrites or clears it.
   */
  private String html;

  private int hitsPerPage;
  /**
   * totalPages and totalHits are set in writeAll and read by writeBlock and writeResultPages, so
   * they hold zero if a page is written before writeAll runs.
   */
  private int totalPages;
  private int totalHits;
  private int maxHits;

  /**
   * Creates a serializer for the specified FindResult.
   * 
   * @param templatePath path to xxx_0.template file
   * @param outputPrefix Prefix denoting location of master results page (e.g. xxx_0.htm) and all
   *          its children pages.
   */
  public HitPageWriter( FindResult hits, String templatePath, String outputPrefix )
      throws IOException {
    this.hits = hits;
    this.templatePath = templatePath;
    this.outputPrefix = outputPrefix;
    this.form = null;
    // The page size and the maximum hit count are read from Settings once per writer, so later
    // changes to Settings do not affect pages written by this object.
    hitsPerPage = Settings.getHitsPerPage();
    maxHits = Settings.getMaxHits();

    // A page size below 1 becomes 3, so the page-count divisions in writeAll never divide by zero
    // or produce a negative count.
    if ( hitsPerPage < 1 )
      hitsPerPage = 3;

    defaultTitle = Settings.getDefaultTitle();
    hits.getCount();
  }

  public HitPageWriter( FindResult hits, String templatePath, String outputPrefix,
      AbstractSearcher form ) throws IOException {
    // Same as the three-argument constructor, but also keeps the searcher whose terms and options
    // buildSearchForm copies into each page.
    this( hits, templatePath, outputPrefix );
    this.form = form;
  }

  // Writes result page currentPage (1-based) from the template.
  private boolean writePages( int currentPage, int lastHit, boolean isLastPage )
      throws IOException {
    boolean appletWritten = false;

    boolean isFirstPage = (currentPage == 1);
    // Hits are numbered from 1: with 10 hits per page, page 3 starts at hit 21, and the caller
    // supplies lastHit already clamped to the total.
    int startHit = ( currentPage - 1 ) * hitsPerPage + 1;

    // Page N goes to file index N-1, so page 1 becomes outputPrefix + "_000.htm" and page 2
    // becomes "_001.htm".
    String outputPath = outputPrefix + pageFileName( currentPage - 1 );
    // The output file is opened before the try block so the finally block can close it even when
    // the template cannot be opened.
    PrintWriter outFile = new PrintWriter( new FileWriter( outputPath ) );
    BufferedReader inFile = null;
    try {
    inFile = new BufferedReader( new FileReader( templatePath ) );
    String inputBuffer;
    // Custom-section parser state: -1 outside a section, 1 collecting the prefix, 2 collecting the
    // per-hit body, 3 collecting the suffix.
    int currentState = -1;
    int currentLine = 0;

    StringBuffer prefix = null, body = null, suffix = null;
    while ( ( inputBuffer = inFile.readLine() ) != null ) {
      ++ currentLine;
      if ( inputBuffer.equalsIgnoreCase( SIMPLE_MARKER ) ) {
        html = "Current Page:  " + currentPage + "\n<BR>";
        html += "<font color=#000066 >";
        html += "Results&nbsp;" + startHit + "&nbsp;-&nbsp;" + lastHit + "&nbsp;of&nbsp;"
            + hits.getCount() + "</font>";
        outFile.println( html.toString() );
        outFile.write( "<HR>" );

        writeHits( startHit, lastHit, outFile );

        outFile.write( "<HR>" );
        // The simple layout puts the compact hit list between two rules, followed by the numbered
        // page links and, when a searcher was given, the search form.
        writeResultPages( outFile, currentPage, ( currentPage == 1 ), isLastPage );

        // Insert SearchWithinResults form.
        if ( form != null )
          outFile.println( buildSearchForm() );
      } else if ( inputBuffer.equalsIgnoreCase( CUSTOM_MARKER )
          || inputBuffer.equalsIgnoreCase( CUSTOM_END_MARKER ) ) {
        // The buffers are recreated for each custom section, so a second section in the template
        // does not carry over text from the first. Lines are appended without their line breaks.
        prefix = new StringBuffer( 5000 );
        body = new StringBuffer( 5000 );
        suffix = new StringBuffer( 5000 );

        currentState = 1;
        // This loop reads from the same reader as the outer loop, so after the closing marker the
        // outer loop resumes on the line after the section. If the template ends first, the
        // partial buffers are still written.
        while ( ( inputBuffer = inFile.readLine() ) != null ) {
          ++ currentLine;
          if ( currentState == 1 ) {
            if ( inputBuffer.equalsIgnoreCase( CUSTOM_HITS_MARKER )
                || inputBuffer.equalsIgnoreCase( CUSTOM_HITS_END_MARKER ) )
              currentState = 2;
            else
              prefix.append( inputBuffer );
          } else if ( currentState == 2 ) {
            if ( inputBuffer.equalsIgnoreCase( CUSTOM_HITS_MARKER )
                || inputBuffer.equalsIgnoreCase( CUSTOM_HITS_END_MARKER ) )
              currentState = 3;
            else
              body.append( inputBuffer );
          } else if ( currentState == 3 ) {
            if ( inputBuffer.equalsIgnoreCase( CUSTOM_MARKER )
                || inputBuffer.equalsIgnoreCase( CUSTOM_END_MARKER ) ) {
              currentState = -1;
              break;
            }
            suffix.append( inputBuffer );
          }
        }

        // The prefix and suffix are filled once with page-level tokens. The body is repeated once
        // for each hit in startHit..lastHit.
        writeBlock( startHit, lastHit, outFile, prefix, currentPage, isFirstPage, isLastPage );
        writeHitBlocks( startHit, lastHit, outFile, body );
        writeBlock( startHit, lastHit, outFile, suffix, currentPage, isFirstPage, isLastPage );
      } else if ( inputBuffer.equalsIgnoreCase( EXPANDED_MARKER ) ) {
        html = "<h4>Current page:  " + currentPage + "\n</h4>\n";
        html = "Current page:  " + currentPage + "\n<BR>";
        html += "<font color=#000066>";
        html += " Results&nbsp;" + startHit + "&nbsp;-&nbsp;" + lastHit + "&nbsp;of&nbsp;"
            + hits.getCount() + "</font>";
        outFile.println( html.toString() );
        outFile.println( "<HR>" );

        writeExpandedHits( startHit, lastHit, outFile );

        outFile.println( "<HR>" );
        writeResultPages( outFile, currentPage, ( currentPage == 1 ), isLastPage );

        // Insert SearchWithinResults form.
        if ( form != null )
          outFile.println( buildSearchForm() );
      } else if ( inputBuffer.equalsIgnoreCase( APPLET_PARAM_MARKER ) ) {
        // The flag records that this page held the applet marker, and writeAll uses it to clear
        // its hasLinks result.
        writeAppletParams( outFile );
        appletWritten = true;
      } else
        outFile.println( inputBuffer );
    }

    } finally {
      // Both files are closed even when reading the template or writing a hit throws.
      if ( inFile != null )
        inFile.close();
      outFile.close();
    }
    return appletWritten;
  }

  /**
   * Writes the result pages. If shortResultOnly is true, all pages starting from page 1 are
   * written, otherwise the pages starting from page 2. Returns true only if shortResultOnly is
   * true, there is more than one page of hits and no page contained the applet parameter marker.
   */
  public boolean writeAll( boolean shortResultOnly ) throws IOException {
    int firstPage = 1;
    int lastPage = 1;
    int lastHit = 0;

    // The count is cached in a field because writeBlock and writeResultPages read it while each
    // page is written.
    totalHits = hits.getCount();
    boolean hasLinks = totalHits > hitsPerPage;

    // Strip out path info from output path.
    linkPrefix = stripDirectory( outputPrefix );

    // Ceiling division: 25 hits at 10 per page gives 2, and 2*10 < 25 raises it to 3 pages. With
    // zero hits the count is 0 and no page is written.
    int pageCount = ( totalHits / hitsPerPage );

    if ( pageCount * hitsPerPage < totalHits )
      ++ pageCount;
    totalPages = pageCount;

    lastPage = pageCount;

    // When pages after the first are wanted, page 1 is skipped and lastPage is the same ceiling
    // count, so 25 hits at 10 per page writes only pages 2 and 3.
    if ( !shortResultOnly ) {
      firstPage = 2;
      lastPage = totalHits / hitsPerPage;

      if ( totalHits % hitsPerPage != 0 )
        lastPage++;
    }

    for ( int i = firstPage; i <= lastPage; i++ ) {
      // The last hit of page i is clamped to the total: page 3 of 25 hits at 10 per page gives 30,
      // reduced to 25.
      lastHit = i * hitsPerPage;

      if ( totalHits < lastHit )
        lastHit = totalHits;

      // Only the final page of the range is told it is the last, which drops its next links.
      boolean didCall = writePages( i, lastHit, ( i == lastPage ) );

      if ( didCall )
        hasLinks = false;
    }

    return shortResultOnly && hasLinks;
  }

  /**
   * Returns the filename from the specified path.
   * <p>
   * Path can be any one of the following:
   * <ul>
   * <li>No path specified. (If /, \ don't exist in path)
   * <li>Single path specified. Only / or \.
   * <li>Multipath specified. Both / and \.
   * </ul>
   * 
   * @param path A file path.
   * @return Everything after the last / or \.
   */
  private static String stripDirectory( String path ) {
    String retStr = "";
    char currC = (char) 32;
    int numC = 0, numP = 0, currS = 0;

    // First pass: counts the '/' and '\' characters up to the first newline.
    int pathLen = path.length();
    for ( int i = 0; i < pathLen; ++ i ) {
      currC = path.charAt( i );

      if ( ( currC == '/' ) || ( currC == '\\' ) )
        ++ numP;

      if ( currC == '\n' )
        break;
    }

    // Second pass: once numC equals numP, that is after the last counted separator, every
    // character is copied. A copied newline ends the copy and stays in the result. For example,
    // "out/res\q" yields "q".
    if ( numP != 0 ) {
      for ( int i = 0; i < pathLen; ++ i ) {
        if ( numC == numP ) {
          currC = path.charAt( i );
          retStr += currC;

          if ( currC == '\n' )
            return retStr;
        }

        currC = path.charAt( i );

        if ( ( currC == '/' ) || ( currC == '\\' ) )
          ++ numC;
      }// end for

      return retStr;
    }// end if
    else {
      // A path with no separator is returned whole, so "res" stays "res".
      retStr = path;
    }// end else

    return retStr;
  }

  private String pageFileName( int i ) {
    // The index is zero-padded to at least three digits: 0 gives "_000.htm", 12 gives "_012.htm"
    // and 1234 gives "_1234.htm".
    String fileName = new Integer( i ).toString();
    while ( fileName.length() < 3 )
      fileName = "0" + fileName;

    return "_" + fileName + ".htm";
  }

  private String removeNextBlock( String str ) {
    final String openTag = "<!NR_NEXT_BLOCK>";
    final String closeTag = "<!/NR_NEXT_BLOCK>";
    int openIdx, closeIdx;

    // Only the first pair of tags is used. The text from the open tag up to, but not including,
    // the close tag is dropped. If a tag is missing or the tags are out of order, the string is
    // returned unchanged.
    openIdx = str.indexOf( openTag );
    closeIdx = str.indexOf( closeTag );

    if ( ( openIdx == -1 ) || ( closeIdx == -1 ) || ( closeIdx < openIdx ) )
      return str;

    return new String( str.substring( 0, openIdx ) + str.substring( closeIdx ) );
  }

  private String removePrevBlock( String str ) {
    final String openTag = "<!NR_PREV_BLOCK>";
    final String closeTag = "<!/NR_PREV_BLOCK>";
    int openIdx, closeIdx;

    // Same rule as removeNextBlock, applied to the previous-page tags.
    openIdx = str.indexOf( openTag );
    closeIdx = str.indexOf( closeTag );
    if ( ( openIdx == -1 ) || ( closeIdx == -1 ) || ( closeIdx < openIdx ) )
      return str;

    return new String( str.substring( 0, openIdx ) + str.substring( closeIdx ) );
  }

  private String replaceAll( String in, String oldStr, String newStr ) {
    StringBuffer outBuffer = new StringBuffer( 5000 );
    int startIdx = 0;
    int endIdx = -1;
    int incr = oldStr.length();

    // Matches are found left to right without overlap, and text already replaced is not scanned
    // again: replacing "aa" in "aaa" with "b" gives "ba".
    while ( ( endIdx = in.indexOf( oldStr, startIdx ) ) != -1 ) {
      outBuffer.append( in.substring( startIdx, endIdx ) );
      outBuffer.append( newStr );
      startIdx = endIdx + incr;
    }

    outBuffer.append( in.substring( startIdx ) );
    return outBuffer.toString();
  }

  // Escapes a value for use inside a single-quoted JavaScript string.
  private static String escapeJs( String s ) {
    StringBuffer out = new StringBuffer( s.length() + 16 );
    for ( int i = 0; i < s.length(); i++ ) {
      char ch = s.charAt( i );
      // Backslashes and quotes are escaped in the same single pass, so no character is escaped
      // twice. '<' becomes \x3c so that a value such as "</script>" cannot close the surrounding
      // script element.
      if ( ( ch == '\\' ) || ( ch == '\'' ) || ( ch == '"' ) )
        out.append( '\\' ).append( ch );
      else if ( ch == '<' )
        out.append( "\\x3c" );
      else if ( ch == '\n' )
        out.append( "\\n" );
      else if ( ch == '\r' )
        out.append( "\\r" );
      else
        out.append( ch );
    }
    return out.toString();
  }

  // Escapes a value for use inside a double-quoted HTML attribute.
  private static String escapeHtml( String s ) {
    StringBuffer out = new StringBuffer( s.length() + 16 );
    for ( int i = 0; i < s.length(); i++ ) {
      char ch = s.charAt( i );
      // Escapes the five HTML-significant characters so a value cannot end the double-quoted
      // attribute or open a tag.
      if ( ch == '&' )
        out.append( "&amp;" );
      else if ( ch == '<' )
        out.append( "&lt;" );
      else if ( ch == '>' )
        out.append( "&gt;" );
      else if ( ch == '"' )
        out.append( "&quot;" );
      else if ( ch == '\'' )
        out.append( "&#39;" );
      else
        out.append( ch );
    }
    return out.toString();
  }

  private String buildSearchForm() {
    // INPUT TAG
    String ret = "<script>\n";
    String terms = form.getTerms().trim();
    String oper = form.getOperator();

    // Replace #phrase# with \'phrase\'
    if ( terms.charAt( 0 ) == '#' ) {
      // A phrase such as "#big cat#" loses its # delimiters and becomes \'big cat\' inside the
      // generated JavaScript string, so the script sets the field to 'big cat' with quotes.
      terms = terms.substring( 1 ).trim();
      if ( terms.endsWith( "#" ) )
        terms = terms.substring( 0, terms.length() - 1 ).trim();
      terms = "\\'" + escapeJs( terms ) + "\\'";
    } else
      terms = escapeJs( terms );

    // mergeQuery runs on submit and copies the previous terms into the hidden terms field, so the
    // new query is combined with the old one.
    ret += "<!-- \nfunction mergeQuery() { document.forms[0].terms.value = '" + terms + "';\n";

    // Create the logical operator (AND or OR).
    if ( ( oper != null ) && ( oper.length() != 0 ) ) {
      // If there's already an OR operator in the expression --then
      // embed in parens
      // otherwise, just concat the operator to the current search.
      ret += "if ( document.forms[0].opt_terms.value.indexOf( \" or \" ) != -1 || ";
      // If the user's new terms contain " or " or '|', they are wrapped in parentheses before the
      // operator is prefixed; otherwise the operator is simply placed in front of them.
      ret += "document.forms[0].opt_terms.value.indexOf( '|' ) != -1 )\n";
      ret += "    document.forms[0].opt_terms.value = '" + escapeJs( oper )
          + "(' + document.forms[0].opt_terms.value + ')';\n";

      ret += "else\n";
      ret += "    document.forms[0].opt_terms.value = '" + escapeJs( oper )
          + "' + document.forms[0].opt_terms.value;\n";
    }

    ret += "return true; } \n// --> \n</script>\n";

    // The form posts to the host and port from Settings. Each hidden field copies one of the
    // searcher's options, HTML-escaped for a double-quoted attribute.
    ret += "<FORM onSubmit=\"mergeQuery()\" ACTION=http://" + Settings.getServerHost() + ":"
        + Settings.getServerPort() + "/ ";
    ret += "METHOD=GET NAME=search>";
    ret += "<INPUT TYPE=hidden NAME=nosort VALUE=\""
        + escapeHtml( String.valueOf( form.getNoSort() ) ) + "\">";

    ret += "<INPUT TYPE=hidden NAME=method VALUE=\""
        + escapeHtml( String.valueOf( form.getMethod() ) ) + "\">";
    ret += "<INPUT TYPE=hidden NAME=scope VALUE=\""
        + escapeHtml( String.valueOf( form.getScope() ) ) + "\">";
    ret += "<INPUT TYPE=hidden NAME=format VALUE=\""
        + escapeHtml( String.valueOf( form.getFormat() ) ) + "\">";
    ret += "<INPUT TYPE=hidden NAME=terms VALUE=\"\">";

    // The database field is written only when the searcher has a database, so the query otherwise
    // omits it.
    if ( form.getDatabase() != null )
      ret += "<INPUT TYPE=hidden NAME=database VALUE=\""
          + escapeHtml( String.valueOf( form.getDatabase() ) ) + "\">";

    ret += "<P> <B>Search terms:</B><BR> <INPUT TYPE=TEXT NAME=opt_terms SIZE=30>";
    ret += "</FONT> <INPUT type =submit NAME=submit  VALUE=Search&nbsp;within&nbsp;results><B></BR>";

    return ret;
  }

  public void printTo( PrintStream ps, ResultPageWriter rec, DocumentRecord cp ) {

  }

  private void writePrevLink( int currentPage, PrintWriter outFile ) {
    // The previous page is at file index currentPage-2, because page N is stored at index N-1.
    html = "\n<a href= \"" + linkPrefix + pageFileName( currentPage - 2 ) + "\">\n<font color=red>";
    html += "\n<IMG SRC=\"prev.gif\" ALT=\" Previous page \" ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>";
    html += "\n</font></a> \n";
    outFile.println( html.toString() );
  }

  // Writes the custom hit template once for every hit of the page.
  private void writeHitBlocks( int startHit, int lastHit, PrintWriter outFile, StringBuffer str ) {
    // The loop passes global 1-based hit numbers, so writeHitTemplate can derive both the
    // page-relative and the overall number.
    for ( int i = startHit; i <= lastHit; i++ )
      writeHitTemplate( hits.getHit( i ), outFile, str, i, startHit );
  }

  private void writeBlock( int startHit, int lastHit, PrintWriter outFile, StringBuffer str,
      int currentPage, boolean isFirstPage, boolean isLastPage ) {
    String ret = new String( str );

    // Page currentPage+1 is stored at index currentPage, and page currentPage-1 at index
    // currentPage-2.
    String nextPage = linkPrefix + pageFileName( currentPage );
    String prevPage = linkPrefix + pageFileName( currentPage - 2 );
    // The current-page value is written with a leading space.
    String pageNum = " " + currentPage;

    // Replace tokens with values if necessary.
    if ( !isLastPage )
      ret = replaceAll( ret, "<!NR_NEXT_PAGE>", nextPage );
    else
      ret = removeNextBlock( ret );
    if ( !isFirstPage )
      ret = replaceAll( ret, "<!NR_PREVIOUS_PAGE>", prevPage );
    else
      ret = removePrevBlock( ret );
    ret = replaceAll( ret, "<!NR_CURRENT_PAGE>", String.valueOf( pageNum ) );
    ret = replaceAll( ret, "<!NR_HITS_PER_PAGE>", String.valueOf( hitsPerPage ) );
    ret = replaceAll( ret, "<!NR_TOTAL_PAGES>", String.valueOf( totalPages ) );
    ret = replaceAll( ret, "<!NR_TOTAL_HITS>", String.valueOf( totalHits ) );
    ret = replaceAll( ret, "<!NR_MAX_HITS_ALLOWED>", String.valueOf( maxHits ) );
    // The search-form token becomes the generated form, or an empty string when there is no
    // searcher.
    ret = replaceAll( ret, "<!NR_SEARCH_WITHIN_SEARCH>",
        String.valueOf( form != null ? buildSearchForm() : "" ) );

    outFile.println( ret.toString() );
  }

  private void writeExpandedHits( int startHit, int lastHit, PrintWriter outFile ) {
    for ( int i = startHit; i <= lastHit; i++ )
      writeExpandedHit( hits.getHit( i ), outFile, i );
  }

  private void writeNextLink( int currentPage, PrintWriter outFile ) {
    // Besides writing the link, this method prints a trace line to standard output that names the
    // next page's file.
    html = "\n<dt>\n<p><a href= \"" + linkPrefix + pageFileName( currentPage )
        + "\">\n<font color=red>";
    System.out.println( " *****  WrtNxtPntr.  Wrote link  to next page("
        + ( currentPage + 1 ) + "): " + linkPrefix + pageFileName( currentPage ) );

    html += "\n  <IMG SRC=\"next.gif\" ALT=\"  Next  page \"  ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>";
    html += "\n</font></a>";
    outFile.println( html.toString() );
  }

  private void writeHitTemplate( ResultPageWriter hit, PrintWriter outFile, StringBuffer str2,
      int hitNum, int startHit ) {
    String ret = new String( str2 );
    String htm = "";

    // Append a #1 anchor to .htm hits when both options are enabled.
    int testPDF = hit.toString().toLowerCase().indexOf( ".htm" );
    if ( ( Settings.isPdfSearch() == true ) && ( Settings.isHighlighting() == true )
        && ( testPDF > 0 ) ) {
      htm = new String( "#1" );
    } // end if

    // Page-relative number: on a page starting at hit 21, hit 23 is shown as 3.
    ret = replaceAll( ret, "<!NR_PAGE_HIT_NUM>",
        String.valueOf( hitNum - startHit + 1 ) );
    ret = replaceAll( ret, "<!NR_TOTAL_HIT_NUM>", String.valueOf( hitNum ) );
    ret = replaceAll( ret, "<!NR_URL>", new StringBuffer(
        String.valueOf( hit.getUrl().toString() ) ).append( htm ).toString() );
    ret = replaceAll( ret, "<!NR_CONTENT>", hit.getContent() );
    // Without a title, use the URL up to any query string.
    String titleStr = hit.getTitle();
    // A URL whose only '?' is its first character is kept whole, because idx must be greater than
    // 0 for it to be cut.
    if ( titleStr.equals( "" ) ) {
      titleStr = hit.getUrl().toString();
      int idx = titleStr.indexOf( "?" );
      if ( idx > 0 )
        titleStr = titleStr.substring( 0, idx );
    }
    ret = replaceAll( ret, "<!NR_TITLE>", titleStr );

    // Process user defined meta-tags.
    for ( int i = 0; i < hit.getMetaCount(); i++ ) {
      String tag = hit.getMeta( i );
      if ( tag == null )
        tag = "Not Defined";
      ret = replaceAll( ret, "<!NR_UDMVE" + ( i + 1 ) + ">", tag );
    }

    // Frequency and size are padded with a space on each side.
    ret = replaceAll( ret, "<!NR_FREQ>", " " + hit.getFrequency() + " " );
    ret = replaceAll( ret, "<!NR_SIZE>", " " + hit.getSize() + " " );

    outFile.println( ret.toString() );

  }

  private void writeExpandedHit( ResultPageWriter hit, PrintWriter outFile, int hitNum ) {
    String htm = "";

    String titleStr = hit.getTitle();

    // Append a #1 anchor to .htm hits when both options are enabled.
    int testPDF = hit.toString().toLowerCase().indexOf( ".htm" );
    if ( ( Settings.isPdfSearch() == true ) && ( Settings.isHighlighting() == true )
        && ( testPDF > 0 ) ) {
      htm = new String( "#1" );
    } // end if

    // Without a title, use the URL up to any query string.
    html = "<dt><p>" + ( hitNum ) + ".<a href= \"" + hit.getUrl() + htm;
    if ( titleStr.equals( "" ) ) {
      String ret = hit.getUrl().toString();
      int idx = ret.indexOf( "?" );
      if ( idx > 0 )
        html += "\" style=\"text-decoration:none\">\n<strong>" + ret.substring( 0, idx );
      else
        html += "\" style=\"text-decoration:none\">\n<strong>" + ret;
    } else
      html += "\"style=\"text-decoration:none\">\n<strong>" + titleStr;

    html += "</strong></a></dt>";
    outFile.println( html.toString() );

    html = "<dd>" + hit.getContent();
    outFile.println( html.toString() );

    html = "<dd><font size=1><a href= \"" + hit.getUrl() + htm
        + "\" style=\"text-decoration:none\">";
    outFile.println( html.toString() );

    html = hit.getUrl() + "</a>";
    outFile.println( html.toString() );

    html = "Frequency " + hit.getFrequency() + " ";
    html += " - size " + hit.getSize() + " " + "bytes </font></dd>";

    outFile.println( html.toString() );
    html = "";
    // The hit writes its own extra details into the same writer before the paragraph is closed.
    hit.writeDetails( outFile, true );

    outFile.println( "</p>\n" );
  }

  private void writeCompactHit( ResultPageWriter hit, PrintWriter outFile, int no ) {
    String htm = "";

    // Append a #1 anchor to .htm hits when both options are enabled.
    int testPDF = hit.toString().toLowerCase().indexOf( ".htm" );
    if ( ( Settings.isPdfSearch() == true ) && ( Settings.isHighlighting() == true )
        && ( testPDF > 0 ) ) {
      htm = new String( "#1" );
    } // end if

    // Without a title, use the URL.
    html = "<dt><p>" + ( no ) + ".<a href= \"" + hit.getUrl() + htm;
    String titleStr = hit.getTitle();
    if ( titleStr.equals( "" ) ) {
      html += "\" style=\"text-decoration:none\">\n<strong>" + hit.getUrl();
      html += "</strong></a></dt>";
    } else {
      html += "\"style=\"text-decoration:none\">\n<strong>" + titleStr;
      html += "</strong></a></dt>";
    } // end else

    html += "\n<dd><font size=1> Frequency " + hit.getFrequency() + " ";
    html += " - size " + hit.getSize() + " " + "bytes </font></dd>";

    outFile.println( html.toString() );
    html = "";
    hit.writeDetails( outFile, true );

    outFile.println( "</p>\n" );
  }

  private void writeResultPages( PrintWriter outFile, int currentPage, boolean isFirstPage,
      boolean isLastPage ) {
    int totalResultPages = 1;
    int i = 1;

    // The page bar is written only when there is more than one page. For example, 25 hits at 10
    // per page gives ceil(2.5) = 3 page links.
    if ( totalHits > hitsPerPage ) {
      // Calculate total result pages, rounding up any fraction to the next page.
      totalResultPages = (int) Math.ceil( (double) totalHits / hitsPerPage );

      outFile.println( "<p><span> <font color=#000066> Result Pages: </font>" );

      if ( isFirstPage == false ) {
        outFile.println( "<a href=\"" + linkPrefix + pageFileName( currentPage - 2 ) +
            "\"style=\"text-decoration:none\">" + "[&lt;&lt; Prev]" + "</a>" );
      } // end if

      // Each page number links to file index i-1. The current page is printed as plain text
      // instead of a link.
      for ( i = 1; i <= totalResultPages; i++ ) {
        if ( i != currentPage )
          outFile.println( "<a href=\"" + linkPrefix + pageFileName( i - 1 ) +
              "\"style=\"text-decoration:none\">" + i + "</a>" );
        else
          outFile.println( i + "" );
      } // end for

      // Next link after the page list
      if ( isLastPage == false ) {
        outFile.println( "<a href=\"" + linkPrefix + pageFileName( currentPage ) +
            "\"style=\"text-decoration:none\">" + "[Next &gt;&gt;]" + "</a>" );
      } // end if
      outFile.println( "</span>" );
    } // end if
  } // end writeResultPages

  private void writeAppletParams( PrintWriter outFile ) {
    for ( int i = 1; i <= hits.getCount(); i++ ) {
      ResultPageWriter hit = hits.getHit( i );
    }
  }

  private void writeNavLinks( boolean isFirstPage, boolean isLastPage, int currentPage,
      PrintWriter outFile ) {
    // Builds image links to the previous and next pages, leaving out the previous link on the
    // first page and the next link on the last, and always ends with a rule.
    html = "";
    if ( isFirstPage == false ) {
      html += "<a href= \"" + linkPrefix + pageFileName( currentPage - 2 )
          + "\" TARGET=_self style=\"text-decoration:none\">\n<font color=#000066>";
      html += "\n<IMG SRC=\"prev.gif\" ALT=\" Previous page \" ALIGN=\"left\"  BORDER=0>";
      html += "\n</font></a>\n";
    }

    if ( isLastPage == false ) {
      html += "<a href= \"" + linkPrefix + pageFileName( currentPage )
          + "\" TARGET=_self>\n<font color=red>";
      html += "\n<tab><IMG SRC=\"next.gif\" ALT=\"  Next  page \"  ALIGN=\"right\" BORDER=0>";
      html += "\n</font></a>";
    }
    html += "\n<hr>\n";
    outFile.println( html.toString() );
  }

  private void writeHits( int startHit, int lastHit, PrintWriter outFile ) {

    // Writes each hit of the page in compact form, numbered by its overall 1-based position.
    for ( int i = startHit; i <= lastHit; i++ )
      writeCompactHit( hits.getHit( i ), outFile, i );
  }

}// end class
