package search.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import app.resource.Decoder;
import itm.nr.index3.Database;

/**
 * Checks the number of catalogued documents against a configured limit.
 */

public class DatabaseLimitChecker
{

    private Database _store;

    private static String logTag() { return "DatabaseLimit"; }

    public DatabaseLimitChecker(Database store)
    {

        this._store = store;
    }

    /**
     * Returns true for over the limit and also for every failure: a missing file, a bad value or a
     * read error.
     */
    public boolean exceedsLimit()
    {
        BufferedReader br = null;
        int _maxDocuments = 0;
        
        // Relative path, resolved against the process working directory.
        File paramFile = new File("etc/Parameters.sk");
        if(!paramFile.exists())
        {
            Log.log(DatabaseLimitChecker.logTag(),"File does not exist",1);
            return true;
        }
        
        try
        {
            br = new BufferedReader(new FileReader(paramFile));
            String line = null;
            int count = 0;
            while(((line = br.readLine()) != null) && (++count != 4));
            br.close();
            char[] decodedParam = Decoder.decode(line);
            // NumberFormatException is an IllegalArgumentException and is handled by the first
            // catch.
            _maxDocuments = Integer.parseInt(new String(decodedParam));
            
            
            BufferedReader bif = new BufferedReader(new FileReader("database/db.cat"));
            line = null;
            count = 0;
            while((line = bif.readLine()) != null)
            {
                // Lines starting with # are not counted. Blank lines are counted.
                if(!line.startsWith("#"))
                    count++;
            }
            bif.close();
            // A count equal to the limit is allowed.
            if(count > _maxDocuments)
            {
                //Delete previously built index
                File idxFile = new File(_store.getPath()+"/"+"index.idx");
                // The result of delete is not checked.
                idxFile.delete();
                return true;
            }
            return false;
        }
        catch(IllegalArgumentException e)
        {
            Log.log(DatabaseLimitChecker.logTag(),"IllegalArgumentException",1);
            try{br.close();}catch(IOException e1){}
            return true;
        }
        catch(FileNotFoundException e)
        {
            Log.log(DatabaseLimitChecker.logTag(),"FileNotFoundException",1);
            try{if(br != null) br.close();}catch(IOException e1){}
            return true;
        }
        catch(IOException e)
        {
            Log.log(DatabaseLimitChecker.logTag(),"IOException",1);
            try{br.close();}catch(IOException e1){}
            return true;
        }
    }
}
