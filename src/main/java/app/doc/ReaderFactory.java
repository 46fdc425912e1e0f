/*
 * Holds one document entry: its sections as a list of Extent2 copies walked by a cursor, a page, a
 * size, and a FieldRecord of text fields. The static open picks a parser from the size of the
 * file's .ct companion. addSection, nextSection, atEnd and rewind share sectionIndex, and
 * nextSection throws at the end, so callers check atEnd first. reset clears the sections, size and
 * page but leaves content as it is.
 */
package app.doc;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;
import itm.nr.index.DocumentEntry;
import itm.nr.url.SnippetUrl;
import search.util.Extent2;
import search.util.FieldRecord;

public class ReaderFactory extends DocumentEntry implements SearchSource
{

	// fields
	private int documentSize;
	private int page;
	private FieldRecord content;
	private Vector sections = new Vector();
	private int sectionIndex = 0;

	public static DocumentParser open(String file) throws IOException
	{
        // get the .ct file and check the size
        File ctFile  = new File (file + ".ct");
        // Files of up to 10000 bytes get a CharTable, larger ones a StreamDocument; File.length
        // returns 0 for a missing file, so a missing .ct file also selects CharTable.
        if ( ctFile.length() <= 10000 )
        {
        	return new CharTable(file);
        }
        else
        {
        	return new StreamDocument(file);
        }
    }

	public ReaderFactory()
	{
		super();
		documentSize = 0;
		content = new FieldRecord();
		// Same value reset restores.
		page = -1;
	}

	public void addSection(Extent2 section)
	{
		if(section == null)
		return;

		Extent2 entry = (Extent2) section.clone();
		sections.addElement(entry);
	}

	public boolean atEnd()
	{
		return (sectionIndex == getSectionCount());
	}

	public void reset()
	{
		super.reset();
		documentSize = 0;
		page = -1;
		sections.removeAllElements();
		sectionIndex = 0;
	}

	public FieldRecord getContent(){return content;}
	public int getDocumentSize(){return documentSize;}
	public int getSectionCount(){return sections.size();}
	public int getPage(){return page;}

	public Extent2 nextSection()
	{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException when sectionIndex has reached the
		// section count.
		Extent2 section = (Extent2) sections.elementAt(sectionIndex);
		sectionIndex++;
		return section;
	}

	public String getContentLine(int i)
	{
		return content.getUserField(i);
	}

	public void dump(PrintStream out)
	{
		// The cursor is saved and restored, so dumping in the middle of a walk does not change
		// what nextSection returns next.
		int savedIndex = sectionIndex;

		out.println("URL: " + getUrl());
	    out.println("documentType: " + getDocumentType());
		out.println("documentSize_: " + documentSize);
		out.println("title: " + content.getTitle());
		out.println("contents: " + content.getContent());
		out.println("page: " + page);
		rewind();
		while(!atEnd())
		nextSection().dump(out);

		sectionIndex = savedIndex;
	}

	public void rewind(){sectionIndex = 0;}

	/**
	 * A hit inside a file of several documents (a mail in a mailbox) starts at its page and runs
	 * for its size: that part of the file, on one line, becomes its content.
	 */
	public void prepareSnippet()
	{
		// Line breaks become spaces so that the snippet reads as one line.
		content.setContent(new SnippetUrl(getUrl(), this).readContent().replace('\r', ' ').replace('\n', ' '));
	}

	public void setTitle(String text){content.setContent(text);}
	public void setDocumentSize(int size){documentSize = size;}
	public void setPage(int pageNumber){page = pageNumber;}
	public void setContents(String text){content.setTitle(text);}
	public void setLine(int i, String value){content.setUserField(i, value);}

}
