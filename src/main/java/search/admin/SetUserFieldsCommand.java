package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

class SetUserFieldsCommand extends EntryStore implements CommandHandler { 
    public SetUserFieldsCommand(PrintStream out) {
        super(out, 0);
    }

    public void handle (NrcpRequest request) {
        String dbName;
        Database db = null;
	String effect;

        this.request = request;

        Vector args = this.request.getArgs(); 

        try {
            dbName = (String) args.elementAt(0); 
            effect = (String) args.elementAt(1); 
        } catch (ArrayIndexOutOfBoundsException e) {
            printResult("1 Syntax Error");
            return;
        }

	String dirname;

	try {
	    db = IndexCatalog.getInstance().getDatabase(dbName);
	    dirname = db.getDirectory();
	} catch (FileNotDirectoryDialog e) {
	    printResult("12 No such NRindex");
	    return;
	}

	EntryStore.entriesFileName = effect + "Entries.usr";
	try {
	    EntryStore.openTemp(dirname);
	} catch (IOException e) {
	    printResult("55 Unable to open user-defined fields file");
	    return;
	}

        printResult("0 OK");
    }
}
