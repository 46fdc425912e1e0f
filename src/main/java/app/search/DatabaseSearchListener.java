package app.search;

import itm.nr.index3.Database;
import itm.nr.index3.ContentFormats;
import search.util.AppSettings;
import search.util.ResultCodes;

import java.io.File;
import java.io.IOException;

/**
 * DatabaseSearchListener is the listener for searches. It writes
 * query results and reports them over the connection.
 * 
 */

public class DatabaseSearchListener implements ResultCodes, ContentFormats
{
    /**
     * connection class for search parser parameters and logging
     */
    private AbstractSearcher connection;
    
	/**
     * Database configured in properties file
     */
    Database config;

    /**
     * Construct object with connection
     */
    public DatabaseSearchListener(AbstractSearcher connection, Database config)
    {
        this.connection = connection;
        this.config = config;
    }
    
    /**
     * Output the result of the search
     */
    public void writeResults(SearchResults result, String comment, boolean inFull)
    throws IOException
    {
        boolean less = inFull;

        // Special case, for zero length results, we do not store out to disk
        if (result.getResultCount() == 0)
        {
            // A full reply starts with status and header. Otherwise the server name comes first.
            if (less)
            {
                connection.writeStatus("0 OK");
                connection.writeServer();
                connection.writeFrequency(result.getFrequency());
                connection.writeUrl(0, AppSettings.getEmptyResultUrl(), 0);
                return;
            }
            // else send back the server name
            else
            {
                connection.writeServerName(result.getHost());
                connection.writeFrequency(result.getFrequency());
                connection.writeUrl(0, AppSettings.getEmptyResultUrl(), 0);
                return;
            }
        }
        // Milliseconds plus a generated id keep names from the same millisecond apart, e.g.
        // "/123456_7".
        String filename = "/" + Long.toString(System.currentTimeMillis())
                            + "_" + IdGenerator.nextId();
        String outputPath = AppSettings.getResultDirectory() + filename;

        String errorPath = "";            // no longer have error files

        // Format the first page of results before anything is sent out
        String pathPart = config.getFormat(comment);
        // The template of the format is placed under the HTML directory only when one is configured.
        if (pathPart.length() > 0)
            pathPart = "HTML" + File.separator + pathPart;
        ResultPageWriter writer = new ResultPageWriter(result, pathPart, outputPath, connection.request);
		boolean remains = true;
        // The first page is formatted before any reply is sent. On failure the error is logged and
        // an IOException is raised, with nothing written.
        try {
        	// format first page; if remains then there is work for FormatThread
			remains = writer.writeAllPages(true);
		} catch (Exception ex) {
			connection.logError(ex, "Unable to format first page");
		    throw new IOException();
		}
        // Example: filename "/123456_7" gives the URL base followed by "/123456_7_000.htm".
        String firstPageName = AppSettings.getResultUrlBase() + filename + "_000.htm";
       
        if (less)
        {
            connection.writeStatus("0 OK");
            connection.writeServer();
            connection.writeFrequency(result.getFrequency());
            connection.writeUrl(0, firstPageName, 0);
        }
        else
        {
            connection.writeServerName(result.getHost());
            connection.writeFrequency(result.getFrequency());
            connection.writeUrl(0, firstPageName, 0);
        }
        
        //add a thread here to format the remaining pages
        if (remains)
            new FormatPagesThread(writer);
    }
}
