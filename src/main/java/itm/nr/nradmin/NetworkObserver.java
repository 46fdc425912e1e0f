package itm.nr.nradmin;

/**
 * This class presents an interface for passing information into a
 * a place where it's contents will be cached by the NetworkClient.
 *
 * It does this by caching away the notifications until end
 * is received.
 * 
 */
public interface NetworkObserver {

    public void notify(String update);
    /**
     * end is called once per reply, after the reply line itself was passed to notify.
     */
    public void end();

}
