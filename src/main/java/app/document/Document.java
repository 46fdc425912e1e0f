/*
 * Holds one document's data: a DocumentRecord for title, text and listener-keyed fields, a size, a
 * page number and a list of section copies read through a cursor. Callers rewind, then call
 * nextPage while atEnd is false; dump walks the list without disturbing that cursor.
 */
package app.document;

import app.index.invert.DocumentEntry;
import search.util.DocumentRecord;
import search.util.SectionInfo;

import java.io.PrintStream;
import java.util.Vector;

public class Document extends DocumentEntry {
	private int documentSize;
    private DocumentRecord content;
	private Vector pages;
    private int page;
    private int pageIndex;

	public Document() {
		super();
        pages = new Vector();
        pageIndex = 0;
		documentSize = 0;
		content = new DocumentRecord();
        // Stays -1 until setPage is called.
        page = -1;
	}


	public void addPage(SectionInfo page) {
		if (page == null) return;
		// A clone is stored, so later changes to the caller's object do not reach the list; a null
		// page is ignored.
		SectionInfo p = (SectionInfo) page.clone();
		pages.addElement(p);
	}


    public boolean atEnd() {
		return pageIndex == getPageCount();
	}


	public void reset() {
        super.reset();
		documentSize = 0;
        page = -1;
		pages.removeAllElements();
		pageIndex = 0;
	}

	public DocumentRecord getContent(){
		return content;
	}

	public int getDocumentSize() {
		return documentSize;
	}


	public int getPageCount() {
		return pages.size();
	}

	public int getPage() {
		return page;
	}


	public SectionInfo nextPage() {
        // Vector.elementAt throws once pageIndex equals the page count, so atEnd must be checked
        // first.
        SectionInfo dp = (SectionInfo)pages.elementAt( pageIndex );
		pageIndex ++;
		return dp;
    }
	
    public String getContentAt(int listener) {
        return content.getUserField(listener);
    }

	public void dump(PrintStream out) {
        // The cursor is saved before the rewind and restored after, so a walk in progress resumes
        // where it was.
        int p = pageIndex;
        out.println("URL: " + getUrl());
        out.println("documentType: " + getDocumentType());
        out.println("documentSize_: " + documentSize);
        out.println("title: " + content.getTitle());
        out.println("contents: " + content.getContent());
        out.println("page: " + page);
		rewind();
		while (!atEnd()) nextPage().dump(out);
		pageIndex = p;
	}


	public void rewind() {
		pageIndex = 0;
	}


	public void setTitle(String title) {
		content.setContent(title);
	}

	public void setDocumentSize(int dSize) {
		documentSize = dSize;
	}


	public void setPage(int page) {
		this.page = page;
	}
	

	public void setContents(String contents) {
		content.setTitle(contents);
	}


	public void putContent(int listener, String content) {
		this.content.setUserField(listener, content);
	}

}
