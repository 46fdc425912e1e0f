package search.util;

/**
 * This class represents an exception that is thrown when an item
 * lookup fails.
 */

@SuppressWarnings("serial")
public class ItemLookupException extends ItemNotFoundException {

    /**
     * Class constructor.
     */
    public ItemLookupException() {
        // Subclass of ItemNotFoundException, so handlers catching that type catch this one too.
        super();
    }
    
    /**
     * Class constructor.
     * @param msg The exception message.
     */
    public ItemLookupException(String msg) {
        super(msg);
    }
  
}
