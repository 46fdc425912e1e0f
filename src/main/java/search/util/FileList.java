package search.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Sorted vector of file names
 * 
 */
public class FileList {

  /**
   * Starts with room for 500 names and grows by 500. The file constructor keeps it sorted by
   * String.compareTo.
   */
  public Vector files = new Vector(500, 500);

  /**
   * Constructor
   */
  public FileList() {
  }

  /**
   * loads a list of file names from a text file, one per line, keeping
   * the list sorted
   *
   * @param fileName the name of the text file
   * @throws IOException if the file cannot be opened.
   */
  public FileList(String fileName) throws java.io.IOException {
    DataInputStream in = null;
    in = new DataInputStream(new FileInputStream(fileName));
    while (true) {
      String name = null;
      try {
        name = in.readLine();
      } catch (java.io.IOException e) {
        // A read error ends loading quietly and keeps the lines read so far.
        Log.log(getLogTag(), e, "Reading from file");
        break;
      }
      if (name == null) {
        break;
      }
      int tail = files.size();
      //if the list is empty or if this string comes after the last string,
      if (tail == 0 || files.lastElement().toString().compareTo(name) < 0) {
        files.addElement(name);
      } else {
        // name does not come after the last element, so the insert point lies in 0..tail-1.
        // Duplicates go before equal names: [a, c, e] with b gives 1.
        int insertAt = binarySearchInsertPoint(files, name, 0, tail - 1);
        files.insertElementAt(name, insertAt);
      }
    }		// while(true)
    try {
      if (in != null) {
        in.close();
      }
    } catch (java.io.IOException e) {
    }
  } // constructor(String fileName)

  private String getLogTag() {
    return "FileList";
  }

  /**
   * partitions this file list into the files only in this list, the files
   * in both lists and the files only in the other list
   *
   * @param other is the file list to compare with
   * @return an array of fileLists
   */
  public FileList[] partition(FileList other) {
    // Both lists must be sorted. Result 0 holds names only here, 1 names in both, and 2 names only
    // in other.
    FileList[] ans = new FileList[3];
    for (int i = 0; i < 3; i++) {
      ans[i] = new FileList();
    }
    int p = files.size() - 1;
    int q = other.files.size() - 1;
    if (p < 0) {
      // The other list itself is returned here, not a copy. Below, this list is returned the same
      // way.
      ans[2] = other;
      return ans;
    }
    if (q < 0) {
      ans[0] = this;
      return ans;
    }
    int i = 0;
    int j = 0;
    while (i <= p && j <= q) {
      int order = files.elementAt(i).toString().compareTo(other.files.elementAt(j).toString());
      if (order < 0) {
        ans[0].files.addElement(files.elementAt(i++));
      } else if (order > 0) {
        ans[2].files.addElement(other.files.elementAt(j++));
      } else {
        ans[1].files.addElement(files.elementAt(i++));
        j++;
      }
    }
    if (i > p) {
      while (j <= q) {
        ans[2].files.addElement(other.files.elementAt(j++));
      }
      return ans;
    }
    while (i <= p) {
      ans[0].files.addElement(files.elementAt(i++));
    }
    return ans;
  }  // partition

  /**
   * Returns the first index in low..high whose name is not before key, or high when there is none.
   */
  private static int binarySearchInsertPoint(Vector v, Object key, int low, int high) {
    if (low == high) {
      return low;
    }
    int mid = (low + high) / 2;
    if (v.elementAt(mid).toString().compareTo(key.toString()) < 0) {
      return binarySearchInsertPoint(v, key, mid + 1, high);
    } else {
      return binarySearchInsertPoint(v, key, low, mid);
    }
  } // binarySearchInsertPoint()

  /**
   * outputs to the indicated file, one name per line
   */
  public void saveToFile(String fileName) throws java.io.IOException {
    File theFile = new File(fileName);
    if (theFile.exists()) {
      // An existing file is deleted first. If that fails, IOException is thrown without a message.
      if (!theFile.canWrite() || !theFile.delete()) {
        throw new IOException();
      }
    }
    PrintStream out = new PrintStream(new FileOutputStream(theFile));
    if (files.size() > 0) {
      for (int i = 0; i < files.size(); i++) {
        out.println(files.elementAt(i).toString());
      }
    }
    out.close();
  }	 // saveToFile
} // FileList
