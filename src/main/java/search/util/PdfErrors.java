/*
 * Keeps one static table of server statistics, keyed by the string constants, that callers fill
 * through setStat and read through getValues.
 */
package search.util;

import java.util.Hashtable;

/**
	*	class for common server statistics keys and values
	*/

public class PdfErrors
	{
		// statistics keys
		/**
			*	Server statistics keys.
			*/
		public static final String upSince = "Up since";
		public static final String searcherCount = "Number of searchers";
		public static final String searchConnectionCount = "Number of search connections";
		public static final String version = "Version";
		public static final String averageSearcherWait = "Average wait for searcher";

		/**
		 * getValues returns this same table, not a copy, so every caller sees every update.
		 */
		private static Hashtable values = new Hashtable ();
		public static Hashtable getValues ()
			{
				return (values);
			}

		public static void setStat (String aKey, String aValue)
			{
				values.put (aKey, aValue);
			}
	}
