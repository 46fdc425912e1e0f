package search.util;

/**
 * This class implements a holder for an integer value.
 */
public class Holder {

    /**
     * Public and directly writable. getValue only reads it, and there is no setter.
     */
    public int value;
        
    /**
     * Class constructor.
     */
    public Holder() {
        value = 0;
    }
    
    /**
     * Class constructor.
     * @param value The initial holder value.
     */
    public Holder(int value) {
        this.value = value;
    }
    
    /**
     * Method to return the holder's value.
     * @return The holder's value.
     */
    public int getValue() {
        return value;
    }
        
}
