package search.util;

/**
 * This class implements a holder for an integer value.
 */
public class Holder {

    /**
     * Public and directly writable. getValue only reads it, and there is no setter.
     */
    public int _value;
        
    /**
     * Class constructor.
     */
    public Holder() {
        _value = 0;
    }
    
    /**
     * Class constructor.
     * @param value The initial holder value.
     */
    public Holder(int value) {
        _value = value;
    }
    
    /**
     * Method to return the holder's value.
     * @return The holder's value.
     */
    public int getValue() {
        return _value;
    }
        
}
