/*
 * Searches a main index and, when the configured part count is 2 or more, a second partition index
 * whose paths are the main index and stop-word paths with that count appended. Each request goes
 * through searchSingle. It first re-reads the part count, then dispatches on the command: FIND and
 * FUZZY query the partition index before the main index, either straight into the result or into
 * two partial results that are then combined, while LIST and COUNT use only the main index. Both
 * searchers are reset after every request, and close resets and then closes them.
 */
package app.search;

import itm.nr.index3.Database;
import search.util.Settings;

import java.io.File;
import java.io.IOException;

public class PartitionedSearcher {

    private int sessionId;
    private String indexPath;
    private String stopWordPath;
    private String partIndexPath;
    private String partStopWordPath;
    private String partCount;
    private boolean partitioned;

    private IndexSearcher mainIndex = null;
    private IndexSearcher partIndex = null;

    private AbstractSearcher request;
    private Database config2;

    public PartitionedSearcher(int sessionId, Database config) throws IOException {
        super();
        this.sessionId = sessionId;
        this.config2 = config;

        // With a base directory of "/data" on a '/' system this gives "/data/index", and the next
        // line gives "/data/StopWord".
        indexPath = new StringBuffer().append(config.getBaseDir()).append(File.separator).append("index").toString();
        stopWordPath = new StringBuffer().append(config.getBaseDir()).append(File.separator).append("StopWord").toString();

        partCount = config.getPartCount();
        // The part count is kept as a string and parsed here, so a non-numeric value throws
        // NumberFormatException out of the constructor.
        if (Integer.parseInt(partCount) < 2)
            partitioned = false;
        else {
            partitioned = true;
            // For a part count of "3" this yields "/data/index3" and "/data/StopWord3".
            partIndexPath = new StringBuffer().append(indexPath).append(partCount).toString();
            partStopWordPath = new StringBuffer().append(stopWordPath).append(partCount).toString();
        }

        mainIndex = new IndexSearcher(this.sessionId, stopWordPath, indexPath);
        if (partitioned)
            partIndex = new IndexSearcher(this.sessionId, partStopWordPath, partIndexPath);
    }

    protected void closeFile() {
        mainIndex.reset();
        if (partIndex != null)
            partIndex.reset();
    }

    public int getSessionId() {
        return this.sessionId;
    }

    private void searchPartitioned(AbstractSearcher request, FindResult result) throws IOException {
        int firstResult = request.getFirstResult();
        int cascade = request.cascadeSearch();
        // Any cascade limit outside 1 to the unsorted maximum, including zero or a negative value,
        // falls back to that maximum.
        if (cascade < 1 || cascade > Settings.getMaxUnsortedHits())
            cascade = Settings.getMaxUnsortedHits();

        if (partitioned) {
            // The partition's return value is subtracted from the first-result offset, and the
            // limit shrinks by the entries already collected, so the main index only fills what
            // room is left.
            firstResult -= partIndex.searchRanked(request, firstResult, cascade, result);
            cascade -= result.getEntryCount();
        }
        if (cascade > 0)
            mainIndex.searchRanked(request, firstResult, cascade, result);
    }

    private void searchCombined(AbstractSearcher request, FindResult result) throws IOException {
        FindResult partialResult1 = new FindResult("", "");
        FindResult partialResult2 = new FindResult("", "");
        
        partialResult1.setRequest(request);
        partialResult2.setRequest(request);

        int firstResult = request.getFirstResult();
        int cascade = request.cascadeSearch();
        if (cascade < 1 || cascade > Settings.getMaxSortedHits())
            cascade = Settings.getMaxSortedHits();

        if (partitioned) {
            firstResult -= partIndex.searchRanked(request, firstResult, cascade, partialResult1);
            cascade -= partialResult1.getEntryCount();
        }
        if (cascade > 0)
            mainIndex.searchRanked(request, firstResult, cascade, partialResult2);

        // Merging happens only when both partial results hold entries; otherwise the non-empty one
        // is copied, and if both are empty the result is left untouched.
        if (partialResult1.getEntryCount() != 0 && partialResult2.getEntryCount() != 0)
            result.merge(partialResult1, partialResult2);
        else if (partialResult1.getEntryCount() != 0)
            result.copyFrom(partialResult1);
        else if (partialResult2.getEntryCount() != 0)
            result.copyFrom(partialResult2);
    }

    protected void searchSingle(AbstractSearcher request, SearchBase result) throws IOException {
        // Refreshing before dispatch lets a changed part count take effect for this very request.
        refreshPartitions();
 
        String command = request.getCommand();
        // The result must be of the type the command expects or the cast fails; unknown commands
        // search nothing but still reset the searchers.
        if (command.equals("FIND") || command.equals("FUZZY")) {
            if (request.isNoSort()) {
                searchPartitioned(request, (FindResult) result);
            } else {
                searchCombined(request, (FindResult) result);
            }
        } else if (command.equals("LIST")) {
            mainIndex.searchList(request, (ExactPhraseMatcher) result);
        } else if (command.equals("COUNT")) {
            mainIndex.searchSingle(request, (CountSearch) result);
        }

        mainIndex.reset();
        if (partIndex != null)
            partIndex.reset();
    }

    public void close() {
        closeFile();

        mainIndex.close5();
        if (partIndex != null)
            partIndex.close5();
    }

    // reopens the partition index when the configured part count has changed
    private void refreshPartitions() throws IOException {
        String s = config2.getPartCount();
        // Part counts are compared as strings, so only a textual change reopens the partition; the
        // main index is never reopened.
        if (!partCount.equals(s)) {
            partCount = s;

            if (Integer.parseInt(partCount) < 2)
                partitioned = false;
            else {
                partitioned = true;
                partIndexPath = new StringBuffer().append(indexPath).append(partCount).toString();
                partStopWordPath = new StringBuffer().append(stopWordPath).append(partCount).toString();
            }

            // The old partition searcher is closed before its field is replaced or cleared.
            if (partIndex != null)
                partIndex.close5();
            if (partitioned) {
                partIndex = new IndexSearcher(sessionId, partStopWordPath, partIndexPath);
            } else {
                partIndex = null;
            }
        }
    }
}
