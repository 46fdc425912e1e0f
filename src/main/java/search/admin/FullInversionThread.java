package search.admin;

import itm.nr.index3.Database;
import search.util.Log;

import java.io.File;

/**
 * this thread runs a full inversion of an index and saves the master index file list
 */
public class FullInversionThread extends InversionThread
{
    public FullInversionThread(Database db, boolean cleanup, boolean force)
    {
        super(db, cleanup, false);
        
        setUpdateFlag(force);
        start();
    }
    
    /** get the name to use for logging events */
    private String logName()
    {
        return "FullInversionThread";
    }
    
    /**
     * finishing procedure for this sub-class
     */
    protected void finishActivation()
    {
        if(!databaseName.equals(originalDatabaseName))
        {
            copyBackTempDatabase();
        }
        try {
        	database.removeOldUpdates();
        } catch(Exception e) { Log.log(logName(), e, "trying to remove old updates"); }
        
        String dbDir = database.getDirectory() + File.separator;
        File indexFile = new File(dbDir + FileNameConstants.SavedURLFile_);
        if(indexFile.exists() && !indexFile.delete())
        	Log.log(logName(), "couldn't delete the master index file list", 1);
        
        if(!new File(dbDir + FileNameConstants.URLFile_).renameTo(indexFile))
        	Log.log(logName(), "couldn't save the master index file list", 1);
        
        super.finishActivation();
    }
}
