package app.search;

/**
 * Constants inherited by every implementing class: PROTOCOL_VERSION holds the version tag and the
 * others hold upper-case command keywords.
 */
public interface SearchCommands {
	public static final String PROTOCOL_VERSION    = "NRSP/1.0";
	public static final String FIND_COMMAND    = "FIND";
	public static final String LIST_COMMAND    = "LIST";
	public static final String COUNT_COMMAND    = "COUNT";
	public static final String FUZZY_COMMAND    = "FUZZY";
    public static final String RAW_COMMAND    = "RAW";
    public static final String LOCAL_COMMAND    = "LOCAL";
    public static final String CASCADE_COMMAND = "CASCADE";
    public static final String CONVERTED_LOCAL_COMMAND = "CONVERTED_LOCAL";
    public static final String USERFIELDS_COMMAND = "USERFIELDS";
    public static final String QUERY_COMMAND = "QUERY";
}
