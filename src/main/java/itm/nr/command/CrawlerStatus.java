package itm.nr.command;

/**
 * Holds the crawler flags under this object's monitor. Each value has a readable and a writable
 * flag: getters wait until the readable flag is set, and setters wait until the writable flag is
 * set. All flags start true, so the first calls do not block.
 */
public class CrawlerStatus
{
	 // Constants for CRAWLER_STATUS
			public static int NO_STATE = -1;
			public static int RUNNING = 1;
			public static int IDLE    = 0;
			
			private boolean stopWritable  = true;// used for writing if crawler has to stop
			private boolean stopReadable  = true;// used for reading if crawler has to stop
			private boolean crawlerStop   = false;
			private boolean statusChangeWritable;  // used for writing if crawler state (running, nrRunning)
			private boolean statusChangeReadable;  // Difference to previous state?
			private boolean statusChanged;
			private boolean runningWritable    = true; // used for writing if crawler is 
			private boolean runningReadable    = true; // running, idle or paused.
			private boolean crawlerRunning     = false;
			private boolean nrRunningWritable  = true; //  used for writing if Nr is
			private boolean nrRunningReadable  = true; //  running
			private boolean nrRunning          = false;
			private boolean setByWhichWritable;	// used for writing what was last command from a running application
			private boolean setByWhichReadable;	// used for reading what was last command from a running application
			private int     setByWhich;
			
			/**
			 * Static, so it is shared by every CrawlerStatus instance.
			 */
			public static volatile boolean paused = false; 
			
			public CrawlerStatus()
			{
				statusChangeWritable = true;
				statusChangeReadable = true;
				statusChanged        = false;
				setByWhichWritable   = true;
				setByWhichReadable   = true;
				setByWhich           = IDLE;
			}
			
			/**
			 * An interrupt is printed and the wait is retried. notify wakes only one waiting
			 * thread.
			 */
			public synchronized boolean getCrawlerRunning()
			{
				while( !runningReadable )
					try{ wait(); }
					catch( InterruptedException e )
					   { System.out.println( "Exception in getCrawlerRunning(): " + e.toString() ); }
				runningWritable = true;
				notify();
				return crawlerRunning;
			}
			
			public synchronized boolean getCrawlerStatusChange()
			{
				while( !statusChangeReadable )
					try{ wait(); }
					catch( InterruptedException e )
					   { System.out.println( "Exception in getCrawlerStatusChange(): " + e.toString() ); }
				statusChangeWritable = true;
				notify();
				return statusChanged;
			}
			
			public synchronized boolean getCrawlerStop()
			{
				while( !stopReadable )
					try{ wait(); }
					catch( InterruptedException e )
					   { System.out.println( "Exception in getCrawlerStop(): " + e.toString() ); }
				stopWritable = true;
				notify();
				return crawlerStop;
			}
			
			public synchronized boolean getNrRunning()
			{
				while( !nrRunningReadable )
					try{ wait(); }
					catch( InterruptedException e )
					   { System.out.println( "Exception in getNrRunning(): " + e.toString() ); }
				nrRunningWritable = true;
				notify();
				return nrRunning;
			}
			
			public synchronized int getSetByWhich()
			{
				// Clears the writable flag before waiting and sets it again after, so a
				// setSetByWhich call from another thread waits until this read finishes.
				setByWhichWritable = false;
				while( !setByWhichReadable )
					try{ wait(); }
					catch( InterruptedException e )
					   { System.out.println( "Exception in getSetByWhich(): " + e.toString() ); }
				setByWhichWritable = true;
				notify();
				return setByWhich;
			}
			
			public synchronized void setCrawlerRunning( boolean running, int setBy )
			{
				// Readers of the status change and of setByWhich are held back until this update
				// ends. setSetByWhich below re-enters the same monitor.
				statusChangeReadable = false;
				setByWhichReadable   = false;
				statusChanged        = false;
				// Taken before the wait, so the change is measured against the value at call
				// entry.
				boolean currentState = crawlerRunning;

				setSetByWhich( setBy );
				while( !runningWritable )
					try{ wait(); }
					catch( InterruptedException e )
					   { System.out.println( "Exception in setCrawlerRunning(): " + e.toString() ); }
				crawlerRunning = running;
				if( crawlerRunning !=  currentState )
					statusChanged = true;
				runningReadable      = true;
				setByWhichReadable   = true;
				statusChangeReadable = true;
				notify();
			}
			
			public synchronized void setCrawlerStatusChange( boolean statusChange )
			{
				boolean currentState    = crawlerRunning;
				boolean nrCurrentState  = nrRunning;
				while( !statusChangeWritable )
					try{ wait(); }
					catch( InterruptedException e )
					   { System.out.println( "Exception in setCrawlerStatusChange(): " + e.toString() ); }
				// The getters are re-entered on the same monitor. The values captured before the
				// wait are compared with the current ones.
				if( (currentState != getCrawlerRunning()) || (nrCurrentState != getNrRunning()) )
					statusChanged = true;
				else
					statusChanged = false;
				statusChangeReadable = true;
				notify();
			}
			
			public synchronized void setCrawlerStop( boolean stop )
			{
				while( !stopWritable )
					try{ wait(); }
					catch( InterruptedException e )
					   { System.out.println( "Exception in setCrawlerStop(): " + e.toString() ); }
				crawlerStop   = stop;
				stopReadable  = true;
				notify();
			}
			
			public synchronized void setNrRunning( boolean running )
			{
				// Status-change readers wait until the new nrRunning value is stored.
				statusChangeReadable = false;
				statusChanged        = false;
				boolean currentState = nrRunning;
				while( !nrRunningWritable )
					try{ wait(); }
					catch( InterruptedException e )
					   { System.out.println( "Exception in setNrRunning(): " + e.toString() ); }
				nrRunning = running;
				if( nrRunning != currentState )
					statusChanged = true;
				nrRunningReadable    = true;
				statusChangeReadable = true;
				notify();
			}
			
			public synchronized void setSetByWhich( int setBy )
			{
				while( !setByWhichWritable )
					try{ wait(); }
					catch( InterruptedException e )
					   { System.out.println( "Exception in setSetByWhich(): " + e.toString() ); }
				setByWhich         = setBy;
				setByWhichReadable = true;
				notify();
			}
}
