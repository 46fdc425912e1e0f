/*
 * Reads a .mv file made of a header, a table of 8-byte rows starting at dataStart, a strings
 * section at stringsStart and, when the entry size exceeds 1, an extra section at extraOffset.
 * readRecord maps a NodePath to a row, follows the row's first int into the strings section,
 * parses NUL-separated tagged fields into a Document and adds a SectionInfo. deleteEntries
 * resolves each URL from a DeleteList against the valid CT and rewrites the matching rows'
 * pointers as negative numbers, which readRecord then skips. readRecord needs the path
 * constructor; the no-argument one leaves entryCount at 0.
 */
package app.index.invert;

import app.doc.DocumentParser;
import app.doc.ReaderFactory;
import app.doc.TreeNode;
import app.document.AdminListener;
import app.document.Document;
import search.util.ConnectionListener;
import search.util.Log;
import search.util.NodePath;
import search.util.ProcessingException;
import search.util.SectionInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.StringTokenizer;

public class MasterVector implements AdminListener {
	protected static final String urlTag = "<3>";
	protected static final String docTypeTag = "<8>";
	protected static final String rowLimitTag = "<9>";
	protected static final String shortTag = "<10>";
	protected static final String intTag = "<11>";
	protected static final String longTag = "<12>";
	protected static final String stringTag = "<13>";
	protected static final String extraTag = "<14>";
	protected static final String int2Tag = "<15>";
	protected static final String offsetsTag = "<16>";
	protected static final String valuesTag = "<17>";

	protected static final String nulSeparator = "\0";
	protected static final String newline = "\n";
	protected static final String validSuffix = "valid";

	protected byte   formatVersion;
	protected int	 entryCount;
	/**
	 * readRecord encodes EntryLimit.getMaxEntries() into five bytes and accepts only a match with
	 * one of these two arrays; a match with validConfig also enforces the entry limit.
	 */
	protected byte[] validConfig = {65, -12, 0, 0, 0};
	protected byte[] nullConfig = {67, -37, 0, 0, 0};

	private RandomAccessFile file;
	private int dataStart;
	private int stringsStart;
	private int extraOffset;

	public MasterVector() {
		;
	}
	
	/**
	 * Opens <pathName>.mv read-only and keeps it open for later readRecord calls until close().
	 */
	public MasterVector(String pathName) throws IOException {

		String fileName = new StringBuffer(String.valueOf(pathName)).append(".mv").toString();
		
		try {
	    		file = new RandomAccessFile(fileName, "r");
		} catch (IOException e1) {
	    		throw new IOException("MV constructor: opening file " + e1);
		} 
		
		try {
	    		formatVersion = file.readByte();

	    		int entrySize = file.readByte();
	    		entryCount = file.readInt();
	    		stringsStart = file.readInt();
	    		// The extra-section offset exists only when the entry-size byte exceeds 1;
	    		// otherwise it is set to -1.
	    		if (entrySize > 1) {
				extraOffset = file.readInt();
	    		} else {
				extraOffset = -1;
			}
            		// Rows start right after the header: at byte 10 when the entry size is 1 or
            		// less (1+1+4+4), at byte 14 otherwise.
            		dataStart = (int)file.getFilePointer();
		} catch (IOException e1) {
	    		throw new IOException("MV constructor: reading " + e1);
		} 
	}

	private String getTypeName() {
		return "MasterVector";
	}

	public void close() {
		if (file != null) {
			try {
	    			file.close();
			} catch (IOException e1) {
				;
			}
		}
	}

	/**
	 * The DeleteList must already be open for reading, since only hasMoreElements and nextElement
	 * are called on it. Each URL is searched in the CT at <pathName>valid, and a hit deletes row
	 * node.count of <pathName><suffix>.
	 */
	public static void deleteEntries
	(String pathName, String suffix, DeleteList dl) {
		String validPath = new StringBuffer(String.valueOf(pathName)).append(validSuffix).toString();
		String mvPath = new StringBuffer(String.valueOf(pathName)).append(suffix).toString();

		try {
	    		DocumentParser docReader = ReaderFactory.open(validPath);
	    		docReader.init();
	    		TreeNode node = new TreeNode();

	    		while (dl.hasMoreElements()) {
				node.reset();
				node.entries = dl.nextElement().toString();
				docReader.search(node);

				// A miss is only logged at level 2 and the loop moves on to the next URL.
				if (node.newFlag) {
		    			deleteEntry(mvPath, node.count);
				} else {
		    			Log.log
		    			("Deleting Entries: ",
					"Could not find " + node.entries + 
		    			" --> Did not delete!", 2);
				}
	    		}
	    		docReader.finish();

	    		} catch (Exception ex2) {
	            		// Any exception, including one from deleteEntry, is logged here and ends
	            		// the whole pass over the list.
	            		Log.log
	            		("** Error within Delete Entry -> Problems with openning/reading the valid CT!! ",
	                		ex2, "");
	    		}
	}

	/**
	 * Marks a group of rows deleted: a group starts at a row whose second int is non-zero and runs
	 * on through the following rows whose second int is 0.
	 */
	private static void deleteEntry(String fileName, int index)
		throws IOException {
		int dataStart;
		int offset = -1;
		int nextVal = -1;
		int flags = -1;
		int curPtr = -1;

		RandomAccessFile file = null;
		try {
	    		file = new RandomAccessFile(fileName, "rw");
		} catch (IOException e1) {
	    		throw new IOException("MV deleteEntry: opening file " + e1);
		}

		try {
		// The header values are read only to find where the row table starts.
		try {
	    		file.readByte();
	    		int entrySize = file.readByte();
	    		file.readInt();
	    		file.readInt();
	    		if (entrySize > 1) {
				file.readInt();
	    		}
            		dataStart = (int)file.getFilePointer();
		} catch (IOException e1) {
	    		throw new IOException("MV deleteEntry: reading header " + e1);
		} 
		
		offset = (index * 8);
    		file.seek(offset + dataStart);
		curPtr = file.readInt();
		nextVal = file.readInt();
		// From a row whose second int is 0, step back to the row that starts its group; if none is
		// found down to row 0, nothing is changed.
		while (nextVal == 0) {
	    		if (--index < 0) {
				file.close();
				return;
	    		}
	    		offset = (index * 8);
	    		file.seek(offset + dataStart);
	    		curPtr = file.readInt();
	    		nextVal = file.readInt();
		}

		// The file pointer now sits on the next row: its first int is skipped and its second int
		// decides whether that row joins the group.
		file.readInt();

		flags = file.readInt();
		if (curPtr >= 0) {
	    		// Write negative pointer
	    		file.seek(offset + dataStart);
	    		// A pointer p becomes -p-1, so 0 turns into -1 and 5 into -6, making every marked
	    		// pointer negative for readRecord. If the group's first pointer is already
	    		// negative, no row is touched.
	    		file.writeInt((-1 * curPtr) - 1);

	    		int i = 1;
	    		while (flags == 0) {
				// Write negative pointer
				file.seek(offset + dataStart + i*8);
				curPtr = file.readInt();
				if (curPtr >= 0) {
		    			file.seek(offset + dataStart + i*8);
		    			file.writeInt((-1 * curPtr) - 1);
				}
		    			// These reads finish the current row and load the next row's second int
		    			// into flags, ending the loop once it is non-zero.
		    			i++;
		    			file.readInt();
		    			file.readInt();
		    			flags = file.readInt();
	    		}
		}
		} finally {
			file.close();
		}
	}

	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}

	public boolean readRecord(NodePath docId, Document doc)
		throws ProcessingException, IOException {
		if (entryCount == 0)
			throw new IOException("Master Vector not initialized for read");

		doc.reset();

		// The NodePath prefix selects the row; a row number at or past entryCount is rejected
		// before any seek.
		int rowNumber = new NodePath(docId, 0, formatVersion-1).toInt();
		if (rowNumber >= entryCount) {
			throw new ProcessingException();
		}

		byte[] curConfig = new byte[5];
		ConnectionListener.encode((int)EntryLimit.getMaxEntries(),
				curConfig);
		
		// The encoded limit must match one of the known configurations
		if (!ConnectionListener.sameHeader(nullConfig, curConfig) &&
		    !ConnectionListener.sameHeader(validConfig, curConfig)) {
		   	Log.log(getTypeName(),
			    "MasterVectorConfig is corrupted!", 1);
		    	throw new ProcessingException();
		}
		
		// Make sure that there are not too many entries
		if (ConnectionListener.sameHeader(validConfig, curConfig) &&
		    entryCount > EntryLimit.getMaxEntries()) {
		  	Log.log(getTypeName(),
		      		"There are too many entries in the MV.", 1);
		    	throw new ProcessingException();
		}
		
		int offset = (rowNumber * 8);
		int dataOffset = 0;
		boolean hasOffsets = false;
		int rowLimit = -1;
		int ptr = -1;
		String valuesStr = "";
		String sizeStr = "";
	
		// Each row is 8 bytes and its first int is the record's offset within the strings section.
		file.seek(offset + dataStart);
		ptr = file.readInt();

		// A negative pointer marks a deleted entry
		if (ptr < 0)
			return false;

		// Read String part into mem
		file.seek(ptr + stringsStart);
		// All fields of a record share one line, ended by the newline, and are split on NUL
		// characters.
		String str = file.readLine();
		if (str == null) {
	    		throw new IOException();
		}

		StringTokenizer tmp = new StringTokenizer(str, nulSeparator);
		while (tmp.hasMoreTokens()) {
	    		str = (String)tmp.nextToken();
	    		// Fields are matched by leading tag; unknown tags are ignored and a repeated tag
	    		// overwrites the earlier value. The docTypeTag field holds the data offset for
	    		// section lookups, while shortTag holds the document type.
	    		if (str.startsWith(docTypeTag)) {
				dataOffset
		    		= Integer.parseInt(str.substring(docTypeTag.length()));
				hasOffsets = true;
	    		} else if (str.startsWith(urlTag)) {
				String urlStr = str.substring(urlTag.length());
				doc.setUrl(new URL(urlStr));
	    		} else if (str.startsWith(rowLimitTag)) {
				rowLimit
		    		= Integer.parseInt(str.substring(rowLimitTag.length()));
	    		} else if (str.startsWith(shortTag)) {
				short dt
		    		= (short)Integer.parseInt
				(str.substring(shortTag.length()));
				doc.setDocumentType(dt);
	    		} else if (str.startsWith(offsetsTag)) {
				sizeStr = str.substring(offsetsTag.length());
	    		} else if (str.startsWith(valuesTag)) {
				valuesStr = str.substring(valuesTag.length());
	    		} else if (str.startsWith(intTag)) {
				int x
		    		= Integer.parseInt(str.substring(intTag.length()));
				doc.setIntValue(x);
	    		} else if (str.startsWith(stringTag)) {
				doc.setStringValue(str.substring(stringTag.length()));
	    		} else if (str.startsWith(extraTag)) {
				doc.setExtra(str.substring(extraTag.length()));
	    		} else if (str.startsWith(int2Tag)) {
				int x
		    		= Integer.parseInt(str.substring(int2Tag.length()));
				doc.setInt2Value(x);
	    		}
		}

		// Split the values string using the 4-digit lengths
		int	val, prev;
		val = 0;
		prev = 0;
		for (int i = 0; i < sizeStr.length()/4; i++) {
	    		val = Integer.parseInt(sizeStr.substring(i*4, i*4 + 4));
	    		prev += val;
	    		doc.setLine(i, valuesStr.substring(prev - val, prev));
		}

		// A docId reaching past the format-version prefix names a section, whose length and
		// maximum come from the extra section; otherwise both come from the document itself.
		NodePath sectionPath
			= new NodePath(docId, (int)formatVersion, -1);
		SectionInfo si = new SectionInfo();
		if (sectionPath.length > 0) {
			if (!hasOffsets) {
		    		throw new ProcessingException();
			}

			int sectionNumber = sectionPath.toInt();

			// The section number must be below the limit read from the rowLimitTag field; a record
			// lacking that field fails here.
			if (rowLimit < 0 || sectionNumber >= rowLimit) {
		    		throw new ProcessingException();
			}

			// Each section entry is two ints: with dataOffset 40, section 2 and extraOffset 1000,
			// reading starts at byte 1056.
			file.seek(dataOffset + sectionNumber*8 + extraOffset);
			si.length = file.readInt();
			si.MAX_LENGTH = file.readInt();

		} else {
			// Only document type 5 takes its section length from the document; any other type uses
			// 0.
			if (doc.getDocumentType() == 5) {
		    		si.length = doc.getLength();
			} else {
		    		si.length = 0;
			}
			si.MAX_LENGTH = (int)doc.getMaxLength();
		} 
		
		doc.addSection(si);
		return true;
	}
}
