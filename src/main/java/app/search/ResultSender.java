/*
 * Answers a search by writing one URL back through a BaseSearchHandler session. An empty result
 * points the client at the configured no-results URL. Otherwise the first HTML page is formatted
 * synchronously under a unique file name and its URL is sent; if more pages remain, a
 * FormatThread2 is built on the same page writer. usePlainFiles only chooses which header calls
 * come before the frequency and URL.
 */
package app.search;

import itm.nr.index3.ContentFormats;
import itm.nr.index3.Database;
import search.util.ResultCodes;
import search.util.Settings;

import java.io.File;
import java.io.IOException;

public class ResultSender implements ResultCodes, ContentFormats {

	private BaseSearchHandler session;
	Database pathResolver;

    /**************************************************************************
     *  Constructor
     **************************************************************************
     */
    public ResultSender(BaseSearchHandler okSession,
                           Database resolver)
    {
        this.session = okSession;
        this.pathResolver = resolver;
    }

    /**************************************************************************
     *  Method sendResults
     **************************************************************************
     */
    public void sendResults(FindResult result, String requestKey, boolean usePlainFiles)
	throws IOException {
        int offset;

        if ( result.getResultCount() == 0 ) {
            if ( usePlainFiles ) {
                this.session.writeStatus2( "0 OK");
                this.session.writeServer();
                // The total hit count is still reported here, even though the result holds no
                // entries.
                this.session.setFrequency( result.getTotalHits());
                this.session.writeUrl( 0, Settings.getNoResultsUrl(), 0);
            } else {
                this.session.writeServerName2( result.getServerName());
                this.session.setFrequency( result.getTotalHits());
                this.session.writeUrl( 0, Settings.getNoResultsUrl(), 0);
            }
        } else {
		String newName;
		// The millisecond time plus the FormatThread counter gives each result its own base name,
		// even for two results written in the same millisecond.
		newName = "/" + Long.toString( System.currentTimeMillis())
			+ "_" + FormatThread.nextId();
		String writeHtml = Settings.getHtmlDirectory() + newName;
                String                    readHtml = "";
                String pathName = pathResolver.getPath( requestKey);
                // An empty path from the resolver stays empty. Otherwise it is placed under HTML,
                // e.g. "docs" becomes "HTML/docs" where the separator is /.
                if ( pathName.length() > 0 ) {
                    pathName = "HTML" + File.separator + pathName;
                }
                HitPageWriter pageFormatter;
		pageFormatter = new
                    HitPageWriter(   result, pathName, writeHtml);
                boolean multipleFiles = false;
                try {
                    // writeAll(true) formats the first page now and reports whether more pages
                    // remain. A failure is logged and rethrown as a bare IOException before
                    // anything is sent to the client.
                    multipleFiles = pageFormatter.writeAll( true );
                } catch ( Exception ex ){
                    this.session.logError( ex,
                                           "Unable to format first page");
                    throw new IOException();
                }
				// Built from the same newName as writeHtml, with "_000.htm" for the first page,
				// and prefixed with the public URL prefix instead of the directory.
				String firstHTML =
                    Settings.getHtmlUrlPrefix() + newName + "_000.htm";
                        if ( usePlainFiles ) {
                this.session.writeStatus2( "0 OK");
                this.session.writeServer();
                this.session.setFrequency( result.getTotalHits() );
				this.session.writeUrl( 0, firstHTML, 0);
			} else {
				this.session.writeServerName2( result.getServerName() );
                this.session.setFrequency( result.getTotalHits() );
                this.session.writeUrl( 0, firstHTML, 0);
            }
            if (multipleFiles) {
                // The thread object is not kept, and it is created only after the first URL has
                // already been written.
                new FormatThread2( pageFormatter);
            }
        }
    }
}
