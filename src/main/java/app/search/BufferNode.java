package app.search;

import search.util.NodePath;

public class BufferNode
{
    /**
     * Data
     */
    public NodePath data;

    /**
     * Specified size 
     */
    public int bufferSize;

    /**
     * Pointer to previous entry
     */
    public BufferNode previous;

    /**
     * Pointer to the next entry
     */
    public BufferNode next;

    /**
     * Constructor, used to set up a node.
     */
    public BufferNode( NodePath record, int size )
    {
        // Holds a new NodePath built from the record, not the record itself.
        data = new NodePath(record);
        // A size of zero selects 128. Other values are kept as given.
        if (0 != size)
            bufferSize = size;
        else
            bufferSize = 128;

        previous = null;
        next = null;
    }
}
