package app.doc;

/**
 * A word found in a character tree, with the two values the tree keeps for it.
 */
public class SearchHit {
    public String word;
    /**
     * The first value, e.g. the number of documents that hold the word.
     */
    public int count;
    /**
     * The second value, e.g. where the word's entry starts in the inverted index.
     */
    public int position;
}
