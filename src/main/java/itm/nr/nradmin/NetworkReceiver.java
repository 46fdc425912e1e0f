package itm.nr.nradmin;

/**
 * This is for passing in non-cached notifications so that they can be
 * processed immediately.
 * 
 */
public interface NetworkReceiver {

    /**
     * Called once per data line after the reply line, up to END.
     */
    public void notify(String update);

}
