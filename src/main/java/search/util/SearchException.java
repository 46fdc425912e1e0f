package search.util;

import java.util.Hashtable;

/** Holds status statistics of the application, keyed by the constants below.
  can be used for both polling the application for functionality and
  for setting values used in the status screen of the application.
  */
public class SearchException {

	public static final String UP_SINCE_KEY = "Up since";

	public static final String SEARCHERS_KEY = "Number of searchers";

	public static final String SEARCH_CONNECTIONS_KEY = "Number of search connections";

	public static final String VERSION_KEY = "Version";

 	public static final String AVG_WAIT_KEY = "Average wait for searcher";

	/**
	 * Shared by the whole JVM; Hashtable is synchronized and rejects null keys or values.
	 */
	private static Hashtable stats = new Hashtable();

	public static Hashtable getStats() {
		// Returns the live table, so callers see later updates and can change it.
		return stats;
	}

	/** Add a statistic key and its value to the hashtable. */
	public static void setStat(String key, String value) {
		stats.put(key, value);
	}
}
