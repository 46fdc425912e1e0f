package app.search;

import search.util.ResultCodes;

/**
 * Error responses sent back for failed search requests.
 */
public interface TermCollector extends ResultCodes
{
	/** 3 Service unavailable
	 */	
	public static final String errServiceUnavailable = 
		"3 Service unavailable";

	/** 4 Search error
	 */
	public static final String errSearchError = 
		"4 Search error";

	/** 5 Result formatting error; Server may be configured incorrectly
	 */
	public static final String errFormatError = 
		"5 Result formatting error; Server may be configured incorrectly";

	/** ERR 06 = Error Record: RAW only, properties file N/A 
	 */
	
	public static final String errRawOnly =
		"6 Only RAW search allowed without Server Properties file";
	
	/** ERR 07 = Error Record: Unknown database
	 */
	public static final String errUnknownDatabase =
		"7 A database name was specified which is not in the catalog";

	/** ERR 08 = Error Record: Unknown field
	 */
	public static final String errUnknownField =
		"8 The specified field name was not found in the database: "; 
}
