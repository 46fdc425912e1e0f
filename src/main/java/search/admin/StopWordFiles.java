package search.admin;

/** 
  * Defines constants relating to the stop word file.
  */

public interface StopWordFiles
{
   // The name of the stop word file for an index
   public final static String STOP_WORD_FILE = "StopWord.lst";

   // The temporary stop word file
   public final static String STOP_WORD_TMP_FILE = "StopWord.tmp";
}
