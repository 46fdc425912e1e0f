/*
 * Reads a files limit from the third line of etc/Parameters.sk, decodes it and parses it as an
 * integer. It then counts the lines of index.fl in the database's path. If the count exceeds the
 * limit, it deletes index.idx there and returns true; it returns false only when the count is
 * within the limit. A missing parameters file, an unparsable limit or an I/O failure also returns
 * true.
 */
package search.util;

import app.resource.Decoder;
import itm.nr.index3.Database;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/*
	Checks the number of indexed files against the limit
	stored in etc/Parameters.sk.
*/

public class FilesLimitChecker {

    private Database engine;

    public FilesLimitChecker(Database database) {
       engine = database;
    }

/*
    Check the amount of files.
*/

	private static String logTag() {
		return "FilesLimit";
	}
    public boolean checkLimit(){
      BufferedReader unj = null;
      try {
         File paramContainer = new File("etc/Parameters.sk");
         if (!paramContainer.exists())
         {
            Log.log(logTag(),"File does not exist",Log.ERROR);
	    return true;
         }
         unj = new BufferedReader(new FileReader(paramContainer));
         int i = 0;
         String readedLine;
         // the encoded limit is on the third line
         while ( (readedLine = unj.readLine()) != null && ++i != 3) {}
         unj.close();
         int filesLim = Integer.parseInt( new String(Decoder.decode(readedLine) ) );

       //reads index.fl and gets the # of files present
         BufferedReader flReader = new BufferedReader(new FileReader(engine.getPath() + "/" + "index.fl"));
         i = 0;
         while ( (readedLine = flReader.readLine()) != null)
         {
            i = i + 1;
         }
         flReader.close();

         // Equal counts pass: with a limit of 100, 100 lines return false, while 101 lines delete
         // the index.
         if (i > filesLim)
         {
             //over the limit: delete the index
		File indexFile = new File(engine.getPath() + "/" + "index.idx");
		indexFile.delete();
		return true;
         }
	else
	{
		return false;
	}

      }
      catch (IllegalArgumentException iae)
      {
         // A NumberFormatException from parseInt is an IllegalArgumentException, so a non-numeric
         // limit ends here.
         Log.log(logTag(),"IllegalArgumentException",Log.ERROR);
         try {
        	 unj.close();
         }catch (IOException ioex1) {}
         return true;
      }
      catch (FileNotFoundException fnf)
      {
         Log.log(logTag(),"FileNotFoundException",Log.ERROR);
         try {
        	 unj.close();
         }catch (IOException ioex1) {}
         return true;
      }
      catch (IOException ioex)
      {
         Log.log(logTag(),"IOException",Log.ERROR);
         try {
        	 unj.close();
         }catch (IOException ioex1) {}
         return true;
      }
    } //checkLimit()
}
