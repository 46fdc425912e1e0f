/*
 * Reads a file of records through a DataInputStream. The constructor scans the whole file once to
 * count the records that read without ItemNotFoundException, then reopens the stream, so the first
 * readNext starts at the first record. readNext skips records that raise that exception and counts
 * the ones it returns. isAtEnd compares that count with the total. reset reopens the file and
 * restarts the count.
 */
package itm.nr.index;

import app.doc.ReaderFactory;
import search.util.ItemNotFoundException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class RecordReader {

	/**
	 * Records counted by the constructor, not including those that raised ItemNotFoundException.
	 */
	private int recordCount;
	private int readCount;
	private DataInputStream input;
	private String path;
	
	public RecordReader (String magPath) throws IOException, MalformedURLException,
	FileNotFoundException {
	    
		path = magPath;
		input = new DataInputStream(new FileInputStream(path));
		
		DocumentEntry entry = new DocumentEntry();
		// determine the number of records
		boolean ended = false;
		
		this.recordCount = 0;
		while (!ended) {
			try {				
				entry.read(input);
			}
			catch (ItemNotFoundException e) {
				// Offsets the increment below, so a record that raises ItemNotFoundException is
				// read past but not counted.
				recordCount--;
			}
	        catch (EOFException e) {
	            ended = true;
	            // Reopens the file so reading starts again from the beginning; continue then
	            // leaves the loop because ended is set.
	            reset();			
	            continue;
	        }
			
			recordCount++;
		}
	}
	
	public boolean isAtEnd() {
		
		return(readCount == recordCount);
	}
	
	public void close() {
		
		try {
			if (input != null) {
				input.close();
			}
		}
	    catch (IOException e) {
	    }			
	}
	
	protected void finalize() {

	    close();
	}

	public ReaderFactory readNext () throws IOException, MalformedURLException {
		
		ReaderFactory recordRead = new ReaderFactory();
		boolean repeat = false;

		do {
			// read next record and skip deleted records
			try {
				recordRead.read(input);
			}
			catch(ItemNotFoundException e) {
				repeat = true;
				continue;  // skip deleted records
			}
			
			repeat = false;
		} while (repeat);
        
        readCount++;
		return(recordRead);
	}
	
	public int getCount () {
		
		return(recordCount);
	}
	
	public void reset() throws IOException {
		
		input.close();
		input = new DataInputStream(new FileInputStream(path));
		readCount = 0;
	}	
}
