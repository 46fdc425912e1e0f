package app.doc;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A document of known size, read whole into memory.
 */
public class BufferedSource extends NodeIndex {

    private byte[] data;
    private int position;

    public BufferedSource(InputStream in, int size) throws IOException {
        data = new byte[size];
        new DataInputStream(in).readFully(data);
    }

    public void seek(int pos) {
        position = pos;
    }

    /**
     * @return the position of the next character read.
     */
    public int getPosition() {
        return position;
    }

    public char readChar() throws IOException {
        if (position >= data.length) {
            throw new EOFException();
        }
        return (char) (data[position++] & 0xff);
    }
}
