package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;
import search.util.Tokenizer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Checks that an index has data in its FileList.int file.
 * <p>
 */

class CheckFileListCommand extends CrawlerCommandTable implements CommandHandler, FileNameConstants {

    public CheckFileListCommand(PrintStream out) {
        super(out, 0);
    }

    /**
     * Reads FileList.int in the database directory line by line. A line counts only if it splits
     * into exactly six tokens and the sixth token is not the text "null". For example, "a b c d e
     * text/html" counts, while "a b c d e null" and a five-token line are skipped. The scan stops
     * at the first line that counts and returns 1. It returns 0 when no line counts, when the file
     * is missing, or when a read fails.
     */
    public int countFileListEntries(Database db) {
	DataInputStream dis = null;
        FileInputStream fis = null;
	String line;
	int count = 0;

	String dirname = db.getDirectory();

        try {
            fis = new FileInputStream(dirname + File.separator +
	      "FileList.int");
	    dis = new DataInputStream(fis);
	    do {
		try {
		    line = dis.readLine();	
		} catch (IOException e) {
		    return 0;
		}
		if ( line == null ) break;
		Vector tokens = Tokenizer.tokenize(line);
		if ( tokens == null ) continue;
		if ( tokens.size() != 6 ) continue;
	        String mime = (String) tokens.elementAt(5);
		if ( mime.equals("null") ) continue;
		count++;
		return count;
	    } while ( true );
	} catch (FileNotFoundException e) {
	    if ( fis != null ) {
		try {
		    fis.close();
		} catch (IOException e2) {
		}
	    }
	}

	return 0;
    }

    public void handle (NrcpRequest request) {
        this.request = request;
        printResult("0 OK");
        Vector args = this.request.getArgs(); 
        String indexName;

        try {
            indexName = (String) args.elementAt(0); 
        } catch (ArrayIndexOutOfBoundsException e) {
            printHandlerError("1 Syntax Error");
            printEnd();
            return;
        }

	Database database;
        try {
	    if (indexName==null) {
		printHandlerError("1 Syntax Error");
		printEnd();
	        return;
	    }
            database = IndexCatalog.getInstance().getDatabase(indexName);
        } catch (FileNotDirectoryDialog e1) {
	    printHandlerError("12 No such NRindex");
	    printEnd();
            return;
        }

	// Reloaded before counting so the check sees the database's current state on disk.
	database.reload();

        if ( countFileListEntries(database) > 0 ) {
    	    printHandlerLine(1);
    	    printEnd();
	} else {
    	    printHandlerLine(-1);
    	    printEnd();
	}
    }
}
