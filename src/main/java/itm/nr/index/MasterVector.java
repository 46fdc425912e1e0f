package itm.nr.index;

import app.doc.DocumentFormats;
import app.doc.DocumentParser;
import app.doc.ReaderFactory;
import app.doc.TreeNode;
import search.util.CompressedInt;
import search.util.ConfigException2;
import search.util.Extent2;
import search.util.Log;
import search.util.SectionInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.StringTokenizer;

public class MasterVector implements DocumentFormats
{
	protected static final String URL_TAG = "<3>";
	protected static final String RECORD_OFFSET_TAG = "<8>";
	protected static final String RECORD_LIMIT_TAG = "<9>";
	protected static final String DOC_TYPE_TAG = "<10>";
	protected static final String FIELD_COUNT_TAG = "<11>";
	protected static final String TAG_12 = "<12>";
	protected static final String TITLE_TAG = "<13>";
	protected static final String TAG_14 = "<14>";
	protected static final String TAG_15 = "<15>";
	protected static final String LENGTHS_TAG = "<16>";
	protected static final String DATA_TAG = "<17>";

	protected static final String SEPARATOR = "\u0000";
	protected static final String NEWLINE = "\n";
	
    protected static final String VALID_SUFFIX = "valid";

	private RandomAccessFile file;
	
	private int entriesOffset;
	private int dataOffset;
	private int extraOffset;

	protected byte keyLength;

	protected int entryCount;

	protected byte signatureB[] = { (byte) 67, (byte) 219, 0, 0, 0 };
	protected byte signatureA[] = { (byte) 65, (byte) 244, 0, 0, 0 };

	public MasterVector() 
	{}

	public MasterVector(String name) throws IOException 
	{
		String fileName = name + ".mv";
		try {
			file = new RandomAccessFile(fileName, "r");
		} catch (IOException e) {
			throw new IOException("MV constructor: opening file " + e);
		}
		try {
			keyLength = file.readByte();
			byte version = file.readByte();
			entryCount = file.readInt();
			dataOffset = file.readInt();
			if (version > 1) {
				extraOffset = file.readInt();
			} else {
				extraOffset = -1;
			}
			entriesOffset = (int) file.getFilePointer();
		} catch (IOException e) {
			throw new IOException("MV constructor: reading " + e);
		}
	}

	private String getName() {
		return ("MasterVector");
	}

	public void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
		}
	}
	
	public static void deleteEntries( String indexDir, String extension, DeleteList deleteEntries  ) {
		String validName = indexDir + VALID_SUFFIX;
		String databaseName = indexDir + extension;
		DocumentParser valid = null;
		try {
			valid = ReaderFactory.open( validName );
			valid.loadAccelerator();
			TreeNode entry = new TreeNode();
			while (deleteEntries.hasMoreElements()) {
				entry.reset();
				entry.word = deleteEntries.nextElement().toString();
				valid.match(entry);
				if (entry.found) 
					deleteEntry (databaseName, entry.count);			
				else 
					Log.log( "Deleting Entries: ", "Could not find " + entry.word + " --> Did not delete!", 2 );
			} 
			valid.close();
		} catch ( Exception e) {
			Log.log( "** Error within Delete Entry -> Problems with openning/reading the valid CT!! ", e, "" );
			if (valid != null) {
				try { valid.close(); } catch ( Exception e2) {}
			}
		}
	}

	private static void deleteEntry (String databaseName, int deleteIndex) throws IOException
	{
		RandomAccessFile file = null;

	int fieldCount = 0, currentMV = 0, extraOffset=0,  entriesOffset=0;
 
	byte keyLength, version;

		String fileName = databaseName;
	try {
			file = new RandomAccessFile(fileName, "rw");
	} catch (IOException e) {
		throw new IOException("MV deleteEntry: opening file " + e);
	}
	try {
	try {
			keyLength = file.readByte();
			version = file.readByte();
			fieldCount = file.readInt();
			currentMV = file.readInt();
			if (version > 1) {
				extraOffset = file.readInt();
			} else {
				extraOffset = -1;
			}
			entriesOffset = (int) file.getFilePointer();
	} catch (IOException e) {
		throw new IOException("MV deleteEntry: reading header " + e);
	}
	
	int offset = deleteIndex * 8;
	file.seek(offset + entriesOffset);
		int deleteOffset = file.readInt();
		int length = file.readInt();

	while (length == 0) {
		if (--deleteIndex < 0) {
				file.close();
			return;
		}
		offset = deleteIndex * 8;
		file.seek(offset + entriesOffset);
			deleteOffset = file.readInt();
			length = file.readInt();
	}
	@SuppressWarnings("unused")
	int priority = file.readInt();
		int next = file.readInt();
	if (deleteOffset >= 0) {
			int deleteSequence = 1;
		file.seek(offset + entriesOffset);
		file.writeInt(-1 * deleteOffset - 1);
		while (next == 0) {
			file.seek(offset + entriesOffset + deleteSequence * 8);
			int record = file.readInt();
			if (record >= 0) {
				file.seek(offset + entriesOffset + deleteSequence * 8);
				file.writeInt(-1 * record - 1);
			}
			deleteSequence++;
			file.readInt();
			file.readInt();
			next = file.readInt();
		}
	}
	} finally {
		file.close();
	}
	} 
	
    protected void finalize() throws Throwable 
	{
    	super.finalize();
        close();
    }

	public boolean readEntry(SectionInfo loc, ReaderFactory data) throws ConfigException2, IOException 
	{
		if (entryCount == 0) {
			throw new IOException("Master Vector not initialized for read");
		}

		data.reset();
		
	int recordOffset = 0, offset = 0, recordLimit = -1;
		String urlStr;
		String dataStr = "";
		String lengthStr = "";
	byte[] masterFingerprint = new byte[5];
	
		SectionInfo hosts = new SectionInfo (loc, 0, keyLength - 1);
		int mvNumber = hosts.toInt();

	if (mvNumber >= entryCount){
		throw new ConfigException2();
	}

	CompressedInt.encode( Constants.getMagic(), masterFingerprint);
	
	if ( !CompressedInt.sameHeader(signatureB, masterFingerprint) && 
        !CompressedInt.sameHeader(signatureA, masterFingerprint) ) {
		Log.log( getName(), "MasterVectorConfig is corrupted!", 1 );
		throw new ConfigException2();
	}
		
	if ( CompressedInt.sameHeader( signatureA , masterFingerprint ) 
							&& entryCount > Constants.getMagic() ) {
		Log.log(getName(),  "There are too many entries in the MV.", 1 );
		throw new ConfigException2();
	}
	
	offset = mvNumber * 8;
	file.seek(offset + entriesOffset);
		int documentOffset = file.readInt();
		boolean inDatabase = false;
	if (documentOffset < 0) {
		return false;
	} 
	
	file.seek(documentOffset + dataOffset);
		String docData = file.readLine();	
	if (docData == null) {
		throw new IOException();
	}
		
		StringTokenizer fields = new StringTokenizer(docData, SEPARATOR);
	while (fields.hasMoreTokens()) {
			String nextToken = fields.nextToken();
		if (nextToken.startsWith(URL_TAG)) {
				urlStr = nextToken.substring(URL_TAG.length());
				data.setUrl(new URL(urlStr));
		} else if (nextToken.startsWith(DOC_TYPE_TAG)) {
			String tmpStr = nextToken.substring(DOC_TYPE_TAG.length());
			data.setDocumentType((short)Integer.parseInt(tmpStr));
		} else if (nextToken.startsWith(FIELD_COUNT_TAG)) {
			String tmpStr = nextToken.substring(FIELD_COUNT_TAG.length());
			data.setDocumentSize( Integer.parseInt( tmpStr ) );
		} else if (nextToken.startsWith(TAG_12)) {  //Skip this line
		} else if (nextToken.startsWith(TITLE_TAG)) {
			String tmpStr = nextToken.substring(TITLE_TAG.length());
			data.setTitle(tmpStr);
		} else if (nextToken.startsWith(TAG_14)) {
			String tmpStr = nextToken.substring(TAG_14.length());
			data.setContents(tmpStr);
		} else if (nextToken.startsWith(TAG_15)) {
			String tmpStr = nextToken.substring(TAG_15.length());
			data.setPage( Integer.parseInt(tmpStr) );
		} else if (nextToken.startsWith(RECORD_OFFSET_TAG)) {
			String tmpStr = nextToken.substring(RECORD_OFFSET_TAG.length());
			recordOffset = Integer.parseInt(tmpStr);
			inDatabase = true;
		} else if (nextToken.startsWith(RECORD_LIMIT_TAG)) {
			String tmpStr = nextToken.substring(RECORD_LIMIT_TAG.length());
			recordLimit = Integer.parseInt(tmpStr);
		} else if (nextToken.startsWith(LENGTHS_TAG)) {
			lengthStr = nextToken.substring(LENGTHS_TAG.length());
		} else if (nextToken.startsWith(DATA_TAG)) {
			dataStr = nextToken.substring(DATA_TAG.length());
		}
	}
	int offset1 = 0, offset2 = 0;
	for (int i = 0; i < lengthStr.length() / 4; i++) {			
			String str = lengthStr.substring(i * 4, i * 4 + 4);
			int length = Integer.parseInt(str);
			offset2 += length;
			String line = dataStr.substring(offset1, offset2);
			data.setLine(i, line);
			offset1 += length;
	}
		SectionInfo rec = new SectionInfo (loc, keyLength, -1);

		Extent2 info = new Extent2();
		if (rec.length > 0) {
			if (inDatabase == false) throw new ConfigException2();
			int record = rec.toInt();
			if (recordLimit < 0 || record >= recordLimit) {
				throw new ConfigException2();
			}
			file.seek(recordOffset + record * 8 + extraOffset);
			info.offset = file.readInt();   
			info.size = file.readInt();
		} else {
			if (data.getDocumentType() == 5) {
				info.offset = data.getPage();
			} else {
				info.offset = 0;
				}
			info.size = data.getDocumentSize();
		}

		data.addSection(info);

		return true;
		}
}
