/*
 * Decides whether the catalogue holds more records than a limit stored encoded on the fourth line
 * of etc/Parameters.sk, counting the lines of database/db.cat that do not start with '#'. When the
 * count is higher, it deletes index.idx under the store's path. Both public methods make the same
 * check and differ only in the Decoder class used. A missing file, a read error or an unparseable
 * limit also reports the limit as exceeded.
 */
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

    /**
     * Only its path is used, to find the index file that gets deleted.
     */
    private Database _store;

    private static String logTag() { return "DatabaseLimit"; }

    public DatabaseLimitChecker(Database store)
    {

        this._store = store;
    }

    public boolean exceedsLimit()
    {
        BufferedReader br = null;
        int _maxDocuments = 0;
        
        File paramFile = new File("etc/Parameters.sk");
        // A missing parameter file counts as over the limit, but the index is left in place.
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
            // A non-numeric decoded value raises NumberFormatException, a subclass of
            // IllegalArgumentException, so it lands in the first catch.
            _maxDocuments = Integer.parseInt(new String(decodedParam));
            
            
            BufferedReader bif = new BufferedReader(new FileReader("database/db.cat"));
            line = null;
            count = 0;
            while((line = bif.readLine()) != null)
            {
                // Only lines starting with '#' are skipped; blank lines still count as records.
                if(!line.startsWith("#"))
                    count++;
            }
            bif.close();
            // Strictly greater: with a limit of 100, 100 records return false and 101 delete the
            // index and return true.
            if(count > _maxDocuments)
            {
                //Delete previously built index
                File idxFile = new File(_store.getPath()+"/"+"index.idx");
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

	/**
	 * Same check as exceedsLimit, but decoded with itm.nr.expire.Decoder.
	 */
	public boolean isOverLimit() {
		BufferedReader reader = null;
		File file = new File("etc/Parameters.sk");
		int index = 0;
		if (!file.exists()) {
			Log.log(logTag(), "File does not exist", 1);
			return true;
		}
		String coded = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			// the limit is stored encoded on the fourth line
			while ((coded = reader.readLine()) != null) {
				if (++index == 4)
					break;
			}
			reader.close();
			int maxLinks = Integer.parseInt(new String(itm.nr.expire.Decoder.decode(coded)));
			BufferedReader dbcat = new BufferedReader(new FileReader("database/db.cat"));
			int nbRecords = 0;
			String line = null;
			while ((line = dbcat.readLine()) != null) {
				if (!line.startsWith("#")) {
					nbRecords++;
				}
			}
			dbcat.close();
			if (nbRecords > maxLinks) {
				File f = new File(_store.getPath() + "/" + "index.idx");
				f.delete();
				return true;
			}
			return false;
		} catch (IllegalArgumentException iaE) {
			Log.log(logTag(), "IllegalArgumentException", 1);
			try {
				reader.close();
			}
			catch (IOException ioE) {}
			return true;
		}
		catch (FileNotFoundException ffE) {
			Log.log(logTag(), "FileNotFoundException", 1);
			try {
				reader.close();
			}
			catch (IOException ioE) {}
			return true;
		}
		catch (IOException ioE) {
			Log.log(logTag(), "IOException", 1);
			try {
				reader.close();
			}
			catch (IOException ioE2) {}
			return true;
		}
	}
}
