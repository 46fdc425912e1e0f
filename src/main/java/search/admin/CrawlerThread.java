package search.admin;

import app.resource.Spider2;
import app.resource.UrlUtil;
import itm.nr.index2.PathUtil;
import search.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;

public class CrawlerThread extends Thread
{
  private Vector excludedPrefixes	= new Vector(); // prefixes for excluded items
  private PrintStream writer;	        // I/O output stream

  // The following variables contain "input" values:
  private ListCrawlerHandler config;	// setup object
  private CrawlerThread2 context;	// Administration setup object
  private String rootDir;		// name of directory to index
  private String outputName;		// name of output file
  private String cacheName;	        // name of cache directory
  private String url;                   // URL of web page

  /**
   * Constructor initializes internal state
   * @param config Configuration file parameters, if known.
   */
  public CrawlerThread(ListCrawlerHandler config, CrawlerThread2 context)
  {
    this.config = config;
    this.context = context;
  }

  private static String getLogTag() {
    return "List_C";
  }


  /**
   * Close Output Stream
   */
  public void closeWriter()
  {
    this.writer.close();
    this.writer = null;
  }

  /**
   * Load file excludes into the excludedPrefixes array
   * @param  excludeFile, filter terms selected
   */
  public void loadExcludes(String excludeFile)
  {
    FileInputStream stream;
    DataInputStream sourceStream;
    String line = null;

    try {
      stream = new FileInputStream(excludeFile);
      sourceStream = new DataInputStream(stream);
    } catch(FileNotFoundException e) {
      return;
    } // catch

    try {
      while (true) {
	try {
	  line = sourceStream.readLine();
	} catch (IOException IO) {
	  line = null;
	}
	if (line == null) {
	  break;
	}
	if( filterLine(line)==true ) {
	  this.excludedPrefixes.addElement( line );
        } // if
      } // while
    } finally {
      try { 
	stream.close(); 
      } catch (IOException e) {} // catch
    } // finally
  } // loadExcludes()


  /**
   * Load stop-terms into the array data-structure
   * @param catalogName, file name of the catalog file
   */
  public void loadStopTerms(String catalogName)
  {
    String fileName = config.saveToFile( catalogName,
	                             "Crawler_Url_StopTerm_Selected" );

    // construct pointer to filter-term file
    String dirName = context.getSourceName();   // directory name
    String fullName = dirName + File.separator + fileName;	

    // if filter-term exists, load them into vector 
    File sourceFile = new File( fullName );
    if ( sourceFile.exists() ) {
      this.loadExcludes( fullName );
    }

    // set vector to null
    if ( this.excludedPrefixes.size() <= 0 ) {
      this.excludedPrefixes = null;
    } // if
  } // loadStopTerms()


  /**
   * Get output file name
   * @return output file name
   */
  public String getOutputName()
  {
    return this.outputName;
  } // getOutputName()

  /**
   * Open output stream */
  public void openWriter() throws java.io.IOException
  {
    String fileName = config.saveToFile( this.url, 
      "Crawler_Url_StopTerm_List" );

    // construct full file name (of list of filtered terms)
    String fullName = this.context.getSourceName() + File.separator
      + fileName;

    // if output file exists, remove it 
    File outFile = new File( fullName );
    if( outFile.exists() ) {
      outFile.delete();
    } // if

    // open output stream into newly created file
    FileOutputStream outFileStream = new FileOutputStream( fullName );
    this.writer = new PrintStream( outFileStream );
  } // openWriter()

  /**
   * Get cache name
   * @return cache name
   */
  public String getCacheName()
  {
    return this.cacheName;
  } // getCacheName()

  /**
   * Get URL text
   * @return URL text
   */
  public String getUrl()
  {
    return this.url;
  } // getUrl() 


  /*
   * Apply global status parameters
   */
  public void applyGlobals()
  {
    CrawlerHandler.currentStatusName = this.url;
    AdminHandler.activeIndexName = this.rootDir;
    CrawlerHandler.errorCount = 0; 
  } // applyGlobals()


  /**
   * Filter lines according to user preferences
   * @param  line, One line of input
   * @return true value for non-filtered lines, false for "filtered" lines
   */
  public boolean filterLine(String line)
  {
    int count = this.excludedPrefixes.size();
    if( count > 0) {
      int i;
      for ( i=0; i<count; i++ ) {
	String testPrefix = (String)this.excludedPrefixes.elementAt(i);
	if( line.startsWith(testPrefix) ) {
	  return false;
        } // if
      } // for
      return true;
    } // if
    // if there are no prefixes yet, record the current line as the first
    // prefix and filter it
    this.excludedPrefixes.addElement( line ); // add any prefix to list
    return false;
  } // filterLine()


  /**
   * Crawl Remote resources.
   * Crawl remote resources, recursively following links downward through
   * HTML and other files. Note: This contains a call to Spider.
   */
  public void run()
  {
    this.loadConfig();
    int counter=0;
    try {
      while( !CrawlerHandler.listening && counter < 10 ) {
	this.sleep(500);   // try to wait until parent exits
	counter++;         // and notifies even listener before starting
      } // while
    } catch (InterruptedException e) { return; }

    CrawlerHandler.listening = true;

    // pause briefly until other pending tasks are finished
    try {
      while ( CrawlerHandler.pendingCount > 0 ) {
	this.sleep(500);   // check every half-second, forever
	                      //   until finished
      } // while
    } catch (InterruptedException e) { return; }

    CrawlerHandler.pendingCount = 1;

    Log.log(getLogTag(), "Start Crawler", 0);
    String BaseUrl = this.url;
    Vector htmlExtensions = new Vector();
    String prefix = UrlUtil.getBaseUrl(BaseUrl);
    Enumeration spider = null;
    try {
      this.loadStopTerms(this.url);
      try {
	this.openWriter();
      } catch (IOException e) {} // catch

      if (config.getListSize() <= 0) {
	spider = new Spider2(BaseUrl, excludedPrefixes, writer, context);
      } else if (config.getListSize() > 0) {
	spider = new Spider2(BaseUrl, config.getListSize(),
         excludedPrefixes, writer, context);
      } // if
    } catch (MalformedURLException murl) {
      CrawlerHandler.state.setCrawlerRunning2(false, CrawlerState.DEFAULT_STATE);
      Log.log(getLogTag(), murl, "Bad URL in crawler");
      return;
    }
    if (context != null)
    {
      applyGlobals();
      CrawlerHandler.currentRoot = rootDir;
      try{
	while ( ( !CrawlerHandler.state.verbose )
         && ( spider.hasMoreElements() ) ) {
	  URLConnection url = (URLConnection)spider.nextElement();
	  String orig = ((Spider2)spider).current.url;
	  CrawlerHandler.listPort
          = Integer.parseInt( context.getCacheDir() );
	  if (url == null || !orig.startsWith(((Spider2)spider).current.prefix))
	    continue;
	  String sURL = url.getURL().toExternalForm();
	  if (sURL.startsWith(prefix)) {
	    sURL = sURL.substring(prefix.length());
	    if (sURL.length() == 0) sURL = ".";
	  }
	  String type = "F";
	  if (sURL.endsWith("/")) {
	    type = "T";
	  }
	  if (!sURL.equals(".")) {
	    Vector dirs = config.splitPath(sURL, "/");
	    String sFileName = (String)dirs.lastElement();
	    String sFullName = PathUtil.toDisplayName(prefix + sURL);
	        String parserName = AdminHandler.findParser(sFileName, context.callback);
	    if (type.equals("F") && parserName!=null) {
	      int size = url.getContentLength();
	      long date = url.getLastModified();
	      CrawlerThread2.output.println(sFullName + " " + parserName + " " + context.port + " " + size + "_" + date);
	      CrawlerHandler.errorCount++;
	          CrawlerHandler.crawledCount++;
	    } // if
	  }
	  try {
	    InputStream reader = url.getInputStream();
	    // read the document through, stopping early when a stop is requested
	    while (reader.read() != -1 && !CrawlerHandler.state.verbose);
	    reader.close();
	    ((Spider2)spider).seen.put(orig, orig);
	  } catch (IOException ioe) { }
	} // while
	if( this.writer != null ) {
          writer.close();
          this.writer = null;
        }	
        if ( CrawlerHandler.state.getSetByWhich2() 
	  == CrawlerState.INITIAL_SET_BY_WHICH) {
	  CrawlerState.verbose = false;  // turn off 'Stop Now'
	  CrawlerHandler.state.setCrawlerRunning2(false, CrawlerState.DEFAULT_STATE);
	}
	CrawlerHandler.pendingCount = 0;
        Log.log(getLogTag(), "The end of Crawler : exit(2)",
          0);
      } catch (OutOfMemoryError e) {
         CrawlerHandler.state.setCrawlerRunning2(false, CrawlerState.DEFAULT_STATE);
         Log.log(getLogTag(), "Crawler exit" + e, 1);
      } // catch
    } // if
  } // run()


  /**
   * Set output name
   * @param outputName name of output file
   */
  public void setOutputName(String outputName)
  {
    this.outputName = outputName;
  } // setOutputName()


  /**
   * Set Cache Name
   * @param cacheName name of cache directory
   */
  public void setCacheName(String cacheName)
  {
    this.cacheName = cacheName;
  } // setCacheName()

  /**
   * Load configuration data from current environment
   */
  public void loadConfig()
  {
    if (this.config != null) {
      if ( context == null ) {
        rootDir = CrawlerHandler.currentIndex;
        outputName = CrawlerHandler.currentType;
        cacheName = CrawlerHandler.status;
        url = CrawlerHandler.currentUrl;
      } else {
        rootDir = context.getCommand();
        url = context.getServerAddress();
      } // if
    } else {
      Log.log(getLogTag(), "Error in List_C.updateList_c()!", 1);
    }
  } // loadConfig()

}
