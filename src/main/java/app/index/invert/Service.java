/*
 * Defines a service started with a progress reporter and a database, then stopped.
 */
package app.index.invert;

import search.util.ProgressReporter;
import itm.nr.index3.Database;

public interface Service {
	void start(ProgressReporter progress, Database database) throws Exception;
	void stop();
}
