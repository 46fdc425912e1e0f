package itm.nr.index;

import itm.nr.index3.Database;
import search.util.IntPairAction;

/**
 * Receives each result together with its database.
 */
public interface Listener {
	public void onEntry( IntPairAction result, Database database ) throws Exception;
	public void onComplete();
}
