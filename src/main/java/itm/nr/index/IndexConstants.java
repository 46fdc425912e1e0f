package itm.nr.index;

public interface IndexConstants {

	int MAX_ENTRIES = 30000; // these entries are created during indexing (realized as array of Term) and sorted
	int BUFFER_SIZE = 50000;  // have large enough buffer (for large posting lists)
	/**
	 * The longest term, in bytes, that termBytes and otherBytes can hold.
	 */
	int TERM_BUFFER_SIZE = 62;
	
	int PHASE_INIT = 1;
	int PHASE_SORT = 2;
	int PHASE_FLUSH = PHASE_SORT;
	int PHASE_MERGE = PHASE_SORT + 1;
	int PHASE_WRITE = PHASE_MERGE + 1;
	int PHASE_DONE = PHASE_WRITE + 1;
	
	char MARKER_CHAR = '!';
}
