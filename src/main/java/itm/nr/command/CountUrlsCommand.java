/*
 * Reports whether an index's FileList.int holds at least one qualifying entry. handle replies OK,
 * resolves the index name through NRIndexCatalog and calls countUrls. countUrls reads the file in
 * the index directory line by line and splits each line with the Tokenizer. It stops at the first
 * qualifying line. handle then sends 1 for a positive count or -1 otherwise, followed by end.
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

/**
 * Replies OK, then lets printHandlerLine report whether the index's FileList.int holds a
 * qualifying entry.
 */
class CountUrlsCommand extends CrawlerCommands implements CommandHandler2, FileNames {
    public CountUrlsCommand(PrintStream stream) {
        super(stream, 0);
    }

    // Returns 1 as soon as a six-field entry with a non-"null" last field is found, else 0
    public int countUrls(Database item) {
        FileInputStream input = null;
        String dbPath = item.getPath();

        try {
            // The file sits directly in the index directory.
            input = new FileInputStream(dbPath + File.separator + "FileList.int");
            DataInputStream reader = new DataInputStream(input);
            int count = 0;
            int skipped = 0;

            while(true) {
                String line;
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    // A read error yields 0, which handle reports as -1 just like an empty file.
                    return 0;
                }

                if (line == null) {
                    // End of file is reached only when no line qualified, so the count returned
                    // here is 0.
                    return count;
                }

                Vector fields = search.util.Tokenizer.tokenize(line);
                if (fields != null && fields.size() == 6 && !((String)fields.elementAt(5)).equals("null")) {
                    ++count;
                    return count;
                }

                ++skipped;
            }
        } catch (FileNotFoundException e) {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException closeError) {
            }

            // A missing FileList.int gives 0, so handle sends -1.
            return 0;
        } finally {
            // This finally runs on every exit, including the returns from inside the loop, so the
            // stream is closed on each path.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException closeError) {
            }
        }
    }

    public void handle(Request request) {
        this.request = request;
        // OK goes out before validation, so a syntax error or unknown index follows it.
        this.printError("0 OK");
        Vector arguments = this.request.getArguments();
        String indexName;

        try {
            indexName = (String)arguments.elementAt(0);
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

        item.getState();
        int count = this.countUrls(item);
        if (count > 0) {
            this.printHandlerLine(1);
            this.sendEnd();
        } else {
            this.printHandlerLine(-1);
            this.sendEnd();
        }

    }
}
