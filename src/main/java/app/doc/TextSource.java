package app.doc;

/**
 * Marks the parsers that read a document's text out of a binary file.
 */
public interface TextSource {
}
