/*
 * Names of the list files that the index administration keeps inside an index directory.
 */
package search.admin;

/***
 * These are the filenames used by the index administration
 */
public interface FileNameConstants
{
    public static final String URLIntermediateFile_   = "FileList.int";
    public static final String URLModificationFile_   = "index.mod";
    public static final String SavedURLFile_          = "index.fl";
    public static final String DeleteURLFile_         = "index.del";
    /**
     * AdminHandler.openIndexFile checks this file for writability, and FullInversionThread renames
     * it to index.fl.
     */
    public static final String URLFile_               = "FileList.lst";
    public static final String FirstURLFile_          = "FileList.fst";
    /**
     * Staging file that AdminHandler writes and then renames over the index file on commit.
     */
    public static final String URLTmpFile_            = "FileList.tmp";
}
