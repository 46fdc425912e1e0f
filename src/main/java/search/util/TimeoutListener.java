package search.util;

/* an interface that should be implemented by an object that'll take
	action when a timeout occurs.
*/

public interface TimeoutListener {

  /**
   * Implementations choose the action; ConnectionMaker stops its own thread here.
   */
  public void onTimeout();
  
}
