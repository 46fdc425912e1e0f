package app.doc;

import search.util.DocumentRecord;
import search.util.FieldsFile;
import search.util.SectionInfo;
import search.util.Settings;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class TextSink extends HtmlReaderBase
{
	protected static Vector pool = new Vector();
	protected int wordLimit = Settings.getWordLimit();
	private StringBuffer lineBuffer;
	private int maxLength = Settings.getMaxLength();

	public TextSink(FieldsFile file)
	{
		super(file);
	}

	public void addEntry(int docLocation, Document document) throws IOException
	{
		SectionInfo page = new SectionInfo();

		page.length = 0;
		page.MAX_LENGTH = input.readInt();
		document.addPage(page);
	}

	private char readChar() throws IOException, EOFException
	{
		char c = input.readChar();

		if (c == 0)
		{ // a single zero char is skipped; two in a row read as a space
			c = input.readChar();
			if (c == 0)
				return ' ';
		}
		if ((c > 0x7F) || (isControl(c)))
			return ' ';
                return UrlListReader.normalizeChar(c);
	}

	public DocumentRecord readEntries() throws IOException
	{
		record.clear();
		readRows(0);
		return record;
	}

	public StringBuffer newBuffer()
	{
		return new StringBuffer();
	}

	public StringBuffer readToken() throws IOException
	{
		token.setLength(0);
		if (charsRead >= charCount)
			return token;
		char c = ' ';
		try
		{
			c = readChar();
			charsRead++;
			while (Character.isSpace(c) && (charsRead < charCount))
			{
				c = readChar();
				charsRead++;
			}
			while (!Character.isSpace(c) && (charsRead < charCount))
			{
				if (token.length() < 62)
					token.append(c);
				c = readChar();
				charsRead++;
			}
		}
		catch (EOFException eofe)
		{
		}
		catch (Throwable j)
		{
		}

		if ((charsRead == charCount) && (!Character.isSpace(c)))
			if (token.length() < 62) // in case the token size is over the max
				token.append(c);
		return token;
	}

	private boolean isControl(char c)
	{
		return (c < 32) && (c != '\r') && (c != '\n') && (c != '\t');
	}

	// runs of white space are collapsed to their first char
	private void readRows(int position)
	{
		for (int i = position; i < (rowLimit - 1); i++)
		{
			int linesRead = 0;
			char c;
			try
			{
				c = readChar();
				if (Character.isSpace(c))
				{
					record.appendContent(c);
					do
					{
						c = readChar();
					} while (Character.isSpace(c));

				}
			} catch (IOException eofe)
			{
				break;
			}

			record.appendContent(c);
		}
	}

    public boolean readRange(int pos, int needed) throws IOException{
        if(pos+needed < cachedEnd)
            super.readRange(pos,0);
        else if(pos < cachedEnd)
        {
            // only the part past cachedEnd is read
            int kBytesToFileToRead= needed- (cachedEnd - pos);
            super.readRange(cachedEnd, kBytesToFileToRead);
        } else
            super.readRange(pos,needed);
        return false;
    }
}
