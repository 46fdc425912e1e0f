package app.search;

import search.util.Extent;
import search.util.Log;

/** PageFormatThread formats the remaining pages of results in its own
 * thread, so the first page can be returned without waiting for the
 * rest of the pages to be formatted
 * 
 */

public class PageFormatThread extends Thread {
    private HitPageWriter writer;

    public PageFormatThread(HitPageWriter writer)
    {
        this.writer = writer;
        setPriority(Extent.newHigh);        
        // The thread starts itself, so callers only construct it.
        start();
    }
    
    public void run() {
    	try {
    		writer.writeAll(false);
    	}
    	catch ( Exception ex ) {
    		// Failures are only logged; the creator is never told of them.
    		Log.log(getClass().getName(),ex,"Unable to format multiple pages");
    	}    	
    }
}
