package app.doc;

import search.util.PropertyFile;

import java.io.IOException;

/**
 * Parses a PostScript document: its text is the strings that its pages show, that is each
 * literal string "(...)" after the prolog (after %%EndProlog where the file has one), outside
 * comments, each followed by a space.
 */
public class PostscriptParser extends ExtractedText
{
    public PostscriptParser(PropertyFile fields)
    {
        super(fields);
    }

    public void parseInto(int mode, ReaderFactory doc)
        throws IOException
    {
        byte[] ps = readDocument();
        int i = new String(ps, 0).indexOf("%%EndProlog");
        if (i < 0) {
            i = 0;
        }
        text.setLength(0);
        while (i < ps.length) {
            char ch = (char) (ps[i++] & 0xff);
            if (ch == '%') {
                while (i < ps.length && ps[i] != '\n' && ps[i] != '\r') {
                    i++;
                }
            }
            else if (ch == '(') {
                i = readString(ps, i);
                text.append(' ');
            }
        }
        addSection(doc, 0);
    }

    /**
     * Appends the string whose text starts at i, with its escapes and balanced parentheses, and
     * returns the index after its closing parenthesis.
     */
    private int readString(byte[] ps, int i)
    {
        int depth = 1;
        while (i < ps.length) {
            char ch = (char) (ps[i++] & 0xff);
            if (ch == '\\' && i < ps.length) {
                ch = (char) (ps[i++] & 0xff);
                if (ch >= '0' && ch <= '7') {
                    int code = ch - '0';
                    for (int n = 1; n < 3 && i < ps.length && ps[i] >= '0' && ps[i] <= '7'; n++) {
                        code = code * 8 + ps[i++] - '0';
                    }
                    ch = (char) (code & 0xff);
                }
                else if (ch == '\r' || ch == '\n') {
                    continue;
                }
                else if ("nrtbf".indexOf(ch) >= 0) {
                    ch = ' ';
                }
            }
            else if (ch == '(') {
                depth++;
            }
            else if (ch == ')' && --depth == 0) {
                break;
            }
            text.append(ch);
        }
        return i;
    }
}
