package search.admin;

import itm.nr.index3.Database;
import app.index.invert.DeleteList;
import app.index.invert.MasterVector;
import search.util.ConnectionThread;
import search.util.FileUtil;
import search.util.ItemNotFoundException;
import search.util.Log;
import search.util.Tokenizer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Supports the update inversion of an index. Entries that were deleted
 * or modified are put on a delete list for the inverted index, and
 * added or modified entries are inverted.
 */

public class UpdateInversionThread extends InversionThread implements FileNameConstants {
   
   private DeleteList invertedIndex;
   private String indexDirectory;
   private int modifiedCount;
   private ConnectionThread fileListIndex;

   /**
    * Always builds a compacting inversion. If the catalog cannot be read, the update flag stays
    * false and lastError records why.
    */
   public UpdateInversionThread(Database db, boolean activateWhenDone) {
      super(db, activateWhenDone, true);
      boolean updateFlag = false;
      try {
         updateFlag = db.isInvertingEnabled();
      } catch (IOException x) {
         lastError = "Unable to use database catalog during inversion";
         Log.log(threadName2(), lastError, 1);
      }
      setUpdateFlag(updateFlag);
      // The thread starts only after the update flag is set, since run() reads it when creating
      // the inverter.
      start();
   }

   // Get the name of this thread
   private String threadName2() {
      return "UpdateInversionThread";
   }

   // The update version is closed by dropping the pending deletions
   // to the inverted index
   protected void finishActivation() {
      // The pending deletions go into index.mv before the delete list is finished. The modified
      // flag is set only after any copy-back, because copyBackTempDatabase points database back at
      // the source.
      MasterVector.deleteEntries(indexDirectory, "index.mv", invertedIndex);
      invertedIndex.finish();
      // Save the new index file list
      try {
         // Null when the index.mod path was taken, because that path keeps no new file list.
         if (fileListIndex != null) {
            fileListIndex.checkDirectory(indexDirectory + "index.fl");
         }
      } catch (IOException x) {
         Log.log(threadName2(), x, "while saving the master index file list");
      }
      // If the onode is a temporary database, move it over the source database
      if (!databaseName.equals(originalDatabaseName)) {
         copyBackTempDatabase();
      }
      try {
         if (modifiedCount > 0) {
            database.setModified();
         } else {
            database.clearModified();
         }
      } catch (IOException x) {
         lastError = "Unable to use database catalog during version update";
         Log.log(threadName2(), lastError, 1);
      }
      super.finishActivation();
   }

   /**
    * Writes the entries to index to FileList.lst and fills the delete list. It returns true only
    * when at least one entry is to be indexed.
    */
   protected boolean expandFileList(String fileListName) throws IOException,
                                                                  ItemNotFoundException {
      String srcDirectory = database.getDirectory();
      indexDirectory = srcDirectory + File.separator;
      String modifyFilePath = indexDirectory + "index.mod";
      File f = new File(modifyFilePath);
      invertedIndex = new DeleteList(indexDirectory);
      modifiedCount = 0;
      // With index.mod present it alone drives the update. Otherwise the fresh file list is
      // compared with the saved index.fl.
      if (f.exists()) {
         // There is a modification file - set up the delete list
         // and a new fileList from it
         DataInputStream inStream = null;
         PrintStream outStream = null;
         inStream = new DataInputStream(new FileInputStream(modifyFilePath));
         outStream = new PrintStream(new FileOutputStream(indexDirectory +
                                                                    "FileList.lst"));
         while (true) {
            String modEntry = null;
            try {
               modEntry = inStream.readLine();
            } catch (IOException x) {
               Log.log(threadName2(), x, "Reading modification file");
               break;
            }
            if (modEntry == null) {
               break;
            }
            // Each line of index.mod has a leading + or - token, then the URL. Added lines also
            // carry a content type and a parser name.
            Vector tokens = Tokenizer.tokenize(modEntry);
            if (modEntry.charAt(0) == '+') {
               // An added or modified entry - add it to the fileList to index
               // Get the parser and file type code numbers associated with the
               // content type
               int typeCode, parserCode;
               try {
                  typeCode = AdminHandler.getTypeCode((String)tokens.elementAt(2));
                  parserCode = AdminHandler.getParserCode((String)tokens.elementAt(3));
               } catch (ItemNotFoundException x) {
                  // A line whose content type or parser is unknown is dropped without being
                  // counted or logged.
                  continue;
               }
               // An output line reads "<url> <typeCode> <parserCode> filler". Type 3 and parser 7
               // give "u 3 7 filler".
               outStream.println("" + tokens.elementAt(1) + " " + typeCode + " " +
                                 parserCode + " filler");
               modifiedCount++;
            } else if (modEntry.charAt(0) == '-') {
               // A deleted or modified entry - put it on the delete list
               invertedIndex.add((String)tokens.elementAt(1));
            } else {
               Log.log(threadName2(), "Invalid line in modification file", 2);
            }
         }
         // Close failures are ignored, and index.mod is deleted afterwards either way.
         try {
            outStream.close();
            inStream.close();
         } catch (IOException x) {
         }
         // Delete the modifications file
         FileUtil.deleteFile(threadName2(), modifyFilePath);
      } else {
         // No modification file - build the fileList and compare
         // it with the saved index file list
         super.expandFileList("FileList.fst");
         // Then load the newly-created FileList.fst file
         String filteredPath = indexDirectory + "FileList.fst";
         ConnectionThread filterFile = new ConnectionThread(filteredPath);
         String currFileList = indexDirectory + "index.fl";
         fileListIndex = new ConnectionThread(currFileList);
         // Partition the new fileList into the files to index
         // and files to remove from the inverted index
         ConnectionThread parts[] = filterFile.partition(fileListIndex);
         // Partition results: entry 0 holds the files to index, entry 1 the file list to save on
         // activation, and entry 2 the files removed since the last build.
         parts[0].checkDirectory(indexDirectory + "FileList.lst");
         fileListIndex = parts[1];
         // Add the removed entries to the delete list
         int len = parts[2].lines.size();
         if (len > 0) {
            for (int i = 0; i < len; i++) {
               Vector tokens = Tokenizer.tokenize((String)parts[2].lines.elementAt(i));
               // Here the URL is token 0, because lines from index.fl carry no +/- prefix.
               invertedIndex.add((String)tokens.elementAt(0));
            }
         }
         // Note how many are to be indexed
         modifiedCount = parts[0].lines.size();
      }
      // Open the delete list for reading
      invertedIndex.openForReading();
      return (modifiedCount > 0);
   }
}
