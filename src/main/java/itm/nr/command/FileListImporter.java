package itm.nr.command;

import itm.nr.index3.Database;
import search.util.ItemNotFoundException;
import search.util.EscapingProperties;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

//* Processes the crawler file list of an index in a separate thread
public class FileListImporter extends UrlFileCommand
implements FileNames, Runnable
{

	// global data
	public static Database index = null;
	/**
	 * index and crawler are static, so a second importer replaces the values of the first.
	 */
	private String fileName;
	private Hashtable entryTable;
	private Hashtable pendingTable;
	private Thread    worker;
	public static UrlExpandCrawlerThread crawler = null;

	// Constructor
	public FileListImporter( Database indx, String fName )
	{
		super( null );
		index        = indx;
		fileName     = fName;
		// use local class to execute this in a separate thread so we can kill it
		worker = new Thread(this);
		worker.start();
	}

	public void processFileList()
		throws IOException, ItemNotFoundException
	{
		// get the pathName to the index data
		String pathName = index.getPath();
		// The stop term location is set before the null check.
		stopTermDirectory  = pathName;
		stopTermFileName   = "FileList.int";
		if( pathName == null )
			throw new ItemNotFoundException();

		// set up buffered streams to read FileList and update the log file for run
		FileInputStream fis = new FileInputStream( pathName + File.separator + "FileList.int" );
		FileOutputStream out = null;
		try
		{
		// The log named by fileName is created or truncated in the index directory.
		out = new FileOutputStream( pathName + File.separator + fileName );
		DataInputStream entry = new DataInputStream(fis);
		PrintStream logFile   = new PrintStream(out);

		// load the extension list from the index directory
		EscapingProperties ext = NrcpFile.loadExtList( index );

		// go through the list.  For each entry do the following
		// 		write entry to log file
		//		traverse the links at the set level
		String buffer;
		Vector values;

			// line counter, starting at 1
			int depth = 1;

			// read the buffer
			while( (buffer = entry.readLine()) != null )
			{
				// Breaking out of this block skips to depth++, so invalid lines still advance the
				// line counter.
				processEntry:
				{
				// assemble the values
				values = search.util.Tokenizer.tokenize( buffer );
				// Only lines with exactly six fields are used: flag, URL, level, pair code and, in
				// the last field, the server.
				if( values == null || values.size() != 6 )
					break processEntry;

				// see if this is a crawl or write
				int level;
				int remove;
				String server;
				try
				{
					level     = UrlFileCommand.getLetterCode( (String) values.elementAt(2) );
					remove    = UrlFileCommand.getPairCode( (String) values.elementAt(3) );
					server = (String) values.elementAt(5);
				}
				catch( ItemNotFoundException exception )
				{
					// invalid line - just continue
					break processEntry;
				}

				// A "T" line with a server starts a crawler at this depth unless a stop was
				// requested. "T" with server "null" writes the file list, and "F" logs a page that
				// is not crawled.
				if( ((String) values.elementAt(0)).equals( "T" ) && !server.equals("null") )
				{
					// only start a crawler if no stop was requested
					if( !crawlerState.getCrawlerStop() )
					{
					UrlFileCommand.setFlags( true, false );
					crawlerState.setSetByWhich(CrawlerStatus.IDLE);

					// now build and start the crawler
					crawlDepth = depth;
					crawler =
						new UrlExpandCrawlerThread(
						logFile,
                		(String) values.elementAt(1),
						remove,
						ext,
						server,
						pathName,
						depth );
					crawler.startExpansion();
					}
				}
				else
					if( ((String) values.elementAt(0)).equals( "T" ) && server.equals("null") )	
					{
						UrlFileCommand.setLevel( 0, true );
						UrlFileCommand.setFlags( false, true );
						crawlerState.setSetByWhich(CrawlerStatus.IDLE);
						// write the file list entry at the given level
				
						UrlFileCommand.writeFileList( index, logFile, (String) values.elementAt(1), remove, ext, level );
					}
					else if( ((String) values.elementAt(0)).equals( "F" ) )
					{
						// process non crawled page
						String urlPage = (String) values.elementAt(1);
						String mime = null;
						// Level 0 looks up a parser by extension, and a line without one is
						// skipped. Otherwise the level number goes into the mime column.
						if ( level == 0 )
						{
							mime = UrlFileCommand.findParser( urlPage, ext );
							if ( mime == null )
								break processEntry;
						}
						else
							mime = String.valueOf(level);

						// get the local file name matching this url
						String fname  = UrlFileCommand.resolveUrl( index, urlPage );
		        		if ( fname == null )
		        			break processEntry;

		        		// ensure the file exists
		        		File   file   = new File(fname);
		        		if ( !file.exists() )
		        			break processEntry;

		        		// now process it -  line -- url filename links level size_time
		        		long   size   = file.length();
		        		long   stamp  = file.lastModified();
		        		UrlFileCommand.setLevel( 0, true );
						UrlFileCommand.setFlags( false, true );
						crawlerState.setSetByWhich(CrawlerStatus.IDLE);
						// For example, size 2048 and stamp 1234 are written as "2048_1234".
						logFile.println(urlPage+" "+mime+" "+remove+" "+size+"_"+stamp);
		        	}
					// now wait for processing to complete
					while( crawlerState.getCrawlerRunning() ) ;
				}
					// Lines that break out of the block also skip the busy wait on
					// getCrawlerRunning.
					depth++;
			} // while

			// if a crawler was started, signal the end of the list
			if( crawlDepth > 0 )
			{
				// Runs only when crawlDepth is positive, meaning a crawl was started.
				UrlFileCommand.setFlags( false, true );
				crawlerState.setSetByWhich(CrawlerStatus.IDLE);
				UrlFileCommand.sleep( 1000 );
			}
			
			// reset the crawler flags
			UrlFileCommand.setFlags( false, false );
			UrlFileCommand.setLevel( 0, false );
			crawlerState.setSetByWhich(CrawlerStatus.IDLE);
		}
		finally
		{
			try
			{
				// Close failures are ignored.
				fis.close();
				if( out != null )
					out.close();
			}
			catch( IOException ex ){}
		}

		// if terminating abnormally kill the crawler
		if( crawler != null && crawler.isAlive() )
		{
			// A crawler thread still alive after the list is stopped, and the static reference is
			// cleared.
			crawler.stop();
			crawler = null;
		}
		
		pagesDone = 0;
		
		// wait for thread count to track 0 and then enter pause state
		try
		{
			// Polls every 500 ms until monitorCount reaches 0. An interrupt returns early and
			// skips the resets below.
			while( monitorCount > 0 )
			Thread.sleep(500);
		}
		catch ( InterruptedException ex ){ return;}
		monitorCount = 0;
		
		// Static field of CrawlerStatus, reached through the instance.
		crawlerState.paused  = false;
		UrlFileCommand.sleep( 2000 );
		running = true;
	}


	/**
	 * Called from run on the worker itself, so worker.stop() stops the current thread.
	 */
	public void abort()
	{
		running = true;
	worker.stop();
	}

	/**
	 * A null index path or an I/O error, such as a missing FileList.int, leads to abort. Other
	 * exceptions propagate.
	 */
	public void run()
	{
		try
		{
		processFileList();
		}
		catch ( ItemNotFoundException ie )
		{
			abort();
		}
		catch ( IOException ie )
		{
			abort();
		}
	}

} // FileListImporter
