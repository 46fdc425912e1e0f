package app.doc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A document fetched over http. Its whole content is copied into a CacheFile, so it is read
 * like a file.
 */
public class HttpSource extends FileSource {

    public void open(URL url) throws IOException {
        fetch(url);
    }

    public void fetch(URL url) throws IOException {
        reset();
        InputStream in = url.openStream();
        try {
            source = new CacheFile(in);
        } finally {
            in.close();
        }
        seek(0);
    }

    public int getSize() {
        return ((CacheFile) source).length();
    }

    public void close() {
        reset();
        source = null;
    }
}
