/*
 * Sends back the selected stop terms that a crawler task has stored in an index directory. handle
 * needs two arguments, the index name and the task name. The file name comes from saveToFile with
 * the "Crawler_Url_StopTerm_Selected" key, which is the same key CrawlerThread.loadStopTerms uses.
 * Each line read is passed to the inherited tokenize for output.
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * ListStopTermsCommand
 * <p>
 */

class ListStopTermsCommand extends StopTermAdminHandler implements CommandHandler
{ 
  public ListStopTermsCommand(PrintStream out) {
    super(out, 0);
  }

  public void handle(NrcpRequest request)
  {
     this.request = request;
  
     String db;
     String crawlerName = null;
     DataInputStream sourceStream;

     printResult("0 OK");
     Vector args = this.request.getArgs(); 


     try
     {
       db = (String) args.elementAt(0);
       // Reading the second argument throws when it is absent, so the task name is required even
       // though a null value is allowed.
       String str = (String)args.elementAt(1); // get TASK_NAME
       if( str != null )
          crawlerName = str;
     }
     catch (ArrayIndexOutOfBoundsException e)
     {
       printHandlerError("1 Syntax Error");
       printEnd();
       return;
     }

     Database database;

     try {
       if (db==null) {
         printHandlerError("1 Syntax Error");
         printEnd();
         return;
       }
       database = IndexCatalog.getInstance().getDatabase(db);
     } catch (FileNotDirectoryDialog e1) {
       printHandlerError("12 No such NRindex");
       printEnd();
       return;
     }
     String archiveDir = database.getDirectory();
     String line = null;

     String filterName = saveToFile(crawlerName, "Crawler_Url_StopTerm_Selected");
     FileInputStream stream;
     try {
       stream = new FileInputStream(archiveDir + File.separator
          + filterName);
        sourceStream = new DataInputStream(stream);
     } catch(FileNotFoundException e) {
	// A missing stop-term file is reported as "58 Empty File" after the "0 OK" already sent.
	printHandlerError( "58 Empty File" );	
        printEnd();
        return;
     } // catch

     try {
       while (true) {
          try {
            line = sourceStream.readLine();
          } catch (IOException IO) {
            // A read error is treated like end of file, so the lines already sent stay in the
            // reply.
            line = null;
          }
          if (line == null) {
            break;
          }
          tokenize(line);	
       } // while
     } finally {
       // The stream is closed in finally whether the loop ends normally or through an exception
       // from tokenize.
       try { 
         stream.close(); 
       } catch (IOException e) {} 
     } // finally
     printEnd();
    } // handle()
 } // class
