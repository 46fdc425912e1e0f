/*
 * Counts a file's records in the constructor by reading it to the end, then reopens it so
 * readRecord returns them one by one as ReaderFactory objects. Records that raise
 * ItemNotFoundException are left out of the count and skipped on reading, and isExhausted compares
 * the records returned with that count.
 */
package app.index.invert;

import app.doc.ReaderFactory;
import itm.nr.index.DocumentEntry;
import search.util.ItemNotFoundException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * <p>Description: Reads the document records of a file one after
 * another.</p>
 */

public class RecordReader {
	private DataInputStream input;
	private int recordsRead;
	private int recordCount;
	private String fileName;

	public RecordReader(String theFile) throws IOException,
		MalformedURLException, FileNotFoundException {
		this.fileName=theFile;
		this.input=new DataInputStream(new FileInputStream(fileName));
		DocumentEntry entry=new DocumentEntry();
		recordCount=0;
		while (true) {
			try {
				entry.read(input);
			}
			catch(ItemNotFoundException ignore) {
				// Cancels the increment below, so a missing record is not counted; five records
				// with one missing give recordCount 4.
				--recordCount;
			}
			catch(EOFException eof) {
				break;
			}
			++recordCount;
		}
		this.reopen();
	}

	public boolean isExhausted() {
		return (recordsRead==recordCount);
	}

	public void closeInput() {
		try {
			if (input!=null) {
				input.close();
			}
		}
		catch (IOException ignore) {}
	}

	protected void finalize() {
		closeInput();
	}

	public ReaderFactory readRecord() throws IOException,
		MalformedURLException {
		ReaderFactory theDocument=new ReaderFactory();
		boolean missingRecord=false;
		// Repeats until a record reads, matching the count that left missing records out.
		do {
			missingRecord=false;
			try {
				theDocument.read(input);
			}
			catch (ItemNotFoundException ignore) {
				missingRecord=true;
			}
		}
		while (missingRecord);
		++recordsRead;
		return theDocument;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void reopen() throws IOException {
		input.close();
		input=new DataInputStream(new FileInputStream(fileName));
		recordsRead=0;
	}
}
