package app.search;

/**
 * NodeList is a doubly linked list class used for
 * sorting the final results
 *
 */

public class NodeList
{
    public static final int TYPE_NONE = 0;

    public static final int TYPE_SINGLE = 1;

    public static final int TYPE_DOUBLE = 2;

    /**
     * Pointer to the beginning of the list
     */
    private ListNode head;

    /**
     * Pointer to the end of the list
     */
    private ListNode tail;

    private int listType;

    /**
     * Cursor node for traversing the list at printout time
     */
    private ListNode cursor;

    /**
     * Constructor, simply resets the list pointers
     */
    public NodeList()
    {
        head = null;
        tail = null;
        // New lists start as TYPE_DOUBLE. The type is only stored; nothing in this class reads it.
        listType = TYPE_DOUBLE;
    }

    /**
     * This appends a node to the end of the list
     */
    public void append(ListNode data)
    {
        if (null == tail)
        {
            // List is empty
            tail = data;
            head = data;
        }
        else
        {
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

    /* Move cursor to the tail of the list and return it. Used
     * for iteration: start with seekTail, then use previousNode
     * to move backward to the preceding elements
     */
    public ListNode seekTail()
    {
        // Must be called before previousNode, which moves backward from this cursor.
        cursor = tail;
        return(cursor);
    }

    /**
     * Move cursor backward and return node
     */
    public ListNode previousNode()
    {
        // Returns null at the head or on an empty list, leaving the cursor where it was.
        if (null == tail || null == cursor.previous)
            return(null);

        // Move backward
        cursor = cursor.previous;
        return(cursor);
    }

    /**
     * Head of the list
     */
    public ListNode getHead()
    {
        return(head);
    }

    /**
     * Tail of the list
     */
    public ListNode getTail()
    {
        return(tail);
    }

    public void setListType(int listType)
    {
        this.listType = listType;
    }
   
}
