package app.search;

import search.util.SectionInfo;

/**
 * Node of a doubly linked list used to read 
 * and report results in sorted order.
 * 
 */

public class ListNode
{
    /**
     * Data
     */
    public SectionInfo data;

    /**
     * Size 
     */
    public int bufferSize;

    /**
     * Pointer to previous entry
     */
    public ListNode previous;

    /**
     * Pointer to the next entry
     */
    public ListNode next;

    /**
     * Constructor, used to set up a node.
     */
    public ListNode( SectionInfo record, int size )
    {
        // The node holds a new SectionInfo built from the record, not the record itself.
        data = new SectionInfo(record);
        // A size of zero selects 128. Any other value, negative included, is kept as given.
        if (0 != size)
            bufferSize = size;
        else
            bufferSize = 128;

        previous = null;
        next = null;
    }
}
