package app.search;

/**
 * Result node holding an Integer limit as its payload.
 */
public class LimitedResultNode extends ResultNode
{
    /**
     * Constructor, creates a new node with limit set to zero
     */
    public LimitedResultNode()
    {
        this(0);
    }

    /**
     * Constructor, limit is set for this node. The node needs
     * to have an Integer object in the payload field.
     */
    public LimitedResultNode(int n)
    {
        setLimit(n);

        super.nodeType = 2;
    }

    public void setLimit(int n)
    {
        // Each call replaces the payload with a new Integer, so the payload is always an Integer.
        super.payload = new Integer(n);
    }

}
