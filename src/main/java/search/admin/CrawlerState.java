/*
 * Holds the crawler's run, stop, status-change and set-by values, each guarded by a pair of ready
 * flags that the synchronized getters and setters wait on and update. Every accessor loops on
 * wait() while its ready flag is false, then updates flags and calls notify() so one waiting
 * thread can recheck. The constructor starts every ready flag true, so a call only blocks while
 * another accessor has cleared a flag and is itself waiting. setCrawlerRunning2 and setNrRunning2
 * also recompute crawlerStatusChange, and setCrawlerRunning2 records the caller's code through
 * setSetByWhich2.
 */
package search.admin;

public class CrawlerState {

  //constants
  public static int UNSET = -1;
  public static int DEFAULT_STATE = 1;
  public static int INITIAL_SET_BY_WHICH = 0;
  
  public static boolean verbose = false;
  //class attributes
  //-- Overall crawler stop flag
  private boolean stopSetReady,stopGetReady,crawlerStop;
  //-- overall states
  private boolean statusSetReady,statusGetReady;
  private boolean crawlerStatusChange;
  //-- Overall crawler running flag
  private boolean runningSetReady,runningGetReady;
  private boolean crawlerRunning;
  //-- CrawlerThreads running flag
  private boolean nrRunningSetReady,nrRunningGetReady;
  private boolean nrRunning;
  //-- what changed the state
  private boolean setByWhichSetReady,setByWhichGetReady;
  private int setByWhich;

  /**
   * Constructor
   * 
   *
   */
  public CrawlerState() {
    stopSetReady = true;
    stopGetReady = true;
    crawlerStop = false;
    runningSetReady = true;
    runningGetReady = true;
    crawlerRunning = false;
    nrRunningSetReady = true;
    nrRunningGetReady = true;
    nrRunning = false;
    statusSetReady = true;
    statusGetReady = true;
    crawlerStatusChange = false;
    setByWhichGetReady = true;
    setByWhichSetReady = true;
    // setByWhich starts at INITIAL_SET_BY_WHICH (0), not UNSET, so a read before any setter
    // returns 0.
    setByWhich = INITIAL_SET_BY_WHICH;
  }

  
  /*** Get methods
   * 
   * and any generated thread exception
   */
  //TODO - should we or shouldn't we return exceptions?

  public synchronized boolean getCrawlerRunning2() {
    // An interrupt is only printed and the loop calls wait() again, so interrupting a caller never
    // makes it return early; every accessor below follows the same pattern.
    while(! runningSetReady) {
      try {
        wait();
      } catch (InterruptedException e) {
        System.out.println("Exception in getCrawlerRunning(): " + e.toString());
      }
    }
    runningGetReady = true;
    notify();
    return crawlerRunning;
  }


  public synchronized boolean getCrawlerStatusChange2() {
    while(! statusGetReady) {
      try {
        wait();
      } catch (InterruptedException e) {
        System.out.println("Exception in getCrawlerStatusChange(): " + e.toString());
      }
    }
    statusSetReady = true;
    notify();
    return crawlerStatusChange;
  }

  /**
   * Getter for crawlerStop
   */
  public synchronized boolean getCrawlerStop2() {
    while(! stopGetReady) {
      try {
        wait();
      } catch (InterruptedException e) {
        System.out.println("Exception in getCrawlerStop(): " + e.toString());
      }
    }
    stopSetReady = true;
    notify();
    return crawlerStop;
  }

  public synchronized boolean getNrRunning2() {
    while(! nrRunningGetReady) {
      try {
        wait();
      } catch (InterruptedException e) {
        System.out.println("Exception in getNrRunning(): " + e.toString());
      }
    }
    nrRunningSetReady = true;
    notify();
    return nrRunning;
  }

  
  /**
   * Getter for setByWhich
   */
  public synchronized int getSetByWhich2() {
    // Clearing setByWhichGetReady while this getter waits makes a setSetByWhich2 call from another
    // thread wait until the read finishes.
    setByWhichGetReady = false;
    while(! setByWhichSetReady) {
      try {
        wait();
      } catch (InterruptedException e) {
        System.out.println("Exception in getSetByWhich(): " + e.toString());
      }
    }
    setByWhichGetReady = true;
    notify();
    return setByWhich;
  }

  /*** Set methods
   * 
   * and any generated thread exception
   */
  
  /**
   * Setter for crawlerRunning
   */
  public synchronized void setCrawlerRunning2(boolean value, int setWhichBoolean) {
    // statusGetReady and setByWhichSetReady stay cleared while this setter may be waiting below,
    // so getCrawlerStatusChange2 and getSetByWhich2 in other threads wait too; both are set true
    // again before it returns.
    statusGetReady = false;
    setByWhichSetReady = false;
    crawlerStatusChange = false;
    boolean oldValue = crawlerRunning;
    // The caller already holds this monitor, so the synchronized setter re-enters without waiting
    // for the lock.
    setSetByWhich2(setWhichBoolean);
    while(! runningGetReady) {
      try {
        wait();
      } catch (InterruptedException e) {
        System.out.println("Exception in setCrawlerRunning(): " + e.toString());
      }
    }
    crawlerRunning = value;
    // crawlerStatusChange reports only a real transition: old false and value true gives true,
    // while writing false over false leaves it false.
    if (crawlerRunning != oldValue)
    {
        crawlerStatusChange = true;
    }
    runningSetReady = true;
    setByWhichSetReady = true;
    statusGetReady = true;
    notify();
  }

  /**
   * Setter for crawlerStatusChange
   */
  public synchronized void setCrawlerStatusChange2(boolean value) {

    // Both values are captured before waiting, so the comparison after the wait sees changes other
    // setters made meanwhile: crawlerRunning captured as false and set true before statusSetReady
    // allows progress ends with the flag true.
    boolean crawlerRunningVal = crawlerRunning;
    boolean nrRunningVal = nrRunning;
    while(! statusSetReady) {
      try {
        wait();
      } catch (InterruptedException e) {
        System.out.println("Exception in setCrawlerStatusChange(): " + e.toString());
      }
    }
    // The getters re-enter this monitor, and the ready flags they wait on are never cleared in
    // this class, so they return without waiting.
    if( crawlerRunningVal == getCrawlerRunning2() &&   nrRunningVal == getNrRunning2() )
    {
        crawlerStatusChange = false;
    }
    else
    {
        crawlerStatusChange = true;
    }
    statusGetReady = true;
    notify();
  }
    
  /**
   * Setter for crawlerStop
   */
  public synchronized void setCrawlerStop2(boolean value) {
    while(! stopSetReady) {
      try {
        wait();
      } catch (InterruptedException e) {
        System.out.println("Exception in setCrawlerStop(): " + e.toString());
      }
    }
    crawlerStop = value;
    stopGetReady = true;
    notify();
  }

  /**
   * Setter for nrRunning
   */
  public synchronized void setNrRunning2(boolean value) {
    statusGetReady = false;
    crawlerStatusChange = false;
    // Same transition rule as setCrawlerRunning2: crawlerStatusChange is cleared first and set
    // true only when value differs from the old nrRunning.
    boolean nrRunningOld = nrRunning;
    while(! nrRunningSetReady) {
      try {
        wait();
      } catch (InterruptedException e) {
        System.out.println("Exception in setNrRunning(): " + e.toString());
      }
    }
    
    nrRunning = value;
    if( nrRunning != nrRunningOld) crawlerStatusChange = true;
    nrRunningGetReady = true;
    statusGetReady = true;
    notify();
  }
  
  /**
   * Setter for setByWhich
   */
  public synchronized void setSetByWhich2(int setByWhichValue) {
    while(! setByWhichGetReady) {
      try {
        wait();
      } catch (InterruptedException e) {
        System.out.println("Exception in setSetByWhich(): " + e.toString());
      }
    }
    // Reached once no getSetByWhich2 call has setByWhichGetReady cleared; the value is then marked
    // ready for readers.
    setByWhich = setByWhichValue;
    setByWhichSetReady = true;
    notify();
  }
}
