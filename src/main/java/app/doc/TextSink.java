/*
 * Reads a source as plain text: readChar turns zero pairs, non-ASCII and control chars into spaces
 * and maps the rest through CharTable. parseInto registers the whole source as one section,
 * nextBuffer returns one whitespace-delimited token per call while counting chars against limit,
 * and nextNode fills the shared builder. seek narrows reads that start before baseOffset.
 */
package app.doc;

import search.util.AppSettings;
import search.util.Extent2;
import search.util.FieldRecord;
import search.util.PropertyFile;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class TextSink extends BaseParser
{
	protected static Vector pool = new Vector();
	protected int wordLimit = AppSettings.getWordLimit();
	private StringBuffer lineBuffer;
	private int maxLength = AppSettings.getMaxLength();

	public TextSink(PropertyFile file)
	{
		super(file);
	}

	public void parseInto(int docLocation, ReaderFactory document) throws IOException
	{
		Extent2 page = new Extent2();

		page.offset = 0;
		page.size = source.getSize();
		document.addSection(page);
	}

	private char readChar() throws IOException, EOFException
	{
		char c = source.readChar();

		if (c == 0)
		{ // a single zero char is skipped; two in a row read as a space
			c = source.readChar();
			if (c == 0)
				return ' ';
		}
		// Chars above 0x7F and control chars other than CR, LF and tab become spaces, so in
		// nextBuffer they end a token instead of joining it.
		if ((c > 0x7F) || (isControl(c)))
			return ' ';
                return CharTable.mapChar(c);
	}

	public FieldRecord nextNode() throws IOException
	{
		// The same builder object is returned on every call, so a caller must read or copy it
		// before calling again.
		builder.clear();
		readRows(0);
		return builder;
	}

	public StringBuffer newBuffer()
	{
		return new StringBuffer();
	}

	public StringBuffer nextBuffer() throws IOException
	{
		textBuffer.setLength(0);
		if (consumed >= limit)
			return textBuffer;
		char c = ' ';
		try
		{
			c = readChar();
			consumed++;
			while (Character.isSpace(c) && (consumed < limit))
			{
				c = readChar();
				consumed++;
			}
			while (!Character.isSpace(c) && (consumed < limit))
			{
				// Tokens are cut at 62 chars, but the rest of the token is still read and counted,
				// so the next call starts after it.
				if (textBuffer.length() < 62)
					textBuffer.append(c);
				c = readChar();
				consumed++;
			}
		}
		catch (EOFException eofe)
		{
		}
		catch (Throwable j)
		{
		}

		// When limit stops the loop, the last char read was not yet appended: with limit 3 and
		// input abc, a and b are appended in the loop and c here.
		if ((consumed == limit) && (!Character.isSpace(c)))
			if (textBuffer.length() < 62) // in case the token size is over the max
				textBuffer.append(c);
		return textBuffer;
	}

	private boolean isControl(char c)
	{
		return (c < 32) && (c != '\r') && (c != '\n') && (c != '\t');
	}

	// runs of white space are collapsed to their first char
	private void readRows(int position)
	{
		for (int i = position; i < (bufferSize - 1); i++)
		{
			int linesRead = 0;
			char c;
			try
			{
				c = readChar();
				if (Character.isSpace(c))
				{
					builder.appendContent(c);
					do
					{
						c = readChar();
					} while (Character.isSpace(c));

				}
			} catch (IOException eofe)
			{
				break;
			}

			builder.appendContent(c);
		}
	}

    public boolean seek(int pos, int needed) throws IOException{
        // With baseOffset 100: pos 90 and needed 30 seek to 100 asking for 20; pos 50 and needed
        // 20 end before 100 and seek with 0 needed.
        if(pos+needed < baseOffset)
            super.seek(pos,0);
        else if(pos < baseOffset)
        {
            // only the part past baseOffset is read
            int kBytesToFileToRead= needed- (baseOffset - pos);
            super.seek(baseOffset, kBytesToFileToRead);
        } else
            super.seek(pos,needed);
        return false;
    }
}
