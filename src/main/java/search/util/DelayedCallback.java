package search.util;

/**
 * Delayed callback uses the TimeoutHandler and calls the method onTimeout()
 * of it after the given amount of time.
 */
public class DelayedCallback extends Thread {
  private TimeoutHandler target;
  private int delaySeconds;

  /**
   * The thread starts at once. As a daemon, it does not keep the JVM alive.
   */
  public DelayedCallback(TimeoutHandler target, int delaySeconds, int priority) {
    this.delaySeconds = delaySeconds;
    this.target = target;
    setDaemon(true);
    setPriority(priority);
    start();
  }
  /**
   * An interrupt only cuts the wait short; onTimeout still runs, once, on this thread.
   */
  public void run() {
    try {
      sleep(delaySeconds * 1000);
    } catch(InterruptedException e) {
    }
    target.onTimeout();
  }
}
