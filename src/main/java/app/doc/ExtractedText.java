package app.doc;

import search.util.Extent2;
import search.util.FieldRecord;
import search.util.FileUtil;
import search.util.PropertyFile;

import java.io.IOException;

/**
 * A parser for a format whose text is taken out of the whole file at once (PostScript,
 * PowerPoint, PDF): parseInto fills text and adds the sections over it, and the words of a
 * section are then read from text.
 */
public abstract class ExtractedText extends BaseParser
{
    protected StringBuffer text = new StringBuffer();
    private int next;
    private int end;

    public ExtractedText(PropertyFile fields)
    {
        super(fields);
    }

    /**
     * The bytes of the open document.
     */
    protected byte[] readDocument()
        throws IOException
    {
        byte[] data = new byte[source.getSize()];
        source.seek(0);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) source.readChar();
        }
        return data;
    }

    /**
     * Adds a section over the text from start to its present end.
     */
    protected void addSection(ReaderFactory doc, int start)
    {
        Extent2 section = new Extent2();
        section.offset = start;
        section.size = text.length() - start;
        doc.addSection(section);
    }

    public FieldRecord nextNode()
    {
        builder.clear();
        results.removeAllElements();
        builder.appendContent(text.toString().substring(0, Math.min(text.length(), bufferSize)));
        return builder;
    }

    public boolean seek(int offset, int length)
    {
        next = offset;
        end = Math.min(offset + length, text.length());
        return false;
    }

    /**
     * The next word of the range given to seek, empty at its end.
     */
    public StringBuffer nextBuffer()
    {
        textBuffer.setLength(0);
        while (next < end && !FileUtil.isNameChar(text.charAt(next))) {
            next++;
        }
        while (next < end && FileUtil.isNameChar(text.charAt(next))) {
            if (textBuffer.length() < 62) {
                textBuffer.append(text.charAt(next));
            }
            next++;
        }
        return textBuffer;
    }
}
