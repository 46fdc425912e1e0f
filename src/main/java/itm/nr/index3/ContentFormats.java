package itm.nr.index3;

/** This interface lists the persistent indexing states used in db.inf. 
 */
public interface ContentFormats
{
int STATE_INDEXING = 1;
int STATE_PARTIAL = 2;
/**
 * STATE_COMPLETE and STATE_DONE share the value 4, so they compare equal.
 */
int STATE_BUILT = 3,  STATE_COMPLETE = 4, STATE_DONE = 4, STATE_ABORTED = 5;

String MARKER_PREFIX = "$", FORMAT_LIST_FILE = "Format.lst",
  HTML_DIR = "HTML",  EXT_LIST_FILE = "Ext.lst";
}
