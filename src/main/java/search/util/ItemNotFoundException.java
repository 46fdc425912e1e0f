package search.util;

/**
 * Exception thrown when a named item (an index, a property, a path, ...) is not found.
 */
public class ItemNotFoundException extends Exception {

	public ItemNotFoundException() {
		super();
	}

	public ItemNotFoundException(String message) {
		super(message);
	}
}
