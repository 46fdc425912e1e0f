package search.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * FileList manages sorted lists of file names.
 */
public class FileList{

    /*
     * The file names, maintained in a Vector.
     */
    public Vector lines = new Vector(500, 500);

    /*
     * Default constructor. Initializes a FileList with no entries.
     */
    public FileList() {
    }

    /*
     * Alternate constructor. Initializes and fills the FileList using 
	 * the lines of the file provided, kept in increasing order. 
     */
    public FileList(String fileName) throws IOException {
        DataInputStream is = null;

        String line = null;
        is = new DataInputStream(new FileInputStream(fileName));
        while (true) {
            try {
                // A read error is logged and ends reading; entries read so far are kept. Only a
                // failure to open the file throws.
                line = is.readLine();
            } catch (IOException e) {
                Log.log(getValue(), e, "Reading from file");
                break;
            }
            if (line == null) {
                break;
            }
            // The new entry is appended to the Vector if it is 
			// 'bigger' than the last entry. Otherwise, the line will 
			// be inserted at the proper place to keep the increasing 
			// order. 
            int size = lines.size();
            // Input that is already sorted takes this path and only appends. Duplicates are kept.
            if (size == 0 || lines.lastElement().toString().compareTo(line.toString()) < 0) {
                lines.addElement(line);
            } else {
                // Searching 0..size-1 is enough because the last entry is known to be >= line. The
                // line goes before any equal entries.
                int index = findInsertIndex(lines, line, 0, size - 1);
                lines.insertElementAt(line, index);
            }
        }

        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            // Ignored
        }
    }

    private String getValue() {
        return "FileList";
    }

    /*
	 * Partition the FileList into three sets of entries: those only 
	 * in this list, those in both lists and those only in the other.
	 */
    public FileList[] partition(FileList l) {
        // Both lists must be sorted ascending for this merge. Equal entries are paired one to one,
        // and the element from this list goes to res[1].
        int i, j, x, y;
        FileList[] res;

        res = new FileList[3];
        for (i = 0; i < 3; i++) {
            res[i] = new FileList();
        }

        x = lines.size() - 1;
        y = l.lines.size() - 1;

        // When one list is empty, that slot holds the other list itself, not a copy, so changes to
        // the result reach it.
        if (x < 0) {
            res[2] = l;
            return (res);
        }
        if (y < 0) {
            res[0] = this;
            return (res);
        }
        i = 0;
        j = 0;
        while (i <= x && j <= y) {
            int cmp;

            cmp = lines.elementAt(i).toString().compareTo(l.lines.elementAt(j).toString());
            if (cmp < 0) {
                res[0].lines.addElement(lines.elementAt(i++));
            } else if (cmp > 0) {
                res[2].lines.addElement(l.lines.elementAt(j++));
            } else {
                res[1].lines.addElement(lines.elementAt(i++));
                j++;
            }
        }
        if (i > x) {
            while (j <= y) {
                res[2].lines.addElement(l.lines.elementAt(j++));
            }
            return (res);
        }
        while (i <= x) {
            res[0].lines.addElement(lines.elementAt(i++));
        }

        return (res);
    }

	/*
	 * Find the index where the obj object should be placed 
	 * inside the (sorted) Vector.
	 * The start and the end indexes are used for narrowing 
	 * down the search space. 
	 */
    private static int findInsertIndex(Vector v, Object obj, int start, int end) {
		// The search space is exhausted.
        if (start == end) {
            return start;
        }

		// Otherwise the remaining space is divided in two equal parts
		// and the algorithm is continued in the right part if the 
		// current element is 'smaller' than the one to be inserted, 
		// or in the left part otherwise. 
        int middle = (start + end) / 2;
        // Precondition: start <= end. Example: inserting "d" into [a,c,e] over 0..2 gives middle
        // 1, "c" < "d", then 2..2, so 2 is returned.
        int comparison = v.elementAt(middle).toString().compareTo(obj.toString());
        if (comparison < 0) {
			// The value at the middle is 'smaller' than the value to 
			// be inserted so we continue our search in the right 
			// side of it. The 'middle' value is not necessarily 
			// inclusive so we increment start in order not to 
			// include this value again. 
            return (findInsertIndex(v, obj, middle + 1, end));
        } else {
			// The current value is bigger than the one to be inserted
			// so our new search space will be on the left side of the
			// current value, including the current value.
            return (findInsertIndex(v, obj, start, middle));
        }
    }

    /*
     * Deletes the file specified if it exists, then creates it 
	 * anew and writes all entries of the FileList.
     */
    public void checkDirectory(String fileName) throws IOException {
        // An existing file that cannot be written or deleted gives a bare IOException. Entries are
        // written one per line, and an empty list gives an empty file.
        File f = new File(fileName);

        if (f.exists()) {
            if (!f.canWrite() || !f.delete()) {
                throw new IOException();
            }
        }
        PrintStream sos = new PrintStream(new FileOutputStream(f));
        if (lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                sos.println(((lines.elementAt(i)).toString()));
            }
        }
        sos.close();
    }
}
