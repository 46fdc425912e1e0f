/*
 * Abstract base for document parsers that open a document by URL, position a read window in it,
 * and leave the actual parsing to subclasses. `open` chooses an HTTP or file source from the URL's
 * protocol, after closing any source already held. `seek` moves that source and resets the
 * `limit`/`consumed` window that subclasses read against. The `results` vector and `builder`
 * record are static, so every parser instance reads and writes the same two objects. Subclasses
 * supply `parseInto`, `nextNode` and `nextBuffer`.
 */
package app.doc;

import app.index.invert.IndexConstants;
import search.util.AppSettings;
import search.util.FieldRecord;
import search.util.PropertyFile;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Vector;

public abstract class BaseParser
    implements IndexConstants, DocumentFormats
{
    protected int lastOffset;
    protected int limit;
    protected int baseOffset;
    protected int consumed;
    protected DocumentSource source;
    protected URL sourceUrl;
    protected int mode;
    protected int bufferSize;
    protected int maxBufferSize;
    protected PropertyFile filter;
    protected StringBuffer textBuffer;

    // shared by all subclasses                                       
    protected static Vector results = new Vector();
    protected static FieldRecord builder = new FieldRecord();

    public BaseParser()
    {
        this(null);
    }

    public BaseParser(PropertyFile filter)
    {
        this.filter = filter;
        lastOffset = 0;
        consumed = 0;
        limit = 0;
        source = null;
        mode = 0;

        bufferSize = AppSettings.getBlockSize();
        maxBufferSize = AppSettings.getBufferLimit();

        // The buffer limit from settings is raised to a floor of 1000, so a configured 200 becomes
        // 1000.
        if (maxBufferSize < 1000) {
            maxBufferSize = 1000;
        }

        textBuffer = new StringBuffer(62);
    }

    public abstract void parseInto(int mode, ReaderFactory reader)
        throws IOException;

    /**
     * The null check makes repeated calls harmless; the source is reset and then dropped.
     */
    public void close()
    {
        if (source != null) {
            source.reset();
            source = null;
        }
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void finalize()
        throws Throwable
    {
        close();
        super.finalize();
    }

    public abstract FieldRecord nextNode()
        throws IOException;

    public Vector getResults()
    {
        return results;
    }

    public abstract StringBuffer nextBuffer()
        throws IOException;

    public void open(URL url)
        throws ProtocolException, IOException
    {
        // Closing first resets any previous source before it is replaced.
        close();

        String proto = url.getProtocol();

        if (proto.equalsIgnoreCase( "http")) {
            source = new HttpSource();
        }
        else if (proto.equalsIgnoreCase( "file")) {
            source = new FileSource();
        }
        else {
            // Protocols are compared ignoring case; any other protocol leaves `source` null,
            // because `close` already ran.
            throw new ProtocolException();
        }

        sourceUrl = new URL(url.toString());
        source.open(url);
        baseOffset = 0;
    }

    public boolean seek(int offset, int length)
        throws IOException
    {
        if (source != null) {
            // `lastOffset` takes the position the source reports after seeking, not the requested
            // offset. `consumed` restarts at zero, so subclasses read until it reaches `limit`.
            // With no open source nothing changes, and the result is false either way.
            source.seek(offset);
            lastOffset = source.getPosition();
            limit = length;
            consumed = 0;
        }

        return false;
    }
}
