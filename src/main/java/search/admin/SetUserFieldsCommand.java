/*
 * Opens a user-defined fields file for an index. It takes the index name and a file-name prefix,
 * finds the index through NRIndexCatalog, and sets the shared static
 * FormatTemplateCommands.indexFileName. It then calls openTmp in the index directory. Every
 * outcome, "0 OK" included, is reported through printError.
 */
package search.admin;

import itm.nr.command.CommandHandler2;
import itm.nr.command.FormatTemplateCommands;
import itm.nr.command.Request;
import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

public class SetUserFieldsCommand extends FormatTemplateCommands implements CommandHandler2 { 
    public SetUserFieldsCommand(PrintStream out) {
        super(out, 0);
    }

    public void handle (Request request) {
        String dbName;
        Database db = null;
	String effect;

        this.request = request;

        Vector args = this.request.getArguments(); 

        try {
            dbName = (String) args.elementAt(0); 
            effect = (String) args.elementAt(1); 
        } catch (ArrayIndexOutOfBoundsException e) {
            printError("1 Syntax Error");
            return;
        }

	String dirname;

	try {
	    db = NRIndexCatalog.getInstance().getIndex(dbName);
	    dirname = db.getPath();
	} catch (PathNotFoundException e) {
	    printError("12 No such NRindex");
	    return;
	}

	// The file name is static and shared, so it is set before openTmp reads it. For example, the
	// prefix "Main" gives "MainEntries.usr".
	FormatTemplateCommands.indexFileName = effect + "Entries.usr";
	try {
	    FormatTemplateCommands.openTmp(dirname);
	} catch (IOException e) {
	    printError("55 Unable to open user-defined fields file");
	    return;
	}

        printError("0 OK");
    }
}
