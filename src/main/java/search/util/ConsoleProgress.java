/*
 * Reports progress by printing one line to standard output per call.
 */
package search.util;

public class ConsoleProgress extends ProgressReporter {
  
  public void reportProgress(int stage, int percent) {
    System.out.println("Stage: " + stage + " " + percent + " %");
  }
  
}
