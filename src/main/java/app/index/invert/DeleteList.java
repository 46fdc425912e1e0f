/*
 * Buffers URLs in the file <prefix>index.del, one per line, counting each add, and later replays
 * them as an Enumeration. Calls must go add, then openForReading, which closes the writer and
 * reopens the file from its start, then hasMoreElements and nextElement, then finish, which closes
 * both streams and deletes the file.
 */
package app.index.invert;

import search.admin.FileNameConstants;
import search.util.FileUtil;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

public class DeleteList implements Enumeration, FileNameConstants {
    private PrintStream out;
    private DataInputStream reader;
    private int count;
    private int index;
    private String path;
    
    public DeleteList(String filePrefix) throws IOException {
        this.path = filePrefix + "index.del";
        // FileOutputStream truncates any existing file, so each new list starts empty.
        out = new PrintStream(new FileOutputStream(path));
        count = 0;
    }

    public void add(String url) {
        out.println(url);
        count++;
    }

    private String getListName() {
    	return "DeleteList";
    }

    private void closeStreams() {
    	if (out != null) {
    		out.close();
    	}

        try {
        	if (reader != null)
        		reader.close();
        } catch (IOException ex) {
        }
    }
    
    public void finish() {
        closeStreams();
        FileUtil.deleteFile(getListName(), path);
    }

    public boolean hasMoreElements() {
        return index < count;
    }

    /**
     * Returns null once count entries have been read or when a read throws.
     */
    public Object nextElement() {
        String entry = null;

        try {
            if (index < count) {
                 entry = reader.readLine();
                 index++;
            }
        } catch (IOException ex) {
        }

        return entry;
    }

    public void openForReading() throws FileNotFoundException {
        index = 0;
        closeStreams();
        reader = new DataInputStream(new FileInputStream(path));
    }
}
