/*
 * Loads up to a configured maximum of lines from a per-prefix entries file, turning each
 * three-token line into a DatabaseLimitChecker2 kept in file order. Reading stops at the first
 * line that fails to read, has the wrong token count or a non-numeric last token; entries before
 * it are kept and later lines are dropped. The list then acts as an Enumeration driven by a
 * position cursor that rewind resets to zero.
 */
package app.doc;

import itm.nr.url.ResultFileLocator;
import search.util.AppSettings;
import search.util.DatabaseLimitChecker2;
import search.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class UserEntryList implements Enumeration {

    private Vector entries;
    /**
     * count always equals entries.size(), since it grows once per added element.
     */
    private int count, position;

    /**
     * Reads the user database entries (name, path and number) from the
     * file baseDir/prefixEntries.usr.
     * 
     * @param baseDir The directory holding the entries file.
     * @param prefix The prefix of the entries file name.
     * @exception  FileNotFoundException  The given file could not be found.
     */
    public UserEntryList(String baseDir, String prefix) throws FileNotFoundException {
        int maxEntries = AppSettings.getMaxUserEntries();

        entries = new Vector();
        DataInputStream fin = new DataInputStream(
            new FileInputStream(baseDir + "/" + prefix + "Entries" + ".usr")
        );
        count = 0;
        // A maximum of zero or less reads nothing and leaves an empty list.
        for (int i = 0; i < maxEntries; i++) {
            String line = null;
            try {
                line = fin.readLine();
            } catch (IOException ioe) {
                Log.log(name(), "Error reading " + prefix + " entries: " + ioe.getMessage() + "...continuing.", 1);
                break;
            }
            if (line == null) {
                break;
            }
            // Both space and '=' split tokens, so "a = b 3" and "a=b=3" each give three tokens.
            StringTokenizer tok = new StringTokenizer(line, " =");
            if (tok.countTokens() != 3) {
                Log.log(name(), "Bad " + prefix + " entry: wrong number of elements...continuing.", 1);
                break;
            }
            String entryName = tok.nextToken();
            String path = tok.nextToken();
            path = ResultFileLocator.decode(path);
            int weight;
            try {
                weight = Integer.parseInt(tok.nextToken());
            } catch (NumberFormatException nfe) {
                Log.log(name(), "Bad destination number for the " + entryName + " field...continuing.", 1);
                break;
            }
            count++;
            entries.addElement(new DatabaseLimitChecker2(entryName, path, weight));
        }
        // A failed close is ignored; entries already read stay usable.
        try {
            fin.close();
        } catch (IOException ioe) {
        }
        rewind();
    }

    private String name() {
        return "UserEntries";
    }

    public DatabaseLimitChecker2 getEntry(int userDbNo) {
        return (DatabaseLimitChecker2)entries.elementAt(userDbNo);
    }

    public String getNameAt(int elm) {
        return ((DatabaseLimitChecker2)entries.elementAt(elm)).getName();
    }

    public boolean hasMoreElements() {
        return position < count;
    }

    public String currentName() {
        String res = null;
        // Gives the name of the entry last returned by nextElement, or null before the first call
        // or after rewind.
        if (position > 0  && position <= count) {
            res = ((DatabaseLimitChecker2)entries.elementAt(position - 1)).getName();
        }
        return res;
    }

    public int indexOf(String name) {
        for (int i=0; i < count; i++) {
            // Compares against each entry's getValue, ignoring case, not against getName.
            if (name.equalsIgnoreCase(((DatabaseLimitChecker2)entries.elementAt(i)).getValue()))
                return i;
        }
        return -1;
    }

    public Object nextElement() {
        Object res = null;
        // Returns null once exhausted instead of throwing.
        if (position < count) {
            res = entries.elementAt(position);
            position++;
        }
        return res;
    }

    public void rewind() {
        position = 0;
    }
}
