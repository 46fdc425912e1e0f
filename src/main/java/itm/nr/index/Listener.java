package itm.nr.index;

import itm.nr.index3.Database;
import search.util.IntPairAction;

/**
 * Starts the inversion of a database, reporting progress as a pair of ints, and stops it.
 */
public interface Listener {
	public void startInversion( IntPairAction result, Database database ) throws Exception;
	public void stopInversion();
}
