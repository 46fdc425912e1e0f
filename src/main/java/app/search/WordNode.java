package app.search;

/**
 * Leaf node of a parsed query: the payload is the word to look up.
 */
public class WordNode extends ResultNode
{
    /**
     * Constructor, the node holds the word; nodeType 1 marks a leaf.
     */
    public WordNode(String word)
    {
        super.payload = word;

        super.nodeType = 1;
    }

}
