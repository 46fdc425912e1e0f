package search.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
	The class DirectoryEntries creates an object which contains
	the properties of a directory:

	<UL>
	<LI> a vector of entries
	</UL>

	<P> It does not create an index.
*/

public class DirectoryEntries {

    Vector entries;

/**
	Valid will be set false once a path given is not a directory.
*/

    private static boolean dirValid = true;

/**
	the path, or more linux-correct: directory

	As built in the constructor, the path does not end with a separator.
*/

    public String path;

/**
	Constructor initializes the entries Vector, and also makes sure that
	the path string does not end with a slash.
*/
    public DirectoryEntries(String pathName) {

		entries = new Vector();

		File directory = new File(pathName);

		/* validates directory, but does not return validity. Check
			it using the checkDirectory method before using this
			class.
		*/

		if (!(directory.isDirectory())) {
			// The flag is static and shared by every instance; checkDirectory sets it anew.
			dirValid = false;
		}

		/* note that this trims a filename string against the canon-
			ical form to avoid double slashes. THIS CHOPS THE LAST
			CHARACTER IF IT IS A SLASH!
		*/

		if (directory.toString().endsWith(File.separator)) {
			// Only one trailing separator is removed.
			path = directory.toString().
					substring(0, directory.toString().length() - 1);
		} else {
			path = directory.toString();
		}

    }

/**
	Checks that the given path is a directory.
*/

    public static boolean checkDirectory(String pathName) {
		dirValid = new File(pathName).isDirectory();
		return dirValid;
	}

    Enumeration getEntries() {
        // The enumeration runs over the vector itself, not over a copy.
        return entries.elements();
    }

}
