package app.doc;

import java.io.IOException;
import java.net.URL;

/**
 * The characters of a document, read from the place its URL names.
 *
 * @see    	FileSource
 * @see    	HttpSource
 */
public abstract class DocumentSource {

    public abstract void open(URL url) throws IOException;

    /**
	 * Releases what open took; the source can be opened again.
	 */
    public abstract void reset();

    /**
	 * @return size of the document.
	 */
    public abstract int getSize() throws IOException;

    /**
	 * @return the position of the next character read.
	 */
    public abstract int getPosition();

    public abstract char readChar() throws IOException;

    public abstract void seek(int position) throws IOException;
}
