/*
 * Splits mbox-style text into message sections and turns header lines into field-prefixed words.
 * parseInto reads lines through readMboxLine. At each line starting with "From ", it adds the span
 * since the previous separator to the document as a section, and it saves the last span when
 * reading ends with an IOException. readWords collects lines as words, joining continuation lines
 * onto the previous word, and emitUnmatched emits "Name: value" lines with the name as a prefix.
 * currentChar and newline carry one character of read-ahead between readMboxLine calls, so every
 * line read has to go through that method.
 */
package app.doc;

import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;
import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.Extent2;
import search.util.FieldRecord;
import search.util.PropertyFile;

public class MboxParser extends WordCompleter
{

    /**
     * Character already read by readMboxLine and not yet used while newline is true; -1 at end of
     * input.
     */
    private int currentChar;
    private StringBuffer buff    = new StringBuffer();
    /**
     * True when currentChar already holds the first character of the next line.
     */
    private boolean      newline;
    private static final String fromSep = "From ";

    public MboxParser(PropertyFile fields)
    {
        super(fields);
    }

    public void parseInto(int node, ReaderFactory document) throws IOException
    {
        int startPos = 0;
        int curPos = 0;

        // The opening line is read and dropped before the loop, so it is never itself taken as a
        // separator, and the first message starts at position 0.
        readMboxLine();
        try
        {
            do
            {
                // remember location
                curPos = source.getPosition();
                String line = readMboxLine();
                if (line == null) {
                    // End of input is turned into an exception so that the catch block saves the
                    // final message.
                    throw new EOFException();
                }
                if (line.startsWith(fromSep))
                {
                    addMessageSection(document, startPos, curPos);
                    // With separators at positions 120 and 300, the sections become offset 0, size
                    // 119 and offset 119, size 180.
                    startPos = curPos - 1;
                }
            }
            while (true);
        }
        catch (IOException e)
        {
            // finally, save the last message
            if (curPos > startPos)
            {
                // Any IOException ends up here, not only end of input; it is rethrown only when
                // nothing lies past the last separator.
                addMessageSection(document, startPos, curPos);
                return;
            }
            throw e;
        }
    }

    public FieldRecord nextNode() throws IOException
    {
        FieldRecord r = super.nextNode();
        // The field number of __ANY__, or 0 without a filter.
        byte repeates = filter == null ? 0 : filter.getFieldNumber("__ANY__");
        
        if(repeates > 1)
        {
	        // The size is read before the loop, so tokens added inside it are not visited again;
	        // every token whose kind is above 1 gets a copy that carries the __ANY__ field number.
	        int size = results.size();
	        for(int i = 0; i< size; i++)
	        {
	            TextToken fm = (TextToken)results.elementAt(i);
	            if(fm.getKind() > 1)
	                results.addElement(new TextToken(fm.getText(), (char)repeates));
	        }
	        return r;
        }
        else
            return r;
    }

    private int findColon(String line)
    {
        // Example: "Subject: hi" gives 7, "a b: c" gives -1 because a space comes before the
        // colon, and ": x" gives -1.
        int index = line.indexOf(":");

        // a colon at the very start does not count
        if (index == 0) index = -1;

        if (index > -1)
        {
            // prefix on the field name must contain only non-space
            // characters
            for (int i = 0; i < index; ++i)
            {
                // Spaces and control characters, codes below 33, disqualify the name.
                if (line.charAt(i) < 33) return -1;
            }
        }
        return index;
    }


    protected void readWords()
    {
           int i = 0;
           char ch = (char) 0;
           char last = (char) 0;

           // i counts the characters kept across all words and stops reading at maxLength.
           while (i < maxLength)
           {
               boolean newphrase = false;
               StringBuffer  word = new StringBuffer();
               try
               {
                   // last holds the character that ended the previous word, usually a line break,
                   // and is not updated inside the whitespace loop below.
                   last = ch;
                   while(Character.isSpace(ch = readCharCounting()) && i < maxLength)
                   {
                       // A second line break right after the one that ended the previous line
                       // marks a blank line, which ends reading altogether.
                       if((ch == '\n' && last == '\n') || (ch == '\r' && (last == '\n' || last == '\r')))
                           return;
                       // Whitespace right after the previous line ending marks this word as a
                       // continuation, to be joined onto the previous word.
                       if((ch == ' ' || ch == '\n') && (last == '\n' || last == '\r'))
                           newphrase = true;
                   }
                   if (i < maxLength) {
                	   word.append(ch);
                   }
                   int globali=0;
                   try
                   {
                       boolean first = true;
                       boolean curspace;
                       // Reads to the end of the line and keeps only the first space of each run:
                       // "a   b" becomes "a b".
                       while(ch != '\r' && ch != '\n' && globali <= maxBufferSize && i < maxLength)
                       {
                           ch = readCharCounting();
                           curspace = !Character.isSpace(ch);
                           if(first || curspace)
                           {
                               word.append(ch);
                               i++;
                               globali++;
                           }
                           first = curspace;
                       }
                   }
                   finally
                   {
                     //loop back and cut whitespace from end
                       for(int idx = word.length()-1; idx >=0; idx--)
                           if(!Character.isSpace(word.charAt(idx)))
                           {
                               // Drops the trailing space or line break that the collapsing loop
                               // can leave.
                               word.setLength(idx+1);
                               break;
                           }
                           if(word.length() > 0)
                           {
                            if(newphrase)
                            {
                                try
                                {
                                    // Continuation text is joined to the last word with one space;
                                    // with no previous word, lastElement throws and the text
                                    // becomes a new word.
                                    StringBuffer lastword = (StringBuffer)words.lastElement();
                                    lastword.append(" ");
                                    for(int wordIndex = 0; wordIndex < word.length(); wordIndex++)
                                        lastword.append(word.charAt(wordIndex));
                                        words.setElementAt(lastword, words.size() - 1);
                                } catch(NoSuchElementException nsee)
                                {
                                    words.addElement(word);
                                }
                            }
                            else
                                words.addElement(word);
                        }
                    }
        }
        catch (IOException e)
        {
            // A read failure ends the whole scan and keeps the words already collected.
            break;
        }
      }
      return;
    }


    protected void loadDictionary()
    {
        try
        {
            // Cleared before the lookup, so it stays false even when the lookup throws IOException
            // and dictionary is left unchanged.
            needsInit = false;
            Database sn_cfg = NRIndexCatalog.getInstance().findInvertingIndex();
            dictionary = new UserEntryList(sn_cfg.getPath(), "Mail");
        }
        catch (IOException e)
        {
        }
    }

    private void addMessageSection(ReaderFactory document, int startPos, int curPos)
    {
        Extent2 fp = new Extent2();

        fp.offset = startPos;
        // Example: startPos 0 and curPos 120 give offset 0 and size 119.
        fp.size  = curPos - startPos - 1;

        document.addSection(fp);
    }

    /**
     * Returns the line with its ending kept: "\r\n", "\r" or "\n". After a lone "\r", the
     * character read past it stays in currentChar with newline set, and the next call starts from
     * it. A last line without an ending is returned with currentChar at -1, so the next call
     * throws EOFException.
     */
    private String readMboxLine() throws IOException
    {
        buff.setLength(0);
        if (!newline)
            currentChar = source.readChar();
        if (currentChar == -1) {
            throw new EOFException();
        }
        while(currentChar != '\r' && currentChar != '\n') {
            buff.append((char)currentChar);
            currentChar = source.readChar();
            if (currentChar == -1) {
                newline = true;
                return buff.toString();
            }
        }
        if (currentChar == '\r') {
            buff.append((char)currentChar);
            currentChar = source.readChar();
        }
        if (currentChar == '\n') {
            buff.append((char)currentChar);
            newline = false;
        } else {
            newline = true;
        }
        return buff.toString();
    }

    /**
     * After seeking to a position past the start, moves on to the next node
     * and reports it as found.
     */
    public boolean seek(int n, int which) throws IOException
    {
        // For n of 0, the base result is returned unchanged.
        boolean foundNode = super.seek(n, which);
        if (n > 0)
        {
            // Moves past the record at n; the seek that follows returns to n and discards the
            // position nextNode reached.
            nextNode();
            // the words of the message are read from its start, after its record
            super.seek(n, which);
            foundNode = true;
        }
        return foundNode;
    }


	// a line of the form "Name: value" is emitted with its field name as prefix
    protected boolean emitUnmatched(String word)
    {
        // Lines without a usable colon go to the base class.
        int index = findColon(word);
        if (index < 0)
            return( super.emitUnmatched( word ) );

        String prefix = word.substring(0, index);
        String text = word.substring(index + 1);
        // Example: "From: x" is emitted with prefix "From" and text " x", which keeps the space
        // after the colon.
        emitMatch(word, text,  prefix);

        return true;

    }
}
