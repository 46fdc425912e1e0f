package app.search;

import java.util.Observable;

import itm.nr.index3.ContentFormats;

/**
 * Simple class to handle state of server search.
 * Observers are notified when the state changes.
 */

public class SearchActiveState extends Observable implements ContentFormats
{

    /** <c>synch</c> - boolean to test if search active
     */
    private static boolean searchActive = false;
        
    private static SearchActiveState instance;
    
    /** Private constructor.
     */
    private SearchActiveState()
    {
    }
    
    /** return state name for use in logging 
     * 
     * @return <c>java.lang.String</c> state name
     *
     */
    private static String getStateName()
    {
        return("SearchState");
    }
    
    /** getInstance() returns singleton instance
     * 
     * @return <c>SearchActiveState</c> instance
     */
    
    public static SearchActiveState getInstance()
    {
        if (null == instance)
           instance = new SearchActiveState();
        return(instance);
    }

    /** isSearchActive()
     *
     * @return <c>boolean</c> status
     *
     */

    public boolean isSearchActive()
    {
        return(searchActive);
    }

    /**
     * setSearchActive()
     * sets the state and notifies the observers
     *
     * @param <c>boolean</c>state
     */
    public synchronized void setSearchActive(boolean state)
    {
        // setChanged is called every time, so observers are notified even when the state is
        // unchanged.
        searchActive = state;
        setChanged();
        notifyObservers(new Boolean(state));
    }
}
