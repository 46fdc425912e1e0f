package search.util;

/*
	SearchFailure is thrown when search is unable to comply
*/

public class SearchFailure extends Exception {

	/**
	 * This is a checked exception, so callers must catch or declare it.
	 */
	public SearchFailure() {
		super();
	}

	public SearchFailure(String msg) {
		super(msg);
	}
}
