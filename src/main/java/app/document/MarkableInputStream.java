package app.document;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream with mark() and reset() support. While a mark is
 * set the buffer grows as needed up to the mark limit; once that limit is
 * exceeded the mark is dropped.
 */
public class MarkableInputStream extends FilterInputStream {
	/**
	 * Bytes buf[pos..count) are buffered and unread; markpos is -1 when no mark is set, otherwise
	 * an index at or before pos.
	 */
	protected byte[] buf;
	protected int pos;
	protected int markpos = -1;
	protected int marklimit;
	protected int count;

	public MarkableInputStream(InputStream in) {
		this(in, 2048);
	}

	public MarkableInputStream(InputStream in, int size) {
		super(in);
		buf = new byte[size];
	}

	public int available() throws IOException {
		// Buffered bytes that have not been read yet, plus whatever the wrapped stream reports.
		return (count - pos) + in.available();
	}

	/**
	 * Without a mark the buffer simply restarts at 0. With a mark and a full buffer, the marked
	 * bytes are slid to the front. If the mark is already at 0, the buffer is grown, and the mark
	 * is dropped once the buffer has reached marklimit.
	 */
	private void fill() throws IOException {
		if (markpos < 0) {
			pos = 0;
		} else if (pos >= buf.length) {
			if (markpos > 0) {
				int sz = pos-markpos;
				System.arraycopy(buf, markpos, buf, 0, sz);
				pos = sz;
				markpos = 0;
			}else if (buf.length >= marklimit) {
				markpos = -1;
				pos = 0;
			}else{
				// Doubling is capped by the mark limit, e.g. pos 2048 and marklimit 3000 give a
				// 3000-byte buffer.
				int nsz = pos * 2;
				if (nsz > marklimit) {
					nsz = marklimit;
				}
				byte[] nbuf = new byte[nsz];
				System.arraycopy(buf, 0, nbuf, 0, pos);
				buf = nbuf;
			}
		}
		int n = in.read(buf, pos, buf.length-pos);
		// End of input or a zero-byte read leaves count at pos, which read() turns into -1.
		count = (n<=0)?pos:n+pos;
	}

	public void mark(int limit) {
		marklimit = limit;
		// Only the limit of the latest call counts; a new mark replaces the old one.
		markpos = pos;
	}

	public boolean markSupported() {
		return true;
	}

	public int read() throws IOException {
		if (pos>=count) {
			fill();
			if (pos >= count) {
				return -1;
			}
		}
		return buf[pos++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int avail = count - pos;
		if (avail <= 0) {
			fill();
			avail = count - pos;
			if (avail <= 0) {
				return -1;
			}
		}
		int cnt = (avail < len) ? avail : len;
		System.arraycopy(buf, pos, b, off, cnt);
		pos += cnt;
		return cnt;
	}

	public void reset() throws IOException {
		if (markpos < 0) {
			throw new IOException("Resetting to invalid mark");
		}
		pos = markpos;
	}

	public long skip(long n) throws IOException {
		long avail = count - pos;
		if (avail >= n) {
			pos = (int) (pos + n);
			return n;
		}
		pos = (int) (pos + avail);
		return avail + in.skip(n - avail);
	}
}
