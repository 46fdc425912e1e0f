package itm.nr.index3;

/**
 * Interface to define database states
 */
public interface DatabaseStates {

    /** Database edit state */
    
    public final static int STATE_EDIT = 1;

    /** Database indexing state */
    
    public final static int STATE_INDEXING = 2;

    /** Database ready state */
    
    public final static int STATE_READY = 3;

    /** Database active state
     * The active state indicates
     * that the database is available
     * for searching
     */
    
    public final static int STATE_ACTIVE = 4;

    /** Database archive state */
    
    public final static int STATE_ARCHIVED = 5;

    /** Database searchable state */
    
    public final static int STATE_SEARCHABLE = 4;

    /** Database Key prefix */
    
    public final static String KEY_PREFIX = "$";

    /** Format list file */

    public final static String FORMAT_LIST_FILE = "Format.lst";

    /** HTML format */
    
    public final static String HTML_FORMAT = "HTML";

    /** Extension list file */
    
    public final static String EXT_LIST_FILE = "Ext.lst";
}
