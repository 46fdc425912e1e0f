package app.search;

/**
 * Doubly linked list class used to read 
 * and report results in sorted order.
 * 
 *  
 */

public class BufferList {
    public static final int MODE_NONE = 0;

    public static final int MODE_SINGLE = 1;

    public static final int MODE_MULTI = 2;

    /**
     * Pointer to the beginning of the list
     */
    private BufferNode head;

    /**
     * Pointer to the end of the list
     */
    private BufferNode tail;

    private int mode;

    /**
     * Cursor node for traversing the list at printout time
     */
    private BufferNode cursor;

    /**
     * Constructor, simply resetting the list pointers
     */
    public BufferList()
    {
        head = null;
        tail = null;
        // New lists start in MODE_MULTI. The mode is only stored; nothing in this class reads it.
        mode = MODE_MULTI;
    }

    /**
     * Append node to the end of the list
     */
    public void append(BufferNode data)
    {
        if (null == tail) {
            // List is empty
            tail = data;
            head = data;
        } else {
            // push it on the end
            data.previous = tail;
            tail.next = data;
            tail = data;
        }
    }

    /**
     * Empty the list; all pointers are set to NULL.
     */
    public void clear()
    {
        // Only head and tail are dropped. Nodes keep their links, and the cursor keeps its old
        // node.
        tail = null;
        head = null;
    }

    /**
     * Destructor, clears the list pointers
     */
    public void finalize()
    {            
        clear();
    }

    /**
     * Move cursor to the tail
     */
    public BufferNode seekTail()
    {
        cursor = tail;
        // Note: mode in unchanged
        return(cursor);
    }

    /**
     * Move the cursor backward
     */
    public BufferNode previousNode()
    {
        // Call seekTail before the first previousNode. Returns null at the head or on an empty
        // list, leaving the cursor where it was.
        if (null == tail || null == cursor.previous)
            return(null);

        // Move backward
        cursor = cursor.previous;
        return(cursor);
    }

    /**
     * Head of the list
     */
    public BufferNode getHead()
    {
        return(head);
    }

    /**
     * Tail of the list
     */
    public BufferNode getTail()
    {
        // Returns the tail without moving the cursor.
        return(tail);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }
}
