/*
 * Lists the local directory that a URL maps to through an index's file map. handle checks that the
 * URL parses, then asks findMapping for a base URL and the directory it maps to. It swaps the base
 * prefix for that directory and lists the result only if it stays inside the mapped directory.
 * Each entry is printed as a type letter, a display name, "FILE" and two fields from fileInfo.
 * Failures after "0 OK" just end the reply with no entries.
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import itm.nr.index2.PathUtil;
import search.util.FileNotDirectoryDialog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * ListDirectoryCommand
 * <p>
 */

class ListDirectoryCommand extends FileMapCommand implements CommandHandler { 

    public ListDirectoryCommand(PrintStream out) {
        super(out, 0);
    }

    public void handle(NrcpRequest request) {
        this.request = request;
        String useError = "1 Syntax Error";

        Vector<String> args = this.request.getArgs(); 

        String dbName;
	String URL;

        try {
            dbName = (String) args.elementAt(0); 
            URL = (String) args.elementAt(1); 
            URL = PathUtil.normalizePath(URL);
	    // The URL object is built only to validate syntax; a MalformedURLException becomes "1
	    // Syntax Error".
	    new URL(URL);
        } catch (ArrayIndexOutOfBoundsException e) {
           printResult(useError);
           printEnd();
           return;
        } catch (MalformedURLException e) {
           printResult(useError);
           printEnd();
           return;
        }

        printResult("0 OK");

	Vector mapping;
	String dirName;
	try {
	    Database db = IndexCatalog.getInstance().getDatabase(dbName);
	    mapping = FileMapCommand.findMapping(db, URL);
	    // Anything other than a two-part base and directory pair means no mapping, so an empty
	    // listing is sent.
	    if ( mapping.size() != 2 ) {
		printEnd();
		return;
	    }
	    String base = (String) mapping.elementAt(0);
	    String apply = (String) mapping.elementAt(1);

	    if ( ! apply.endsWith("/") ) {
		apply += "/";
	    }

	    String suffix = URL.substring(base.length());

	    dirName = apply + suffix;
	    // A suffix such as "../etc" resolves outside the mapped directory and is refused here.
	    if ( ! isWithin(apply, dirName) ) {
		printEnd();
		return;
	    }
	    try {
		listDirectory(dirName);
	    } catch (IOException e) {
		// When listing fails, the name with "." appended is tried once, again only if it stays
		// inside.
		if ( isWithin(apply, dirName + ".") ) {
		    listDirectory(dirName + ".");
		}
	    }
	} catch (IOException e) {
	} catch (FileNotDirectoryDialog e) {
	}
	printEnd();
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. A separator is appended to
     * the base so that "/srv/docs2" does not count as inside "/srv/docs".
     */
    private static boolean isWithin(String baseDir, String dirName) throws IOException {
	String basePath = new File(baseDir).getCanonicalPath();
	String path = new File(dirName).getCanonicalPath();
	String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	return path.equals(basePath) || path.startsWith(prefix);
    }

    private void listDirectory(String dirName) throws IOException {
	File dirFile;
	String[] names;
	String[] info = new String[] { null, null };
	dirFile = new File( dirName );

	if ( ! dirFile.exists() || ! dirFile.isDirectory() ) {
	    return;
	}

	names = dirFile.list();
	// A null from list() is turned into an IOException, which is what triggers the retry in
	// handle.
	if ( names == null ) {
	    throw new IOException();
	}

	for ( int i = 0; i < names.length; i++ ) {
	    File f;
	    String icon;
	    f = new File( dirFile, names[i] );
	    // Names starting with "." are left out of the listing.
	    if ( names[i].startsWith(".") ) {
		continue;
	    }

	    if ( f.isDirectory() ) {
		icon = "T";
	    } else {
		icon = "F";
	    }

	    String path = PathUtil.normalizePath(names[i]);
	    path = PathUtil.toDisplayName(path);
	    info = fileInfo(f);
	    printCaseLine( icon + " " + path + " " + "FILE" + " " +
		    info[0] + " " + info[1] );
	}
    }
}
