/*
 * Abstract callback that receives a stage number and a percentage.
 */
package search.util;

public abstract class ProgressReporter {
  
  abstract public void reportProgress(int stage, int percent) ;
  
}
