package app.search;

/**
 * Result node holding an Integer operator code as its payload.
 */
public class LimitedResultNode extends ResultNode
{
    /**
     * Constructor, creates a new node with operator code zero
     */
    public LimitedResultNode()
    {
        this(0);
    }

    /**
     * Constructor, the operator code is set for this node. The node needs
     * to have an Integer object in the payload field.
     */
    public LimitedResultNode(int n)
    {
        setOperator(n);

        super.nodeType = 2;
    }

    public void setOperator(int n)
    {
        // Each call replaces the payload with a new Integer, so the payload is always an Integer.
        super.payload = new Integer(n);
    }

}
