package app.doc;

/**
 * Marks the records and statistics kept while words are indexed.
 */
public interface SearchSource {
}
