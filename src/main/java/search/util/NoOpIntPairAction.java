package search.util;

/**
 * An action on a pair of ints that does nothing
 * 
 */
public class NoOpIntPairAction extends IntPairAction {
  /**
   * Does nothing
   *
   * @param i
   * @param j
   */
  public void perform(int i, int j) {
  }
} // NoOpIntPairAction
