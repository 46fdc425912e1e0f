package search.util;

/**
 * This interface defines a method that is invoked by a timer when a
 * given timeout expires.
 */
public interface TimeoutHandler {

    /**
     * This method is called when a timeout expires.
     */
    public void onTimeout();
    
}
