/*
 * Maps a file extension to a parser. Argument 0 is the extension and argument 1 the parser name,
 * which must be a key of DocumentReader.getFormatNames(). The pair is stored through
 * putExtListEntry; a syntax error, an unknown parser and a failed write get codes 1, 44 and 43.
 */
package itm.nr.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetParserCommand
        extends NrcpFile
        implements CommandHandler2 {

    public SetParserCommand (PrintStream ps) {
        super (ps, 0);
    }

    public void handle (Request req) {
        this.request = req;

        String ext;
        String parser;

        Vector args = request.getArguments ();
        try {
            ext = (String)args.elementAt (0);
            parser = (String)args.elementAt (1);
        } catch (ArrayIndexOutOfBoundsException ex) {
            printError ("1 Syntax Error");
            return;
        }

        if (!app.doc.DocumentReader.getFormatNames().containsKey(parser)) {
            printError ("44 Invalid parser");
            return;
        }
        try {
            putExtListEntry (ext, parser);
        } catch (IOException ioexc) {
            printError ("43 Unable to set extension");
            return;
        }

        printError ("0 OK");

    }
}
