package itm.nr.command;

import search.admin.StopWordFiles;
import search.util.Tokenizer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Command table for stop word file.
 */

public class StopWordCommandTable extends CommandHandler implements StopWordFiles {
    // used by subclasses to write stop word file
    protected static FileOutputStream stopWordStream;
    protected static PrintStream stopWordWriter;

    // count of stop terms
    private static int termCount = 0;

    // directory with stop word file
    private static String directory = null;

    public StopWordCommandTable(PrintStream out) {
        super(out);
        // create new collection of handlers
        handlers = new Hashtable();
        // add handlers to table
        handlers.put("GET_DEFAULT", new StopWordListHandler(out));
        handlers.put("GET", new StopWordFileCommand(out));
        handlers.put("NEW", new StopTermCommand(out));
        handlers.put("SAVE", new SaveStopTerms(out));
        handlers.put("SET", new SetStopTermsHandler(out));
    }

    // used by subclasses; does not build the handler table
    public StopWordCommandTable(PrintStream out, int unused) {
        // Handlers such as SetStopTermsHandler extend this class. If they built the table,
        // constructing one would construct itself again without end.
        super(out);
    }

    /**
     * Finishes the list opened by openStopWordFile. With terms written, StopWord.tmp replaces
     * StopWord.lst. With none, both files are deleted, and if StopWord.lst cannot be deleted the
     * temp file is still removed before throwing.
     */
    protected static void closeStopWordFile() throws IOException {
        // Fails when no list is open, including on a second close.
        if (stopWordWriter == null) throw new IOException();
        stopWordWriter.flush(); stopWordWriter.close();
        try {
            stopWordStream.close();
        } catch (IOException e) {}
        // Fields are cleared before the file work, so a later exception still leaves no list open.
        stopWordWriter = null; stopWordStream = null;
        if (termCount == 0) {
            // no terms, so delete both files
            if (!(new File(directory + File.separator +
                           "StopWord.lst")).delete()) {
                (new File(directory + File.separator +
                          "StopWord.tmp")).delete();
                throw new IOException();
            }
            if (!(new File(directory + File.separator +
                           "StopWord.tmp")).delete()) throw new IOException();
        } else {
            termCount = 0; // reset term count
            // delete StopWord.lst and rename temp file as new StopWord.lst
            File stopWordFile = new File(directory + File.separator + "StopWord.lst");
            // renameTo may not overwrite an existing file, so the old list is deleted first.
            if (stopWordFile.exists() && !stopWordFile.delete()) throw new IOException();
            // rename temp file, report success
            if (!(new File(directory + File.separator +
                        "StopWord.tmp")).renameTo(stopWordFile)) throw new IOException();
       }
    }

    /**
     * Sends the first field of each non-empty line in quotes. A missing file or a read error just
     * ends the listing early.
     */
    protected void loadStopWordFile(String fileName) {
        // try to open the file
        FileInputStream in;
        try {
            in = new FileInputStream(fileName);
        } catch (IOException e) {
            return; // reading stop words is "best effort" so just return
        }
        DataInputStream data = new DataInputStream(in);

        // read lines from file, each starting with term which is sent
        //     to requesting client.
        try {
            String line;
            while ((line = data.readLine()) != null) {
                Vector parts = Tokenizer.tokenize(line);
                if (parts.size() != 0) printWithRequestId("\"" + parts.elementAt(0) + "\"");
            }
        } catch (IOException e) {}
        try {
            in.close(); // nested in case there was an exception on read
        } catch (IOException e) {}
    }

    /**
     * Starts a new list in StopWord.tmp under path. Terms go there until closeStopWordFile swaps
     * it in. All state is static, so only one list can be open at a time across all handlers.
     */
    protected static void openStopWordFile(String path) throws IOException {
        // make sure temp file doesn't exist from failed transaction
        if (stopWordWriter != null) stopWordWriter.close();
        deleteTempFile();

        // set directory and other fields
        directory = path;
        stopWordStream = null;
        stopWordWriter = null;
        termCount = 0;

        // make sure an existing StopWord.lst can be replaced
        File stopWordFile = new File(directory + File.separator + "StopWord.lst");
        // Checked before the temp file is created, so a list that cannot be replaced fails early.
        if (stopWordFile.exists() && !stopWordFile.canWrite()) throw new IOException();

        // make sure temp file can be created
        stopWordStream = new FileOutputStream(directory + File.separator + "StopWord.tmp");

        // otherwise, open stop word temp file to accept new stop word list
        stopWordWriter = new PrintStream(stopWordStream);
    }

    /**
     * Called at the start of openStopWordFile, before the directory changes, so it removes the
     * temp file of an earlier list that was never closed.
     */
    public static void deleteTempFile() {
        if (stopWordWriter == null) return; // closeStopWordFile() was called

        // makes sure the temp file doesn't exist
        (new File(directory + File.separator + "StopWord.tmp")).delete();
    }

    protected static void writeTerm(String term) throws IOException {
        // Each term is written quoted and followed by " 1 1". The count decides whether closing
        // keeps or deletes the list.
        if (stopWordWriter == null) throw new IOException();
        // write term, increment count, report success
        stopWordWriter.println('\"' + term + '\"' + " 1 1");
        termCount++;
    }
}
