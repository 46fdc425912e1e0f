/*
 * Returns a fixed cap that MasterVector compares against its entry count.
 */
package app.index.invert;

public class EntryLimit {
	public static int getMaxEntries() {
		return 987;
	}
}
