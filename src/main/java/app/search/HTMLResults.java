/*
 * Turns a raw search result file into HTML pages: a simple or expanded list split into numbered
 * page files, a single graph page feeding a histogram applet, or a no-results page. getPage is the
 * entry point. countRecords counts the raw lines before the terminator line, five of which make
 * one record, and writes the empty-result page itself when there are none. Otherwise getPage calls
 * writeText or writeGraph by format. When a cached template page exists, its lines are copied
 * around the generated records, split at a marker line. The writers share state through instance
 * fields such as chunk, line, sourceFile and imageBase, so each call on an instance starts from
 * the values the previous call left.
 */
package app.search;

import search.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * Builds the HTML result pages (simple, expanded or graph)
 * from the raw search result data.
 */
public
class HTMLResults {
    /**
     * Record count, set by getPage to the raw lines before the terminator divided by five;
     * writeText uses it to size pages.
     */
    long totalCount;
    /**
     * Line that ends the result data in the raw file; each reader stops when it sees it.
     */
    private static final String	SEARCH_TERMINATOR = "search terminator";
    private static final String DEFAULT_ARG = "default";
    
    //No results page
    private static final String NO_RESULT_HEAD =
	"\n<html><head><title>No Search Result</title></head>";
    private static final String NO_RESULT_BODY_START =
	"\n<body><h1><img src=\"innotchg.gif\"align=\"center\"hspace=\"30\">No Search Results";
    private static final String NO_RESULT_MESSAGE = 
	"<h2>This server contains no documents matching your request.</h2>";
    private static final String NO_RESULT_NOTE =
	"\n<P><I><SUB>\n(In rare cases, this may indicate that your request has exceeded a database limit)\n</SUB></I><P>";

    //Expanded and Simple Constants
    private static final String PAGE_END = "\n</body></html>";
    private static final String RESULT_HEAD = "\n<html><head><title>Search Results</title></head>";
    private static final String RESULT_BODY_OPEN = "\n<BODY BGCOLOR=\"FFFFFF\" BACKGROUND=\"" ;
    private static final String RESULT_HEADER_BANNER = "\"> \n<h3>"
	+ "<font size=4>Thank you for choosing NetResults by Examplesoft!\n"
	+ "<table border=4><td>\n"
	+ "<IMG SRC=\"";
    private static final String RESULT_FOOTER =  "\" ALT=\"Search Results\" WIDTH=\"600\" HEIGHT=\"55\">\n"
	+ "<BR><small><em><HR WIDTH=600><center>\n"
	+"Copyright: 1996-97 <b> Examplesoft Ltd, \n"
	+"</b> Sampletown, Examplia.  <b>  Tel: (555) 010 0199 <b>\n"
	+"<HR WIDTH=600></center></em></td></table>";
    private static final String HR_TAG = "\n<hr>";
    private static final String CURRENT_PAGE_LABEL = "\n<h3>Current page:  ";
    private static final String ENTRY_OPEN = "\n<dt><p><a href= \"" ;
    private static final String ENTRY_LINK_MID = "\">\n<strong>";
    private static final String ENTRY_CLOSE = "</strong></a></dt>";
    
    //Expanded Constants
    private static final String EXPANDED_LINK_OPEN = "\n<p><a href=\"";
    private static final String LINK_MID_RED = "\"><font color=red>\n";
    private static final String PREV_LINK = "<IMG SRC=\"prev.gif\" ALT=\" Previous page \" ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0>\n</font></a>";
    private static final String NAV_LINK_OPEN = "\n<center><a href= \"";
    private static final  String NEXT_LINK = "\">\n<font color=red><IMG SRC=\"next.gif\" ALT=\" Next page \"  ALIGN=\"top\" WIDTH=100 HEIGHT=26 BORDER=0></font></a></center>";

    //Graph constants
    private static final String GRAPH_HEAD = "\n<html><head><title>Frequency Distribution</title></head><body>\n\n<BODY BGCOLOR=\"FFFFFF\" BACKGROUND=\"";
    private static final String GRAPH_BANNER = "\"> \n<h5>"
	+ "<font size=4>Thank you for choosing NetResults by Examplesoft! \n"
	+ "<table border=4><td>\n"
	+ "<IMG SRC=\"";
    private static final String GRAPH_FOOTER = "\"  ALT=\"Search Results\" WIDTH=\"600\" HEIGHT=\"55\">\n"
	+ "<BR><small><em><center><font size = -1>\n"
	+ "Copyright; 1996-97 <b> Examplesoft Ltd,  \n"
	+ "</b> Sampletown, Examplia.  <b>  Tel: (555) 010 0199 <b> \n"
	+ "</center></em></td></table> \n"
	+ "\n<h3><table border=4><td>\n";    
    private static final String APPLET_OPEN = "\n<APPLET PARAM CodeBase=\"";
    private static final String APPLET_TAG =  "\n\" CODE=\"Histogram.class\" WIDTH=480 HEIGHT=420>\n";
    private static final String APPLET_CLOSE = "\n</APPLET></td></table>";
    private static final String PAGE_CLOSE_TAGS = "\n</body></html>";
    private static final String HTML_CLOSE = "</body></html>";
    /**
     * Ends in four blanks that writeGraph later overwrites with the record count and the closing
     * quote.
     */
    private static final String COUNT_PARAM = "\n<PARAM NAME=\"count\"VALUE=\"    ";
    private static final String PARAM_END = "\">\n";
    private static final String NEWLINE = "\n";
    private static final String FREQ_PARAM = "\n<PARAM NAME=\"freq_";
    private static final String VALUE_ATTR = "VALUE=\"";
    private static final String QUOTE="\"";
    private static final String URL_PARAM = "\n<PARAM NAME=\"URL_";
    /**
     * Marker lines in the cached template: the graph page is spliced at the applet tag, text pages
     * at the simple or expanded tag.
     */
    private static final String APPLET_PARAM_TAG = "<!NR_APPLET_PARAM>";
    private static final String EXPANDED_TAG = "<!NR_EXPANDED>";
    private static final String SIMPLE_TAG = "<!NR_SIMPLE>";

    /**
     * Scratch text shared by the writers; in writeText it can carry text from one pass into the
     * next, where it is written before the page file changes.
     */
    String chunk ="";
    String pageFile="", pageDir = "", outputPath ="",pagePrefix="";
    /**
     * Prefix for logo image names; each writer reads it once and then clears it.
     */
    String imageBase = "";
    String firstPageFile = "";
    String urlLine = "";
    String sourceLine = "";
    String previousLine = "";
    String titleLine = "";
    String summaryLine = "";
    String line = "";
    String currentUrl = "";
    String frequency = "";
    String size = "";
    String title = "";
    String nextLine = "";
    String nextPageUrl = "";
    String firstPageUrl = "";
    /**
     * Path of the cached template page; getPage or countRecords sets it before any writer reads
     * it.
     */
    String sourceFile = "";

    /**
     * Writes one graph page, cutPath_000.htm, holding an applet with a count parameter plus a
     * freq_N and a URL_N parameter for each record. getPage passes its output page name as cutPath
     * and its graph option as appletCodeDirectory. rawFile is read five lines per record.
     */
    private
    void writeGraph(String rawFile, String freqDistr, String htmPage, String cutPath, long pageSize,
		    String appletCodeDirectory,
		    String urlPrefix)
        throws IOException {

        int elseCopy;
        int pageNumLen = 0;
        int recordCount = 0;
        int charCount = 0;
        int nSlash = 0, nCountSlash = 0;
        int loopTimes = 0;
        int nRawOption = 0;
        cutPath.length();
        char nPrintChar = (char)32;
        String nPageNumber = "";
        String nPreviousUrl = "";
        // Logo names are built before imageBase is cleared, so only this call sees the prefix.
        String backgroundLogoFile = imageBase + "backLogo.gif";
        String logoFile = imageBase + "alogo.gif";
    
	imageBase = "";	

        // outputPath is the field itself, so the page name is appended to whatever the field
        // already holds.
        outputPath = this.outputPath + cutPath;
        outputPath = outputPath + "_000.htm";

        DataInputStream dataIn = null;
        RandomAccessFile outputStream = null;
        DataInputStream in2 = null;
        try {
            //open the intermediate result file of the search
            FileInputStream in1 = new FileInputStream(rawFile);
            BufferedInputStream in1Buf=new BufferedInputStream(in1);
            dataIn = new DataInputStream(in1Buf);

            //Open page outputfile(.htm file)
            outputStream = new RandomAccessFile(outputPath, "rw");

            //Copy the cached page, if it exists, up to the applet parameter tag
            File checkFile = new File(sourceFile);
            // Lines pass through a three-line window, and each line is written once it is two
            // steps behind. At the applet tag the two held lines are flushed and the tag itself is
            // dropped. With empty window fields, lines A, B, C and the tag give two blank lines,
            // then A, B and C. nRawOption becomes 1 when the template exists and 2 when its tag is
            // found.
            if (checkFile.exists()) {
                nRawOption = 1;
                in2 = new DataInputStream(new FileInputStream(sourceFile));
                while ((line = in2.readLine())!= null){
                    previousLine = sourceLine;
                    sourceLine = urlLine;
                    urlLine = line;
                    try {
                        if(line.trim().equalsIgnoreCase(APPLET_PARAM_TAG)) {
                            outputStream.writeBytes(previousLine.toString());
                            charCount += previousLine.length();
                            outputStream.writeBytes(NEWLINE.toString());
                            charCount += NEWLINE.length();
                            outputStream.writeBytes(sourceLine.toString());
                            charCount += sourceLine.length();
                            chunk = NEWLINE;
                            outputStream.writeBytes(chunk.toString());
                            charCount += chunk.length();
                            sourceLine = "";
                            previousLine = "";
                            urlLine = "";
                            nRawOption =2;
                            break;
                        }
                        else {
                            outputStream.writeBytes(previousLine.toString());
                            charCount += previousLine.length();
                            outputStream.writeBytes(NEWLINE.toString());
                            charCount += NEWLINE.length();
                        }
                    }
                    catch (IOException e) {
                        Log.log(this.toString(), "HTMLResults--generateGraph. --Error dataInCustom: "+e, 1);
                        throw e;
                    }
                }
            }
            // Without a template, the header, logo banner and applet opening are generated
            // instead.
            if (nRawOption < 1) {
                //Put header for the page ie body,
                chunk = GRAPH_HEAD;
                outputStream.writeBytes(chunk.toString());
                charCount += chunk.length();
                outputStream.writeBytes(backgroundLogoFile.toString());
                charCount += backgroundLogoFile.length();
                chunk = GRAPH_BANNER;
                outputStream.writeBytes(chunk.toString());
                charCount += chunk.length();
                outputStream.writeBytes(logoFile.toString());
                charCount += logoFile.length();
                chunk = GRAPH_FOOTER;
                outputStream.writeBytes(chunk.toString());
                charCount += chunk.length();
                //open applet tag
                chunk = APPLET_OPEN;
                outputStream.writeBytes(chunk.toString());
                charCount += chunk.length();
                if (appletCodeDirectory != DEFAULT_ARG)
                    outputStream.writeBytes(appletCodeDirectory.toString());
                else
                    outputStream.writeBytes(DEFAULT_ARG.toString());
                charCount += appletCodeDirectory.length();
                chunk = APPLET_TAG;
                outputStream.writeBytes(chunk.toString());
                charCount += chunk.length();
                chunk = NEWLINE;
                outputStream.writeBytes(chunk.toString());
                charCount += chunk.length();
            }

            // charCount has counted every byte written so far, since writeBytes writes one byte
            // per char, so elseCopy is the file offset just past the count parameter's blanks.
            chunk = COUNT_PARAM;
            outputStream.writeBytes(chunk.toString());
            charCount += chunk.length();
            elseCopy = charCount;
            chunk = NEWLINE;
            outputStream.writeBytes(chunk.toString());
            // Each record starts with its URL and frequency lines; the terminator in either place
            // ends the loop.
            while ((urlLine = dataIn.readLine()) != null){
                if ((urlLine.equals(SEARCH_TERMINATOR)) || ((sourceLine = dataIn.readLine()).equals(SEARCH_TERMINATOR))) 
                    break;
                currentUrl = prefixFileUrl(urlLine, urlPrefix);
                recordCount++;
                // Parameters are numbered from 1 in record order, and their values are
                // HTML-escaped.
                this.chunk = FREQ_PARAM;
                outputStream.writeBytes(chunk.toString());
                chunk = String.valueOf(recordCount);
                outputStream.writeBytes(chunk.toString());
                outputStream.writeBytes(QUOTE.toString());
                outputStream.writeBytes(VALUE_ATTR.toString());
                outputStream.writeBytes(escapeHtml(sourceLine));
                outputStream.writeBytes(PARAM_END.toString());
                
                
                //Include URL  
                this.chunk = URL_PARAM;
                outputStream.writeBytes(chunk.toString());
                chunk = String.valueOf(recordCount);
                outputStream.writeBytes(chunk.toString());
                outputStream.writeBytes(QUOTE.toString());
                outputStream.writeBytes(VALUE_ATTR.toString());
                outputStream.writeBytes(escapeHtml(urlLine));
                outputStream.writeBytes(PARAM_END.toString());
                // The other three lines of the five-line record are read past without being
                // written.
                previousLine = dataIn.readLine();
                titleLine = dataIn.readLine();
                summaryLine = dataIn.readLine();  
            }
            // When the template was split at the tag, its remaining lines follow the parameters;
            // otherwise the applet and page are closed here.
            if(nRawOption != 2) {
                outputStream.writeBytes(APPLET_CLOSE.toString());
                outputStream.writeBytes(PAGE_CLOSE_TAGS.toString());
            }
            else {
                while ((line = in2.readLine())!= null){
                    try {
                        outputStream.writeBytes(line.toString());
                        outputStream.writeBytes(NEWLINE.toString());
                    }
                    catch (IOException e) {
                        Log.log(this.toString(), "HTMLResults--generateGraph. --Error writeBytes: "+e, 1);
                        throw e;
                    }
                }
            }

            //fill in the record count over the blanks of the count parameter
            outputStream.seek(elseCopy - 4);
            chunk =  recordCount+"\">";
            outputStream.writeBytes(chunk.toString());
            if (nRawOption > 0)
                in2.close();
            dataIn.close();
            outputStream.close();
        } catch (IOException e) {
	    Log.log(this.toString(), "HTMLResults--generateGraph. --Error writeBytes: "+e, 1);
            throw e;
        } finally {
            if (in2 != null) in2.close();
            if (dataIn != null) dataIn.close();
            if (outputStream != null) outputStream.close();
        }        
        return;
    }

    /**
     * Writes the simple or expanded list pages, named outputPage_NNN.htm with a three-digit
     * number. With toLastPage false it reads past the first pageSize records and writes the
     * following pages from _001 on; with it true it writes only _000. Each pass of the outer loop
     * fills one page in order: the template's head or a generated header, a page label, the
     * records, then the template's rest with a next-page link.
     */
    private
    void writeText(String sourceData, String format, String cachedPage, String outputPage, long pageSize,
	 String urlPrefix, boolean toLastPage) 
	throws IOException {
        String nPageNumber = "";
        String terminatorLine = "";
        char nPrintChar = (char)32;
        int pageNum = 0;
        int passCount = 0;
        int nRawOption = 0; 
        int loopTimes = 0;
        int nPrintEnd = 0;
        int nLowRecord = 0, nHighRecord = 0;
        int pageNumLen = 0;
	int slashPosition = 0;
	int endPlace = 0;
        int counter = outputPage.length() ;
	int pagesWritten = 0;
	int writeEnabled = 1;
	int navWritten = 0;
	int moreRecords = 1;
	pagePrefix = "";
	pageFile = "";
	pageDir = "";
	 
	//the page prefix is the part of the output path after its last slash
	for (int i = 0; i < counter; i++) {
	    if(outputPage.charAt(i) == '/') {
		slashPosition = slashPosition + 1;
	    }
	    if (outputPage.charAt(i) == (char)10) { 
		break;
	    }
	}
	if(slashPosition != 0) {
	    for (int i = 0; i < counter; i++){        
		if (slashPosition == endPlace) {
		    pagePrefix = pagePrefix + outputPage.charAt(i);
		    if( outputPage.charAt(i) == (char)10) {
			break;
		    }
		}
		if (outputPage.charAt(i) == '/') {
		    endPlace = endPlace + 1;
		}
	    }
	}
	else {
	    pagePrefix = outputPage;
	}
	pageFile = outputPage + "_000.htm";
	pageDir = cachedPage;
	// A page size below 1 falls back to 3.
	if(pageSize < 1 )
	    pageSize = 3;	
	//grow the page size while it divides the record count
	long nDivisorCopy = this.totalCount, nDivisor = this.totalCount;
	// With 12 records and page size 3: 3 divides 12, so the size becomes 4; 4 divides 12, so it
	// becomes 5; 5 does not divide 12, so the loop stops at 5. A size equal to the total becomes
	// the total plus one. For a positive total the final size never divides it, so no full page
	// ends exactly on the last record.
	while (true) {
	    if(this.totalCount == pageSize){
		pageSize = pageSize+1;
		break;
	    }
	    nDivisor = nDivisor / pageSize;
	    if(nDivisor * pageSize == this.totalCount){
		pageSize = pageSize + 1;
		nDivisor = this.totalCount;
	    }
	    else {
		break;
	    }
	}
	DataOutputStream outputStream = null;
        DataInputStream in1 = null;
        DataInputStream in2 = null;
        String backgroundLogoFile = imageBase + "backLogo.gif";
        String logoFile = imageBase + "alogo.gif";
	imageBase = "";
        try {
            File checkFile = new File(sourceFile);

            // A readable template means headers and footers come from it (nRawOption 1); otherwise
            // they are generated.
            if (checkFile.canRead()) {
                nRawOption =1;
            }
            //open raw data
            FileInputStream in1f = new FileInputStream(sourceData);
	    BufferedInputStream in1Buf = new BufferedInputStream(in1f);
	    in1 = new DataInputStream(in1Buf);

	    // In multi-page mode, page 1 is left out: pageNum starts at 1, the previous-page link
	    // targets _000, and writing starts in _001.
	    if(!toLastPage) {
		writeEnabled = 1;
		pageNum++;
		firstPageFile = outputPage + "_000.htm";
		firstPageUrl = pagePrefix + "_000.htm";
		pageFile = outputPage + "_001.htm";
		//skip 5 times the pageSize lines
		//so that we reach the starting point of the next page
		long linesToSkip  = pageSize*5;
		for (long x = 0; x < linesToSkip; x++) {
		    nextLine = in1.readLine();
		    // Reaching the terminator while reading past page 1 means there is no second page, so
		    // nothing more is written.
		    if (nextLine.equals(SEARCH_TERMINATOR)){
			terminatorLine = nextLine;
			moreRecords = 0;
			break;
		    }
		}
	    }

	    if (moreRecords != 0){
		int recordCount = 0;
	        // Each pass reads the first URL of a page here; the inner loop uses it for its first
	        // record and reads later URLs itself.
	        while ( (currentUrl = in1.readLine() )!= null) {
		    recordCount=recordCount + 1;
		    if (currentUrl.equals(SEARCH_TERMINATOR) || moreRecords == 0) {
			break;
		    }
		    // In single-page mode the loop stops after two passes: the first writes _000 and the
		    // second only finishes it.
		    if(toLastPage && passCount > 1) {
			break;
		    }
		    int nPageEnd = 0;
		    long i;
		    for (i=0; i < pageSize;i++){
			// From the second pass on, the file name takes pageNum padded to three digits, so
			// pageNum 2 gives _002.
			if (i == 0) {
			    if (passCount > 0 && nPageEnd == 0) {
				nPageNumber = Integer.toString(pageNum);
				pageNumLen = nPageNumber.length();
				if (pageNumLen <3) {
				    for (int j=0; j < 3 - pageNumLen; j++) {
					nPageNumber = "0" + nPageNumber;
				    }
				}
				nextPageUrl = pagePrefix + "_" + nPageNumber + ".htm";	
				pageFile = outputPage + "_" + nPageNumber + ".htm";
				// On its second pass, single-page mode writes the pending chunk, ends the inner
				// loop after this iteration and turns off further writes.
				if (toLastPage) {
				    if (passCount == 1){
					outputStream.writeBytes(chunk.toString());
					nPageEnd = 1;
					i = pageSize;
					writeEnabled = 0;
				    }
				    if (passCount > 2 ) {
					nPageEnd = 1;
					i = pageSize;
					writeEnabled = 0;
				    }
				}
				if (!toLastPage && passCount > 0)
				    outputStream.writeBytes(chunk.toString());
			    }
			    // In multi-page mode the previous file is closed before the next one opens.
			    if (outputStream != null && !toLastPage)
				outputStream.close();
			    passCount++;
			    if (writeEnabled != 0 || (!toLastPage && passCount > 1)) {
			    if ((writeEnabled != 0 && passCount == 1) || (!toLastPage && pageNum > 0)) {
				outputStream = new DataOutputStream(new FileOutputStream(pageFile));
			    }
			    // Copies the template up to its simple or expanded marker, which becomes an empty
			    // line. in2 is left open just past the marker so the footer step can copy the rest
			    // after the records.
			    if (nRawOption == 1) {
				if (in2 != null) in2.close();
				in2 = new DataInputStream(new FileInputStream(sourceFile));
				while ((line = in2.readLine())!= null) {
                                    try {
					if(line.trim().equalsIgnoreCase(SIMPLE_TAG) || 
					   line.trim().equalsIgnoreCase(EXPANDED_TAG)) {
					    chunk =  NEWLINE;
					    if ((writeEnabled != 0 && passCount == 1) || (!toLastPage && pageNum > 0)) {
						outputStream.writeBytes(chunk.toString());
						break;
					    }
					}
                                        if ((writeEnabled != 0 && passCount == 1) || (!toLastPage && pageNum > 0)) {
					    outputStream.writeBytes(line.toString());
					    outputStream.writeBytes(NEWLINE.toString());
					}
                                    }
                                    catch (FileNotFoundException e) {
                                        Log.log(this.toString(), "HTMLResults--generateText. --Error FileNotFind: "+e, 1 );
                                        throw e;
                                    }
				    catch (IOException e) {
				        Log.log(this.toString(), "HTMLResults--generateText. --Error writeBytes: "+e, 1);
					throw e;
				    }
				}
			    }
			    else if ((toLastPage && pageNum == 0) || (!toLastPage && pageNum > 0)) {
				outputStream.writeBytes(RESULT_HEAD.toString());
				outputStream.writeBytes(NEWLINE.toString());
				outputStream.writeBytes(RESULT_BODY_OPEN.toString());
				outputStream.writeBytes(backgroundLogoFile.toString()); 
				outputStream.writeBytes(RESULT_HEADER_BANNER.toString());
				outputStream.writeBytes(logoFile.toString());
				outputStream.writeBytes(RESULT_FOOTER.toString());
				outputStream.writeBytes(NEWLINE.toString());
			    }
			    // pageNum is raised before the label, so the label is one above the file number:
			    // _001 is labelled page 2 and _002 page 3.
			    chunk = CURRENT_PAGE_LABEL;
			    pageNum++;
			    chunk = chunk+  pageNum + "</h3> ";
			    if ((toLastPage && pageNum == 1) || (!toLastPage && pageNum > 1)) {
				outputStream.writeBytes(chunk.toString());
				outputStream.writeBytes(NEWLINE.toString());
			    }
                            // From the second page number on, an image link back to firstPageUrl
                            // is added.
                            if (pageNum > 1)	{
				chunk = EXPANDED_LINK_OPEN;
				outputStream.writeBytes(chunk.toString());
				chunk = firstPageUrl;
				chunk = chunk + LINK_MID_RED +NEWLINE;
				outputStream.writeBytes(chunk.toString());
				chunk = PREV_LINK;
				outputStream.writeBytes(chunk.toString());
				outputStream.writeBytes(NEWLINE.toString());
                            }

			    if ((toLastPage && pageNum == 1) || (!toLastPage && pageNum > 1)){
				outputStream.writeBytes(HR_TAG.toString());
				outputStream.writeBytes(NEWLINE.toString());
			    }   
			    }
				
			}
			// The first record of a page uses the URL read by the outer loop.
			if(i > 0) {
			    currentUrl = in1.readLine();
			}
			// Each record is five lines: URL, frequency, size, title and summary. The terminator
			// in any of these places marks the end of the data and ends the page.
			if (currentUrl.equals(SEARCH_TERMINATOR)){
			    terminatorLine = currentUrl;
			    nPageEnd=2;
			    moreRecords = 0;
                            break;
                        }
			currentUrl = prefixFileUrl(currentUrl, urlPrefix);
                        frequency = in1.readLine();
                        if (frequency.equals(SEARCH_TERMINATOR)){
			    terminatorLine = frequency;
			    nPageEnd= 2;
			    moreRecords = 0;
			    break;
			}
                        size = in1.readLine();
			if (size.equals(SEARCH_TERMINATOR))
			{
			terminatorLine = size;
			nPageEnd =2;
			moreRecords = 0;
			break;
			}
			// The first five characters of the size line are dropped here, six of the title and
			// nine of the summary; substringFrom keeps a line that is too short as it is.
			size = substringFrom(5,size);
                        title = in1.readLine();
                        if (title.equals(SEARCH_TERMINATOR))
			{
			terminatorLine = title;
			nPageEnd =2;
			moreRecords = 0;
			break;
			}
                        title = substringFrom(6,title);
			// An empty title falls back to the URL as the link text.
			if (title.length() == 0)
			{
			title = currentUrl;
			}
			nextLine = in1.readLine();
			if (nextLine.equals(SEARCH_TERMINATOR)){
			    terminatorLine = nextLine;
			    nPageEnd=2;
			    moreRecords = 0;
			    break;
			}
                        nextLine = substringFrom(9,nextLine);
			chunk = ENTRY_OPEN;
                        chunk = chunk + escapeHtml(currentUrl)    + ENTRY_LINK_MID;
			chunk = chunk + escapeHtml(title)  + ENTRY_CLOSE ;
			// Output is gated by writeEnabled, which single-page mode clears on its second pass.
			if (writeEnabled != 0 || (writeEnabled == 0 && passCount > 2)){
			    outputStream.writeBytes(chunk.toString());
			}
			// Expanded format adds the summary, the URL as a visible link, the frequency and the
			// size; otherwise only frequency and size follow the title.
			if((format.trim()).equalsIgnoreCase("expanded"))
			{
			chunk = "\n<dd> "+ escapeHtml(nextLine) +" \n";
			if (writeEnabled != 0 || (writeEnabled == 0 && passCount > 2)){
			    outputStream.writeBytes(chunk.toString());
			}
			chunk = "<dd><font size=-1><a href= \"";
			chunk = chunk + escapeHtml(currentUrl) + "\">\n"+ escapeHtml(currentUrl) + "</a>";
                        chunk = chunk +"\nFrequency "+ escapeHtml(frequency)+" ";
			if (writeEnabled != 0 || (writeEnabled == 0 && passCount > 2)){
			    outputStream.writeBytes(chunk.toString());
			}
                        chunk = " - size "+ escapeHtml(size) + " bytes </font></dd></p>\n";
			if (writeEnabled != 0 || (writeEnabled == 0 && passCount > 2)){
			    outputStream.writeBytes(chunk.toString());
			}
			}
                        else {
			    chunk = "<dd><font size=-1> Frequency "+escapeHtml(frequency)+" ";
			    if (writeEnabled != 0 || (writeEnabled == 0 && passCount > 2)){
				outputStream.writeBytes(chunk.toString());
			    }
			    chunk = " - size "+ escapeHtml(size) + " bytes </font></dd> </p> ";
			    if (writeEnabled != 0 || (writeEnabled == 0 && passCount > 2)){
				outputStream.writeBytes(chunk.toString());
				chunk = "";
			    }
			}
                    }
		if (nPageEnd == 0 || nPageEnd == 1 || nPageEnd == 2) {
		    // pagesWritten counts finished pages for the next-link test.
		    pagesWritten = pagesWritten + 1;
		    // The rest of the template is copied line by line without added line ends. A link to
		    // the file numbered by the already raised pageNum goes after its first <hr> line, so
		    // file _001 (pageNum 2) links to _002. The link is left out when the data ran out,
		    // when i went past pageSize (the single-page switch does this), or when the pages
		    // written hold exactly the total. For example, 12 records in pages of 5 give 10 after
		    // two pages, so the link is written.
		    if (nRawOption > 0) {
			chunk = "";
			int navAdded = 0;
			while ((line = in2.readLine()) != null){
			try {
                            outputStream.writeBytes(line.toString());
			    if(line.toLowerCase().trim().equalsIgnoreCase("<hr>") && navAdded == 0) {
				chunk = NAV_LINK_OPEN;
				nPageNumber = Integer.toString(pageNum);
				pageNumLen = nPageNumber.length();
				if (pageNumLen <3) {
				    for (int j=0; j < 3 - pageNumLen; j++) {
					nPageNumber = "0" + nPageNumber;
				    }
				}
				chunk = chunk+pagePrefix+"_"+nPageNumber+".htm";
				chunk = chunk+ NEXT_LINK +"<HR>";
				if (nRawOption == 0) {
				    chunk = chunk +  HTML_CLOSE;
				}
				if (!terminatorLine.equals(SEARCH_TERMINATOR) && i <= pageSize && nDivisorCopy != pageSize * pagesWritten)
				    outputStream.writeBytes(chunk.toString());
				navAdded = 1;
				chunk = "";
			    }
			}
			catch (FileNotFoundException e) {
			    Log.log(this.toString(), "HTMLResults--generateText. --Error FileNotFind: "+e, 1 );
			    throw e;
			}
			catch (IOException e) {
			    Log.log(this.toString(), "HTMLResults--generateText. --Error writeBytes: "+e, 1);
			    throw e;
			}
			}
		    }
		    else {
			// Without a template, a rule, the next-page link and the closing tags end the page.
			// navWritten stops pageNum 1 from writing this more than once, and later pages reset
			// it.
			chunk = "";
			chunk =	"<HR>" +NAV_LINK_OPEN;
			nPageNumber = Integer.toString(pageNum);
			pageNumLen = nPageNumber.length();
			if (pageNumLen <3) {
			    for (int j=0; j < 3 - pageNumLen; j++) {
				nPageNumber = "0" + nPageNumber;
			    }
			}
			chunk = chunk+pagePrefix+"_"+nPageNumber+".htm";
			chunk = chunk+ NEXT_LINK +"<HR>";
			chunk = chunk +  HTML_CLOSE;
			if (!terminatorLine.equals(SEARCH_TERMINATOR) && navWritten == 0) {
			    outputStream.writeBytes(chunk.toString());
			    if(pageNum == 1)
				navWritten=1;
			    if(pageNum > 1)
				navWritten=0;
			}
			chunk = "";
			terminatorLine = "";
		    }
		}
		// The file and URL of this pass carry over; firstPageUrl supplies the previous-page link
		// on the next pass.
		firstPageFile = pageFile;
		firstPageUrl = nextPageUrl;
	      }
	    }
        }
	catch (IOException e) {
	    Log.log(this.toString(), "HTMLResults--generateText. --Error writeBytes: "+e, 1 );
                throw e;
            }
	catch (NullPointerException npe)
	{
	Log.log(this.toString(), "HTMLResults--generateText. --Error writeBytes: "+npe, 1 );
                throw npe;
	} 
	finally {
            try {
                if (outputStream != null) outputStream.close();
                if (in1 != null) in1.close();
                if (in2 != null) in2.close();
            }
            catch (FileNotFoundException e) {
                    Log.log(this.toString(), "HTMLResults--generateText. --Error FileNotFind: "+e, 1 );
                    throw e;
            }
            catch (IOException e) {
                Log.log(this.toString(), "HTMLResults--generateText. --Error close: "+e, 1 );
                throw e;
            }
        catch (NullPointerException e)
	{
	Log.log(this.toString(), "HTMLResults--generateText. --Error FinalyError: "+e, 1 );
                throw e;
	} 
	}
    }
            
    /**
     * Counts the records, writes pages in the requested format, and returns singlePageOption. The
     * return is forced to false when the records fit within pageSize or the format is graph; for
     * example, 4 records with pageSize 5 return false.
     */
    public
    boolean getPage (String sourceData, String format,String cachedPage,String outputPage, long pageSize, String graphOption,String cutPath,String urlPrefix,boolean singlePageOption )
	throws IOException {
	// countRecords returns the number of raw lines before the terminator, or 0 after writing the
	// empty page itself; 60 lines give 12 records.
	totalCount=countRecords( sourceData,  outputPage,  cachedPage); //raw data lines are counted, if below 1, raw data was empty
	this.totalCount =  this.totalCount / 5;
	// Raw format writes no pages here.
	if (format.equalsIgnoreCase("raw"))
	    this.totalCount=0;    
        try {
	    if(totalCount > 0) {
		// The writers read the template through sourceFile, so it is set before they run.
		sourceFile=cachedPage; 
		if    (format.equalsIgnoreCase("simple"))  //SIMPLE
		    writeText(sourceData, format, cachedPage, outputPage, pageSize, urlPrefix,singlePageOption);
		else if (format.equalsIgnoreCase("expanded")) //EXPANDED
		    writeText(sourceData, format, cachedPage, outputPage, pageSize, urlPrefix,singlePageOption);
		else if (format.equalsIgnoreCase("graph"))  //GRAPH
		    writeGraph(sourceData, format, cachedPage, outputPage, pageSize, graphOption,urlPrefix);
		else writeText(sourceData, "simple", cachedPage, outputPage, pageSize, urlPrefix,singlePageOption);
	    }
	}
        catch (IOException e) {
	    Log.log(this.toString(), "HTMLResults--getPage. --Error page's generate: "+e, 1);
            throw e;
        }
	// Compares against the pageSize given, not the one writeText enlarged.
	if (totalCount <= pageSize)
	    singlePageOption = false;
	if (format.equalsIgnoreCase("graph"))
	    singlePageOption = false;
	return singlePageOption;
   
    } 
    
    /**
     * Returns the second word of the first line whose first word equals formatName, ignoring case,
     * skipping blank lines; for example, the line "expanded tmpl.htm" with EXPANDED gives
     * tmpl.htm. Returns an empty string when no line matches or reading fails.
     */
    private
    String matchFormat(String filename, String formatName) {
    String token = "";

    try {
         RandomAccessFile in3 = new RandomAccessFile(filename, "r");
         StringTokenizer st;
	    String line;
	    while ((line = in3.readLine()) != null) {
	        st = new StringTokenizer(line);
	        if (st.countTokens() == 0)
	            continue;
  	        if(!formatName.equalsIgnoreCase(st.nextToken()))
     	            continue;

  	        in3.close();
	        if(st.hasMoreTokens()) {
		    token = st.nextToken();
	        }
  	     break;
         }
         in3.close();
    } catch (IOException e) {
	Log.log(this.toString(), "HTMLResults--matchFormat. --Error of readLine: "+e, 1);
        token = "";
    }
    return token;
    }

   /**
    * Counts the lines before the terminator, or to end of file, and returns that count when it is
    * above zero, writing nothing. With no data lines it writes outputPage_000.htm itself and
    * returns 0. That page holds the template's lines joined without line ends, followed by the
    * no-results page when the template had at most one line or is missing.
    */
   private
    int countRecords(String sourceData, String outputPage, String cachedPage)
	throws IOException {
	int isEmpty = 0, recordCount = 0;
	DataInputStream dataIn = null;
	DataOutputStream outputStream = null;
	DataInputStream in2 = null;
	try {
	    FileInputStream in1 = new FileInputStream(sourceData);
	    BufferedInputStream in1Buf=new BufferedInputStream(in1);
	    dataIn = new DataInputStream(in1Buf);
    	    while ((line = dataIn.readLine()) != null)
	    {
		if (line.equals(SEARCH_TERMINATOR)) 
		    break;
		recordCount++;
	    }
	    if (recordCount > 0){
		dataIn.close();
		return recordCount;
	    }
	    String htmlPage = outputPage + "_000.htm";
            outputStream = new DataOutputStream(new FileOutputStream(htmlPage));
	    line = "";
	    int rawEmpty = 0;
	    // Sets sourceFile here, because getPage sets it only when there is data.
	    this.sourceFile = cachedPage;
	    File checkFile = new File(sourceFile);
	    int accessAllowed = 0;
	    if (checkFile.exists()) {
                if(checkFile != null)
                    checkFile = null;
		in2 = new DataInputStream(new FileInputStream(sourceFile));
		accessAllowed = 1;
		while(accessAllowed !=0 && (line = in2.readLine())!= null)
		    {
			StringBuffer rawDataLine = new StringBuffer(line);
			try
			{
			    outputStream.writeBytes(rawDataLine.toString());
			}
			catch (IOException e) {
			    Log.log(this.toString(), "HTMLResults--rawDataEmpty. --Writing on htmlPage: "+e, 1);
			    throw e;
			}
			rawEmpty++;
		    }
		}
	    if (accessAllowed != 0)
		in2.close();
	    // write a no-results page when the cached page gave at most one line
	    if (rawEmpty <=1)
		{
		    try
		    {
			outputStream.writeBytes(NO_RESULT_HEAD.toString());
			outputStream.writeBytes(NO_RESULT_BODY_START.toString());
			outputStream.writeBytes(NO_RESULT_MESSAGE.toString());
			outputStream.writeBytes(NO_RESULT_NOTE.toString());
			outputStream.writeBytes(PAGE_END.toString());
		    }
		    catch (IOException e) {
			Log.log(this.toString(), "HTMLResults--rawDataEmpty. --Error htmlPage-writeBytes: "+e, 1);
			throw e;
		    }
		}
	    if (dataIn != null)	
	        dataIn.close();
	    if (outputStream != null)
		outputStream.close();
	    if (in2 != null)
		in2.close();
	}
	catch (IOException e) {
	    Log.log(this.toString(), "HTMLResults--rawDataEmpty. --Error dataIn-readLine: "+e, 1);
	    throw e;
	}
	finally {
	    if (dataIn != null) dataIn.close();
	    if (outputStream != null) outputStream.close();
	    if (in2 != null) in2.close();
	}
	return 0;
   }

    /**
     * Returns a substring starting at start to the end of the string
     * provided that start is within the range of the string,
     * otherwise returns the entire string
     *
     * @param	start	the start location to substring from
     * @param	input	the string to be substringed
     *
     * @return  a substring starting at start to the end of the string
     *          or the whole string if start is invalid
     */
    public static String substringFrom(int start, String input) {
	// Start 5 on "abcdefg" gives "fg"; start 9, or any negative start, throws inside and the whole
	// string is returned.
	String output=input;
	try {
	    output=input.substring(start); 
	}
	catch(StringIndexOutOfBoundsException ex) {

	}
	return output;
    }

    /**
     * This method inserts a prefix after a leading file:/// of a url.
     * So if the url started with file:/// and prefix
     * was myDir the result starts with file:///myDir
     *
     * @param	url	the url to be modified
     * @param	prefix	the prefix to insert
     *
     * @return  the modified url
     */
    public static String prefixFileUrl(String url,String prefix) {
	if(prefix!=null && prefix.length() != 0) {
	    String toMatch = "file:///";
	    if(url.regionMatches(true,0,toMatch,0,toMatch.length())) 
		return toMatch+prefix+url.substring(toMatch.length());
	}
	return url;
    }

    /**
     * Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b.
     */
    private static String escapeHtml(String text) {
	StringBuffer out = new StringBuffer(text.length());
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    switch (c) {
	    case '&': out.append("&amp;"); break;
	    case '<': out.append("&lt;"); break;
	    case '>': out.append("&gt;"); break;
	    case '"': out.append("&quot;"); break;
	    case '\'': out.append("&#39;"); break;
	    default: out.append(c);
	    }
	}
	return out.toString();
    }
}
