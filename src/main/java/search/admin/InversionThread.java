package search.admin;

import itm.nr.index3.ContentFormats;
import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import app.index.invert.IndexConstants;
import app.index.invert.JavaInverter;
import app.index.invert.Service;
import app.search.ListNode;
import search.util.DatabaseLimitChecker2;
import search.util.Extent;
import search.util.FileCountLimit;
import search.util.FileNotDirectoryDialog;
import search.util.FileUtil;
import search.util.Holder;
import search.util.ItemNotFoundException;
import search.util.Log;
import search.util.Settings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Base thread for inverting an index. An active index is inverted
 * in a temporary clone.
 */

public abstract class InversionThread extends Thread implements FileNameConstants
,ContentFormats,IndexConstants
{
   /**
    * Shared by all inversions, and each new thread's constructor resets it to empty.
    */
   protected static String lastError="";
   protected Database database;  // Points to either output inverted index
                                 // or the temp onode

   // Number of documents invert so far
   private static int docCount=0;
   // Size of documents invert so far
   private static int sizeCount=0;

   protected Database sourceDatabase; // The database the inversion started from
   private boolean activateWhenDone;

   // Set when indexing is terminated via a call to the terminate() method
   private static boolean terminated=false;
   // The index from which the inversion started
   protected String originalDatabaseName;
   // The name of the database being built
   protected String databaseName;
   // Set if the source database was active before the update
   protected boolean wasActive;
   // The index catalog
   protected IndexCatalog catalog2;
   private boolean updateFlag;
   private Service inverter;
   // The actual inversion process executes using the current thread
   public static Thread currentThread;
   private boolean aborted;
   private boolean completed;
   private boolean compact;

   /**
    * Resets the static error, counts and termination flag, so only one inversion's progress can be
    * reported at a time.
    */
   protected InversionThread(Database db, boolean activateWhenDone, boolean compact) {
      this.activateWhenDone = activateWhenDone;
      lastError = "";
      terminated = false;
      completed = false;
      aborted = false;
      docCount = 0;
      sizeCount = 0;
      this.compact = compact;
      setPriority(Extent.nullLow);
      // Later inversions overwrite this static, and terminate() stops whichever thread was
      // constructed last.
      currentThread = this;
      catalog2 = IndexCatalog.getInstance();
      sourceDatabase = db;
      originalDatabaseName = catalog2.getDatabaseName(sourceDatabase);
      database = sourceDatabase;
      databaseName = originalDatabaseName;
      wasActive = false;    
   }

   private static String threadName() {
      return "InversionThread";
   }

   /**
    * Saves the error status on the database being built. A temporary clone is then removed with
    * its schedule entries; the source is left untouched.
    */
   protected void cleanupAfterFailure() {
      try {
         database.saveState();
         database.setFields(docCount, sizeCount);
         database.setIndexStatus(lastError);
      }
      catch (Exception e) {
         Log.log(threadName(), e, " while saving indexing info for database: " +
                 databaseName);
      }

      if (!databaseName.equals(originalDatabaseName)) {
         // Remove the temp cloned database for the failed inversion
         Log.log(threadName(), originalDatabaseName +
                 "'s temp " + databaseName +
                 " failed to build so left it alone.", 1);
         try {
            // A clone already gone from the catalog is ignored.
            catalog2.removeDatabase(databaseName);
         } 
         catch (FileNotDirectoryDialog x) {
         }
         // Remove the temp database from the schedule log
         Scheduler.removeByTerm(databaseName);
      }
      // Run the garbage collector before finishing
      inverter = null;
      FileUtil.logFullGC();
   }

   /**
    * Does nothing but the collection unless activateWhenDone is set. An index that was searchable
    * is swapped in directly. Otherwise it is loaded and activated, and a load that cannot find its
    * directory deactivates the catalog.
    */
   protected void finishActivation()
   {
      if (activateWhenDone) {
         try {
            if (wasActive) {
               // Activate the new database
               catalog2.setActiveDatabase(database);
            } else {
               try {
                  database.loadDatabase();
                  catalog2.activate();
               }
               catch (FileNotDirectoryDialog nx) {
                  catalog2.deactivate();
               }
            }
            ListNode.getInstance().setSearchActive(true);
         } 
         catch (IOException x) {
            Log.log(threadName(), x, "while activating database");
         }
      }
      FileUtil.logFullGC();
   }

   public static synchronized String getLastError() {
      if (lastError==null)
         return "Exception occured: no detail message";
      else
         return lastError;
   }

   protected Thread getThread() {
      return currentThread;
   }

   public static synchronized void getCounts(Holder docHolder, Holder sizeHolder)
   {
      docHolder.value = docCount;
      sizeHolder.value = sizeCount;	
   }

   /**
    * Returns true unconditionally, so the base class always runs the inverter.
    */
   protected boolean expandFileList(String fileListName) 
      throws IOException, FileNotFoundException, ItemNotFoundException {
      AdminHandler.runAndWait(database, fileListName, currentThread);
      return true;
   }
  
   /**
    * Edits are locked and searching disabled on the source before the restore. Only after the temp
    * clone is removed does database point back at the source. An exception before that switch
    * leaves database on the temp clone.
    */
   protected void copyBackTempDatabase() {
      try {
         // Grab permission from source
         sourceDatabase.startEdit();

         // Disable searching of source during copy
         sourceDatabase.canSearch(false); 
         database.restoreFrom(catalog2.getDatabasePath(originalDatabaseName));
         catalog2.removeDatabase(databaseName);
         Scheduler.removeByTerm(databaseName);
         database = sourceDatabase;
         database.reload();
      } 
      catch (Exception x) {
         Log.log(threadName(), x, "while copying back temp database");
      }
   }

   /**
    *	Invert the records !
    */
   
   public void run()
   {
      // If the onode is active, clone it first
      if (database.isActiveDatabase()) {
         // Records whether searching was on, which later selects the activation path.
         wasActive = database.isSearchActive();

         // Get a unique temp index name for the temp database
         databaseName = catalog2.getBuildName(
                                                     catalog2.getDatabaseName(database));

         // Try to clear stale temp database if any exists
         try {
            // A temp index left by an earlier build is dropped; none existing is not an error.
            catalog2.removeDatabase(databaseName);
            Scheduler.removeByTerm(databaseName);
         } 
         catch (FileNotDirectoryDialog x) {
         }

         // Clone a temp version of the active onode that the
         // inversion thread can update safely
         try {
            // From here database and databaseName refer to the clone, while sourceDatabase stays
            // the active index.
            database = catalog2.cloneDatabase(sourceDatabase, databaseName);
         } 
         catch (IOException x) {
            Scheduler.removeByTerm(databaseName);
            lastError = "Unable to clone active database for build";
            Log.log(threadName(), lastError + ": " + databaseName,
                    1);
            return;
         }
      }

      // Indicate that the onode is being indexed
      try {
         // If this fails but the error status can be saved, the build continues. It returns only
         // when saving the status also fails.
         database.beginIndexing();
         database.setDate((Date)null);
         database.setFields(docCount, sizeCount);
         database.setIndexStatus("");
      }
      catch (Exception x) {
         Log.log(threadName(), x, "(1) while saving indexing info for database: " +
                 databaseName);
         lastError = "Unable to init indexing thread";
         try {
            database.saveState();
            database.setIndexStatus(lastError);
         }
         catch (Exception y) {
            return;
         }
      }

      // Listens to counts
      CountListener countListener = new CountListener();

      //*****************************************************
      // Read FileList.lst
      //*****************************************************
      boolean doInversion=false;
      try {
         // Every exception from here aborts the build through cleanupAfterFailure.
         doInversion = expandFileList("FileList.lst");
      }
      catch (Exception x) {
         String msg = "while expanding the supplied file list";
         Log.log(threadName(), x, msg);
         lastError = "An error occurred " + msg;
         cleanupAfterFailure();  // Also cleanup
         return;
      }

      // With nothing to index the inverter is skipped, yet the run still completes and activates.
      if (doInversion)
      {
         inverter = new JavaInverter(updateFlag, compact);
         byte b[] = new byte[0x1000];
         try {
            inverter.start(countListener, database);
         }
         catch (Exception x) {
	    Log.log(threadName(), "general exception", 2);
            Log.log(threadName(), x, "");
	    lastError = x.toString();
            cleanupAfterFailure();
            return;
         }
         catch (OutOfMemoryError x) {
            x = null;
            String errmsg = "OutOfMemoryError";
            Log.log(threadName(), errmsg, 1);
            lastError = errmsg;
            cleanupAfterFailure();
            return;
         }
      }
      // Set before the termination check, so a later terminate() returns without cleanup or
      // stopping the thread.
      completed = true;
      if (terminated==false) {
         if (lastError.length() > 0)
            Log.log(threadName(), "Due to exception: " + lastError, 2);
         Log.log(threadName(), "Indexing completed on " + databaseName,
                 0);
         String status="COMPLETE";
         // Indicate that the onode is built
         try {
            database.setDate(new Date());
         }
         catch (IOException x) {
         }

         try {
            // Grab permission from myself (temp)
            database.startEdit();
            database.setVersion(Settings.getVersion());
	    database.setListener(updateFlag);
         } 
         catch (Exception x) {
            Log.log(threadName(), x, "while setting database " + databaseName +
                    " to " + status + " state");
         }
      }

      finishActivation();
      countListener.reportProgress(5, 100);
      // Check the databases and files limits
       if ((new DatabaseLimitChecker2(database)).getCount()) {
	   System.out.println("You have exeeded databases number.");
	   JOptionPane.showMessageDialog(new JFrame("Message"), "You have exceeded databases limit.");
	   System.exit(-1);
       }
       if ((new FileCountLimit(database)).isOverLimit()){
           JOptionPane.showMessageDialog(new JFrame("Message"), "You have exceeded files limit.");
           System.out.println("You have exeeded files number.");
           System.exit(-1);
       }
   }

   protected void setUpdateFlag(boolean value) {
      updateFlag = value;
   }

   /**
    * Synchronized with getCounts so both values are read as one pair.
    */
   public static synchronized void setCounts(int docs, int size)
   {
      docCount = docs;
      sizeCount = size;
   }

   public void terminate()
   {
      // Set even when the run has completed, since run() reads it only after setting completed.
      terminated = true;
      if (completed) return;

      if (inverter != null) {
         inverter.stop();
      }
      lastError = "Indexing terminated by user";
      Log.log(threadName(), lastError, 0);
      cleanupAfterFailure();
      currentThread.stop();
   }
}
