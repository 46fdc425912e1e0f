/*
 * Addresses a byte range of a file by appending +offset+length to the URL's file part. The URL
 * constructor strips that suffix into startOffset and length. readContent reads that range from
 * the local file, and toString writes the suffix back in the same form.
 */
package itm.nr.url;

import app.doc.ReaderFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A ResultUrl that addresses a section of a file, written as
 * file+offset+length.
 *
 */
public class SnippetUrl extends ResultUrl {
	private int startOffset;
	private int length;

	public SnippetUrl(URL u) throws MalformedURLException {
		super(u);

		String spec = u.getFile();
		// Parsing runs from the end: for the file /docs/a.txt+100+50, length is 50, startOffset is
		// 100 and the file is /docs/a.txt.
		int lengthIndex = spec.lastIndexOf("+");
		String lengthStr = spec.substring(lengthIndex + 1);

		length = Integer.parseInt(lengthStr);

		String temp = spec.substring(0, lengthIndex);
		int offsetIndex = temp.lastIndexOf("+");
		String startStr = temp.substring(offsetIndex + 1);

		startOffset = Integer.parseInt(startStr);

		String file = temp.substring(0, offsetIndex);

		// The port of u, if any, is kept.
		url = new URL(u.getProtocol(), u.getHost(), u.getPort(), file);
	}

	public SnippetUrl(URL u, ReaderFactory df) {
		super(u);

		startOffset = df.getPage();
		length = df.getDocumentSize();
	}

	/* returns the content of this snippet */
	public String readContent() {
		String content = null;

		try {
			String localFileName = ResultFileLocator.decode(url.getFile());
			RandomAccessFile raf = new RandomAccessFile(localFileName, "r");
			try {
				raf.seek(startOffset);

				long available = Math.max(0L, raf.length() - startOffset);
				// The count is clamped to the bytes that remain. For a 120-byte file with offset
				// 100 and length 50, it reads 20 bytes, and an offset past the end reads nothing.
				int count = (int) Math.max(0L, Math.min((long) length, available));
				byte[] buffer = new byte[count];

				raf.read(buffer);
				content = new String(buffer);
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			// On failure, the stack trace text is returned as the content instead of an exception
			// being thrown.
			ByteArrayOutputStream trace = new ByteArrayOutputStream();

			e.printStackTrace(new PrintStream(trace));
			content = new String(trace.toByteArray());
		}

		return content;
	}

	/** returns the URL as a correctly-formatted string */
	public String toString() {
		String file = url.getFile();

		if (!file.startsWith("/"))
			file = "/" + file;

		return (url.getProtocol() + "://" + url.getHost() + getPortSuffix() + file + "+" + startOffset + "+" + length );
	}
}
