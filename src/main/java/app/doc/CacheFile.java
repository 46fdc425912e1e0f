package app.doc;

import search.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A document too large to buffer, or of unknown length, copied into a temporary file that is
 * read from there. close, called when the source is reset, deletes the copy.
 */
public class CacheFile extends NodeIndex {

    private RandomAccessFile file;

    public CacheFile(InputStream in) throws IOException {
        name = FileUtil.nextTempFileName();
        file = new RandomAccessFile(name, "rw");
        try {
            byte[] block = new byte[4096];
            int n;
            while ((n = in.read(block)) > 0) {
                file.write(block, 0, n);
            }
            file.seek(0);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    public int length() {
        try {
            return (int) file.length();
        } catch (IOException e) {
            return 0;
        }
    }

    public void close() {
        try {
            file.close();
        } catch (IOException e) {
        }
        new File(name).delete();
    }

    public void seek(int pos) throws IOException {
        file.seek(pos);
    }

    /**
     * @return the position of the next character read.
     */
    public int getPosition() {
        try {
            return (int) file.getFilePointer();
        } catch (IOException e) {
            return 0;
        }
    }

    public char readChar() throws IOException {
        return (char) file.readUnsignedByte();
    }
}
