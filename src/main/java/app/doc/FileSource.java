package app.doc;

import itm.nr.url.ResultFileLocator;
import search.util.AppSettings;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Task of this class is to handle with file: get size, read content etc.
 *
 * @see    	CacheFile
 * @see    	BufferedSource
 */
public class FileSource extends DocumentSource {

    private int size;
    protected NodeIndex source;

    /**
	 * Calls close() on the source, if there is one.
	 */
    public void reset() {
        if (source != null)
            source.close();
    }

    /**
	 * It is overriden to call reset() first.
	 */
    protected void finalize() throws Throwable {
        this.reset();
        super.finalize();
    }

    /**
	 * @return size of source.
	 */
    public int getSize() throws IOException {
        // Returns the size found by open; nothing is read.
        return size;
    }

    /**
	 * @return the position reported by the source.
	 */
    public int getPosition() {
        // Needs open to have run, since source is null before that.
        return source.getPosition();
    }

    /**
	 * Initialize reading process of stream with defined URL
	 *
	 * @param	url	URL of the stream we want to read.
	 */
    public void open(URL url) throws IOException {
        String res = url.getFile();
		res = ResultFileLocator.decode(res);
        // On Mac, Solaris and SunOS, the URL path is taken as relative to the base path.
        // Elsewhere, a '|' after the first character marks a drive: "/C|/docs/a.html" becomes
        // "C:/docs/a.html".
        if (System.getProperty("os.name").startsWith("Mac"))
            res = AppSettings.getBasePath() + res;
        else if (System.getProperty("os.name").startsWith("Solaris") || System.getProperty("os.name").startsWith("SunOS"))
            res = AppSettings.getBasePath() + res;
        else if (res.indexOf('|') > 0)
            res = res.replace('|', ':').substring(1);

        FileInputStream in = null;
        try {
            in = new FileInputStream(res);
        } catch (IOException ioe) {
            res = url.toString();
            res = ResultFileLocator.decode(res);
            res = res.substring(7).replace('|', ':');
            try {
                in = new FileInputStream(res);
            } catch (IOException ioe2) {
                throw new IOException("Unable to open " + res);
            }
        }
        // A length of 0 or one over the limit goes to CacheFile, which then supplies the size.
        // Otherwise the whole stream is buffered.
        if ((size = in.available()) == 0 || size > AppSettings.getMaxBufferedSize()) {
            source = new CacheFile(in);
            if (size == 0)
                size = ((CacheFile) source).length();
        } else
            source = new BufferedSource(in, size);

        in.close();
        seek(0);
    }

    /**
	 * @return one char from source.
	 */
    public char readChar() throws EOFException, IOException {
        return source.readChar();
    }

    /**
	 * Sets index of reading form the stream.
	 *
	 * @param	it	index where to read from
	 */
    public void seek(int it) throws IOException {
        source.seek(it);
    }
}
