/*
 * Callback whose subclasses act on a pair of ints.
 */
package search.util;

public abstract class IntPairAction {
  
  public abstract void perform(int a, int b);

}
