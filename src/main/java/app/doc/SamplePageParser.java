/*
 * Fixed sample parser that yields the words "This", "is", "page", "number" and then the current
 * page number, one word per `nextBuffer` call. `seek` sets the page number from its offset and
 * restarts the word sequence.
 */
package app.doc;

import search.util.Extent2;
import search.util.FieldRecord;

import java.io.IOException;

public class SamplePageParser
        extends BaseParser
{
    private final static int PAGE_WORDS  = 4;
    private final static int NUMBER_STEP = 5;
    /**
     * Stays 1 until `seek` is called.
     */
    private int pageNumber = 1;
    private int stepIndex  = 0;

    public void parseInto(int mode, ReaderFactory reader)
            throws IOException
    {
        // Four sections, with offsets 1 to 4.
        for (int x = 1; x <= PAGE_WORDS; ++x) {
            Extent2 ext = new Extent2();
            ext.offset = x;
            reader.addSection(ext);
        }
    }

    public FieldRecord nextNode()
            throws IOException
    {
        // A fresh record on each call; the shared static `builder` is not touched.
        return new FieldRecord();
    }

    public StringBuffer nextBuffer()
            throws IOException
    {
        // The step is counted before the switch, so the first call after `seek` yields "This". For
        // example, `seek(7, 0)` followed by five calls gives This, is, page, number, 7; calls
        // after the fifth return an empty buffer.
        ++stepIndex;

        textBuffer.setLength(0);

        switch (stepIndex) {
            case 1:
                textBuffer.append("This");
                break;
            case 2:
                textBuffer.append("is");
                break;
            case 3:
                textBuffer.append("page");
                break;
            case 4:
                textBuffer.append("number");
                break;
            case NUMBER_STEP:
                Integer numText = new Integer(pageNumber);
                textBuffer.append(numText.toString());
                break;
            default:
                break;
        }

        return textBuffer;
    }

    public boolean seek(int offset, int len)
            throws IOException
    {
        pageNumber = offset;
        stepIndex  = 0;

        // Unlike the base class, this always reports true.
        return true;
    }
}
