package app.doc;

/**
 * Marks the classes that read or write character trees.
 */
public interface PageHit {
}
