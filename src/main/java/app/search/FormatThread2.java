package app.search;

import itm.nr.index3.Database;
import search.util.AppSettings;

import java.io.File;
import java.io.IOException;

/**
 * FormatThread2 takes a search request, splits it between the stopword
 * index and the main index, and invokes the command. 
 *
 */
public class FormatThread2
{
    /**
     * Database index
     */
    private int dbIndex;

    /**
     * Name of index, exclusive of version extension.
     */
    private String indexPath;

    /** Name of the index, including the version
     */
    private String indexPathVersioned;

    /**
     * Name of the stopword index
     */
    private String stopWordPath;
    
    /** Name of the stopword index including the version
     */
    private String stopWordPathVersioned;

    /**
     * Update version of the database.
     */
    private String updateVersion;

    /** True if the database version has a versioned stopword index.
     */
    private boolean hasStopWordIndex;

    /**
     * Index to search for normal terms
     */
    private Searcher primaryIndex = null;

    /**
     * Index to search for stopwords
     */
    private Searcher stopWordIndex = null;

    /** Search context object
     */
    private SearchQuery query;

    /**
     * Database configured in properties file
     */
    private Database config;
    
    /**
     * Construct and prepare for the search. What we do here is load
     * the searcher with the correct index or indexes. Once constructed
     * it can handle multiple queries.
     */
    public FormatThread2(int index,  Database config)
        throws IOException
    {
        dbIndex = index;
        this.config = config;
        indexPath = config.getPath() + File.separator + "index";
        stopWordPath = config.getPath() + File.separator + "StopWord";
        updateVersion = config.getUpdateVersion();

        // The version must be numeric or parseInt throws. Versions below 2 have no stopword index.
        // From 2 on, the version is appended to the paths: ".../index" with version "3" gives
        // ".../index3".
        if (Integer.parseInt(updateVersion) < 2) {
            hasStopWordIndex = false;
        } else {
            hasStopWordIndex = true;
            indexPathVersioned = indexPath + updateVersion;
            stopWordPathVersioned = stopWordPath + updateVersion;
        }
        // The primary index always uses the unversioned paths. The versioned pair goes to a second
        // Searcher.
        primaryIndex = new Searcher(dbIndex, stopWordPath, indexPath);
        if (hasStopWordIndex) {
            stopWordIndex = new Searcher(dbIndex, stopWordPathVersioned, indexPathVersioned);
        }
    }

    /** closeIndexes
     *
     * close the index files
     *
     */
    protected void closeIndexes()
    {
        primaryIndex.reset();
        if (null != stopWordIndex)
            stopWordIndex.reset();    
    }    
    
    /** go the index
     *
     * return the current index number
     *
     * @return <c>int</c> index number
     */

    public int getDbIndex()
    {
        return(dbIndex);
    }

    /**
     * Used for "FIND" and "FUZZY" requests whose results are taken in
     * order: the stopword index is searched first, then the main index
     * fills the remaining count into the same result.
     */
    private void searchSingle(SearchQuery query, SearchResults combo)
        throws IOException
    {
        int first = query.getFirstResult();
        int total = query.getEffectiveMaxResults();
        int partialCount;

        // Totals out of range fall back to the result limit. With a limit of 100, both 0 and 500
        // become 100.
        if (total < 1 || total > AppSettings.getResultLimit())
            total = AppSettings.getResultLimit();

        // For each command send
        if (hasStopWordIndex)
        {
            partialCount = stopWordIndex.search(query, first, total
                                        , combo);

            // The primary index continues where the stopword index stopped. Example: first 10 and
            // total 50, with partialCount 4 and 20 results in combo, give first 6 and total 30.
            first -= partialCount;
            total -= combo.getResultCount();
        }
        // If the stopword index already filled the total, the primary index is skipped.
        if (total > 0)
        {
            primaryIndex.search(query, first, total
                                   , combo);
        }
    }

    /**
     * Used for "FIND" and "FUZZY" requests whose results are merged:
     * the stopword index and the main index are searched into separate
     * results, which are then combined.
     */
    private void searchCombined(SearchQuery query, SearchResults combo)
        throws IOException
    {
        int first = query.getFirstResult();
        int total = query.getEffectiveMaxResults();
        int partialCount;
        SearchResults stop;
        SearchResults normal;

        // Separate holders keep the two result sets apart until they are merged below.
        stop = new SearchResults("","");
        normal = new SearchResults("","");
        stop.setContext(query);
        normal.setContext(query);
        
        // Limit to "count" as defined in server properties
        if (total < 1 || total > AppSettings.getCountLimit())
            total = AppSettings.getCountLimit();

        // For each command send
        if (hasStopWordIndex) {
            partialCount = stopWordIndex.search(query, first, total
                                        , stop);
            first -= partialCount;
            total -= stop.getResultCount();
        }
        
        if (total > 0) {
            primaryIndex.search(query,first,total
                                   , normal);
        }

        // Now combine the two sets of results
        if (0 != stop.getResultCount() && 0 != normal.getResultCount())
        {
            // Merged only when both sides have results. If both are empty, combo is left
            // untouched.
            combo.merge(stop, normal);
        }

        // Only one side has results
        else if (0 != stop.getResultCount())
        {
            combo.appendAll(stop);
        }

        else if (0 != normal.getResultCount())
        {
            combo.appendAll(normal);
        }
    }    

    /**
     * Handles one request: reloads the stopword index if the database
     * version changed, runs the "FIND", "FUZZY", "LIST" or "COUNT"
     * command and resets the index files afterwards.
     */
    protected void dispatch(SearchQuery query, SearchEntry searchSource)
        throws IOException
    {
        // Runs before every request, so a changed update version takes effect on the next request.
        reloadStopWordIndex();

        String type = query.getCommand();

        if (type.equals("FIND") || type.equals("FUZZY"))
        {
            if (query.isNoSort())
            {
                // searchSource must match the command: SearchResults for FIND and FUZZY,
                // CallSearchEntry for LIST, ServerEntry for COUNT. Otherwise the cast throws
                // ClassCastException.
                searchSingle(query, (SearchResults) searchSource);
            }
            else
            {
                searchCombined(query, (SearchResults) searchSource);
            }
        }

        else if (type.equals("LIST"))
        {
            primaryIndex.collectWords(query, (CallSearchEntry)searchSource);
        }
        
        else if (type.equals("COUNT")) {
            primaryIndex.applyCount(query, (ServerEntry)searchSource);
        }
        // always reset files at end of request
        primaryIndex.reset();
        if (null != stopWordIndex)
            stopWordIndex.reset();
    }    
    
    /**
     * Tear down the search command so the structures can be
     * garbage collected.
     */
    public void close()
    {
        // Resets the files before closing the commands.
        closeIndexes();
        primaryIndex.close();
        if (null != stopWordIndex)
            stopWordIndex.close();    
    }        

    /**
     * Reloads the stopword index when the database update version changed.
     */
    private void reloadStopWordIndex() 
    	throws IOException {
    	
        String currentVersion = config.getUpdateVersion();

        // if no update, no need to reload
        if (updateVersion.equals(currentVersion))
        	return;
        
        updateVersion = currentVersion;

        // Only the stopword index is rebuilt here. The primary index keeps the paths from
        // construction.
        if (Integer.parseInt(updateVersion) < 2) {
            hasStopWordIndex = false;
        } else {
            hasStopWordIndex = true;
            indexPathVersioned = indexPath + updateVersion;
            stopWordPathVersioned = stopWordPath + updateVersion;
        }
        if (null != stopWordIndex)
            stopWordIndex.close();
        if (hasStopWordIndex) {
            stopWordIndex = new Searcher(dbIndex, stopWordPathVersioned, indexPathVersioned);
        } else {
            stopWordIndex = null;
        }
    }
}
