/*
 * Streams a stored stop-term list back to the client line by line. The index name is resolved
 * through NRIndexCatalog, and the file name is built from the list name and a fixed tag. The file
 * is opened inside that index's directory. Each outcome ends with sendEnd. The outcomes are the
 * file's lines, a syntax error, an unknown index (12) or a missing file (58).
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class AddStopTermsCommand extends CrawlerCommandSet implements CommandHandler2 {
    public AddStopTermsCommand(PrintStream stream) {
        super(stream, 0);
    }

    public void handle(Request request) {
        String line = null;
        this.request = request;
        // OK is written before any argument is checked, so every error reply below follows an OK
        // line already sent.
        this.printError("0 OK");
        Vector arguments = this.request.getArguments();
        String indexName;
        String listName;

        try {
            // Both the index name and the list name are required; with fewer than two arguments
            // Vector.elementAt throws and the reply is a syntax error.
            indexName = (String)arguments.elementAt(0);
            listName = (String)arguments.elementAt(1);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.printHandlerError("1 Syntax Error");
            this.sendEnd();
            return;
        }

        Database item;
        try {
            if (indexName == null) {
                this.printHandlerError("1 Syntax Error");
                this.sendEnd();
                return;
            }

            item = NRIndexCatalog.getInstance().getIndex(indexName);
        } catch (PathNotFoundException e) {
            this.printHandlerError("12 No such NRindex");
            this.sendEnd();
            return;
        }

        String dbPath = item.getPath();
        // The file name depends on the list name and the fixed tag only; the index decides just
        // the directory.
        String fileName = this.buildStopTermFileName(listName, "Crawler_Url_StopTerm_List");

        FileInputStream input;
        DataInputStream reader;
        try {
            // The full path is the index directory, the platform separator, then the built file
            // name.
            input = new FileInputStream(dbPath + File.separator + fileName);
            reader = new DataInputStream(input);
        } catch (FileNotFoundException e) {
            // A list file that does not exist is answered as an empty file, code 58.
            this.printHandlerError("58 Empty File");
            this.sendEnd();
            return;
        }

        try {
            while(true) {
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    line = null;
                }

                // A null line means end of file or a read error and is the only exit from the loop.
                if (line == null) {
                    this.sendEnd();
                    break;
                }

                // DataInputStream.readLine strips the line terminator, so each line is sent
                // without it.
                this.printLine(line);
            }
        } finally {
            try {
                // Closing in finally runs after the loop ends or anything in it throws; a failure
                // to close is ignored.
                input.close();
            } catch (IOException e) {
            }

        }
    }
}
