package app.index.invert;

import app.doc.FileBase;
import app.doc.WordTreeBuilder;
import app.doc.DocumentReader;
import app.doc.ReaderFactory;
import app.search.SearchException;
import itm.nr.index.Constants;
import itm.nr.index.DocumentEntry;
import itm.nr.index.MasterVector;
import search.util.AppSettings;
import search.util.ConfigException;
import search.util.CompressedInt;
import search.util.Extent2;
import search.util.FieldRecord;
import search.util.FileUtil;
import search.util.Log;
import search.util.NodePath;
import search.util.ProcessingException;
import search.util.ProgressReporter;
import search.util.PropertyFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
* Builds the master vector for {@code JavaInverter}.
* MasterVectorBuilder is responsible for :<br>
*     <ul>
*     <li>parsing each document of the file list<br>
*     <li>writing to the path file<br>
*     <li>spooling the master vector records and fusing them into the .mv file<br>
*     <li>writing and sorting the url list<br>
*     </ul>
* Parsing is performed by an instance of DocumentParser.
*/
public class  MasterVectorBuilder extends MasterVector

{
	private RandomAccessFile pathFile;
	private DocumentReader documentParser;
	private ReaderFactory currentDocument;
	private int fileLimit;
	private int reducedBy;
	/**
	 * pathRecordCount counts path records, one per page where pages get their own records;
	 * skippedCount counts kind-4 pages beyond the first, so pageCounter minus skippedCount is the
	 * number of documents stored.
	 */
	private int pathRecordCount;
	private int skippedCount;
	private int pageCounter;
	private RandomAccessFile tempFile1;
	private RandomAccessFile tempFile2;
	private RandomAccessFile tempFile3;
	private RandomAccessFile sortedUrlWriter;
	/**
	 * Temporary names are relative to the working directory, so two builders running there at once
	 * would share them.
	 */
	private static final String TEMP_FILE_1="tmp.mv1";
	private static final String TEMP_FILE_2="tmp.mv2";
	private static final String TEMP_FILE_3="tmp.mv3";
/**
 * Create a builder for the master vector. 
 */
 public MasterVectorBuilder(String pathFileName,
							String sortedUrlName,
							int limit)
 throws IOException
{
	// The inherited count is reset; buildVectors counts in pathRecordCount instead.
	entryCount=0;
    //
	// Create 3 temporary files :
	//      tmp.mv1 - offsets into tmp.mv2, each followed by 1 for a new document and 0 otherwise
	//      tmp.mv2 - records of variable length.
	//      tmp.mv3 - section bounds of the pages of a document at 8 bytes/entry
	//
    try {
		// "rw" mode keeps existing bytes, so callers delete the old file first.
		pathFile=new RandomAccessFile(pathFileName,"rw");
	}
	catch(IOException ioe){
		throw new IOException("Unable to open path file for writing");
	}
 	try{
		tempFile1=new RandomAccessFile(TEMP_FILE_1,"rw");
	}
	catch(IOException ioe){
		pathFile.close();
		throw new IOException("Unable to open first temporary master vector file");
	}
 	try{
		tempFile2=new RandomAccessFile(TEMP_FILE_2,"rw");
	}
	catch(IOException ioe){
		tempFile1.close();
		pathFile.close();
		throw new IOException("Unable to open second temporary master vector file");
	}
 	try{
		tempFile3=new RandomAccessFile(TEMP_FILE_3,"rw");
	}
	catch(IOException ioe){
		tempFile1.close();
		tempFile2.close();
		pathFile.close();
		throw new IOException("Unable to open third temporary master vector file");
	}
	try{
		// Receives the unsorted url records: a 4-byte entry number followed by a quoted name line.
		sortedUrlWriter=new RandomAccessFile(sortedUrlName,"rw");
	}
	catch(IOException ioe){
		tempFile1.close();
		tempFile2.close();
		tempFile3.close();
		pathFile.close();
		throw new IOException("Unable to open file for sorted url list!");
	}		
	// The encoded maximum must match one of the two known headers, or the build stops. Only the
	// signatureA header caps the file count: limit 1200 with maximum 1000 gives reducedBy 200 and
	// fileLimit 1000.
	byte[] header=new byte[5];
	fileLimit=limit;
	reducedBy=0;
	CompressedInt.encode(Constants.getMagic(), header);
	if(!CompressedInt.sameHeader(signatureB, header) &&
		!CompressedInt.sameHeader(signatureA, header))
	{
		Log.log(logTag(),"MasterVectorConfig is corrupted!",1);
		sortedUrlWriter.close();
		tempFile1.close();
		tempFile2.close();
		tempFile3.close();
		pathFile.close();
		throw new IOException("MasterVectorConfig is corrupted!");
	}
	if(CompressedInt.sameHeader(signatureA, header))
	{
		if(fileLimit > Constants.getMagic())
		{
			reducedBy=fileLimit-Constants.getMagic();
			fileLimit=Constants.getMagic();
			Log.log(	logTag(),"Selected files have been reduced from " +
							(reducedBy+Constants.getMagic()) + " to " + fileLimit +"!"
						,1);
		}
	}
}

/**
 * Build the master vector records for the collection of 
 * files - write directly to the temporary master vector 
 * files prior to calculating offsets and fusing the fragments.
 * parseMode is the mode the parser uses for the documents,
 * progressListener is used to generate the progress indicator and
 * progressState is the progress identifying code sent to it.
 */
public int buildVectors(
			RecordReader fileList, int parseMode, ProgressReporter progressListener,
			int progressState, PropertyFile fieldsFile,PathIndexer termCollector)
		throws SearchException, IOException
	{
		// An empty list returns before any temporary file is written.
		if(fileList.getRecordCount() == 0)
			return 0;

		pathRecordCount=0;
		documentParser = new DocumentReader(fieldsFile);
		// Version 4 is also the byte width of each document's path number and the first byte of
		// the .mv file.
		keyLength=4; // specific to this type
		fileList.reopen();
		int fileIndex = 0;
		int failCount = 0;
		skippedCount = 0;
		pageCounter=0;

		// The loop stops after fileLimit documents however many pages they have. E.g. fileLimit 2
		// and a first document of 3 kind-4 pages leave pageCounter 3 and skippedCount 2, so the
		// bound is 4 and one more document fits.
		while(pageCounter < fileLimit+skippedCount) {
			if(fileList.isExhausted())
                break;
			// report the percentage of working progress
			if(fileLimit - failCount != 0) {
				int percent=(pageCounter+1-skippedCount) * 100 / (fileLimit - failCount);
				progressListener.reportProgress(progressState, percent);
			}
			// get the next document description record 
			currentDocument = fileList.readRecord();
			int length = 0;

			try {
				Log.log("MV build ",currentDocument.toString(),2);

				// A record that is not a DocumentEntry throws here and counts as a failure like
				// any parse error.
				short documentType = documentParser.select((DocumentEntry)currentDocument);

				documentParser.setParserMode(parseMode);

				documentParser.parse(currentDocument);

				// write the parsed data to the record files
				writeEntry(documentParser.getRecord(), documentType);

				// Mode 2 is set only after the record is written, for term collection.
				documentParser.setParserMode(2);

				// add terms to the pathindexer
				currentDocument.rewind();
				// Sections are rewound first because writeEntry walked them with nextSection.
				termCollector.indexPath(currentDocument, documentParser);
				documentParser.close();
			}
			catch (Exception e)
			{
				// A failed document counts against the limit only if its entry was already
				// written; a fresh parser keeps no state from it.
				Log.log(logTag(),e,"");
				failCount++;
				documentParser.close();
				documentParser = new DocumentReader(fieldsFile);
			}
		}
		// Returns path records written, not documents.
		return pathRecordCount;
}

	private String logTag()
	{
		return "MasterVectorBuilder";
	}

/*
 * Close the path file.
 */
	public void closePathFile() throws IOException
	{
		if(pathFile != null)
			pathFile.close();
	}

/**
 * Read an unsorted version of urllist, an integer followed by a url,
 * sort them by the url, and write the sorted url-integer list to
 * sortedName and build a table with a tree builder under the base
 * name baseName + "valid".
 * Both files need to be used in context : the sorted list values are ordinals
 * in the table, they won't mean anything in any other ordering!
 * Errors are written to the log file.
 */
public boolean sortAndWriteUrls(String unsortedName,
								String sortedName,
								String baseName)
{
	String validBase=baseName+"valid";
	RandomAccessFile unsortedFile=null,sortedFile=null;
	boolean complete=true;
    try{
		unsortedFile=new RandomAccessFile(unsortedName,"rw");
	}
	catch(Exception except){
		Log.log(logTag(),except,"");
	}
	Vector names=new Vector(500,500);
	Vector numbers=new Vector(500,500);
	// Each record is read as readInt then readLine, so the name keeps its quotes and trailing
	// space and an output line looks like "a.htm"  7 7 with two spaces. Reading ends at the first
	// exception, normally end of file.
	try{
		while(true){
			Integer number=new Integer(unsortedFile.readInt());
			String  name=unsortedFile.readLine();
			numbers.addElement(number);
			names.addElement(name);
		}
	}
	catch(Exception e){
		try{
			unsortedFile.close();
		}
		catch(Exception ee){
			Log.log(logTag(),ee,"");
		}
	}
	int count=names.size();
	// Names are sorted as strings and the numbers move with them, so each number stays with its
	// name.
	if(count>0)
		quickSort(names,numbers,0,count-1);
	try{
		sortedFile=new RandomAccessFile(sortedName,"rw");
		for(int i=0;i<count;i++){
			sortedFile.writeBytes(names.elementAt(i)+" "+numbers.elementAt(i)+" "+numbers.elementAt(i)+"\n");
		}
		// Fixed last line after the sorted entries; the tree builder is still given count, the count
		// of real entries.
		sortedFile.writeBytes("\"zzzzz@___Fake___Token___@zzzzz\" 1 1\n");
	}
	catch(Exception ee){
		Log.log(logTag(),ee,"");
		complete=false;
	}
	try{
    	ConfigException noProgress = new ConfigException();

		FileBase fileBase = new FileBase(sortedName, true);
		WordTreeBuilder treeBuilder = new WordTreeBuilder(validBase, sortedName, fileBase, 
											1, count, noProgress);
		treeBuilder.build((short) 1);

	}
	catch(Exception exception)
	{
		Log.log(logTag(),exception,"");
		complete=false;
	}
	try {
		sortedFile.close();
	}
	catch (Exception e) {
		Log.log(logTag(),e,"");
	}
	// Returns false if writing the sorted list or building the table failed; failures are logged.
	return complete;
}

/*
 * Now fuse the master vector records spooled in the batch process.
 * Build the .mv and discard spooled files. 
 */
	public void finish(String indexBase) throws IOException
	{
		// Header: byte version, byte field count, int entry count, int start of tmp.mv2 data, int
		// start of tmp.mv3 data, 14 bytes in all, i.e. 2 + (1 + n) * 4. E.g. 3 entries give a
		// 24-byte tmp.mv1, so tmp.mv2 data starts at 38; with 500 bytes of records tmp.mv3 data
		// starts at 538.
		String fileName = indexBase+ ".mv" ;
		RandomAccessFile tempFile = new RandomAccessFile(fileName, "rw");
		tempFile.writeByte(keyLength);
		int fieldCount=2; // number of vector fields
		tempFile.writeByte(fieldCount);
		// pageCounter equals the number of 8-byte entries in tmp.mv1.
		tempFile.writeInt(pageCounter);
      	int off=2+(1+fieldCount)*4+(int)tempFile1.length();
      	tempFile.writeInt(off);
      	off+=(int)tempFile2.length();
      	tempFile.writeInt(off);
      	// Closed before being appended by name, and deleted only after the copy.
      	tempFile1.close();
      	tempFile2.close();
		tempFile3.close();

    	FileUtil.appendFile(tempFile, TEMP_FILE_1);
    	FileUtil.appendFile(tempFile, TEMP_FILE_2);
    	FileUtil.appendFile(tempFile, TEMP_FILE_3);

      	sortedUrlWriter.close();
     	tempFile.close();
      	pathFile.close();

	  	File temp=new File(TEMP_FILE_1);
	  	temp.delete();
	  	temp=new File(TEMP_FILE_2);
	  	temp.delete();
	  	temp=new File(TEMP_FILE_3);
     	temp.delete();
}


  /**
   * Quicksort the vector a from start to end, moving the elements of b along.
   */
  private static void quickSort(Vector a,Vector b, int start, int end)
  {
        // Elements compare by toString(). Ranges of three or more use median of three; shorter
        // ones need one compare-and-swap, and start == end compares an element with itself.
        if (start + 2 <= end)
    {
      //find pivot using median of three method
      int center = (start + end) / 2;
      if(a.elementAt(center).toString().compareTo(a.elementAt(start).toString()) < 0)
      {
        swap(a,b,start, center);
      }

      if(a.elementAt(end).toString().compareTo(a.elementAt(start).toString()) < 0)
      {
        swap(a,b,start, end);
      }
      if(a.elementAt(end).toString().compareTo(a.elementAt(center).toString()) < 0)
      {
        swap(a,b,center, end);
      }
      //put the pivot next to the end. Only have to sort from start + 1 to end - 2, since
      //start is not greater and end is not less than the pivot.
      swap(a,b,center, end - 1);
      Vector pivot = new Vector(1);
      pivot.addElement( a.elementAt(end - 1));
      int left = start;
      int right = end - 1;
      while(true)
      {
        //Increment left until it finds something not less than the pivot.
        while(a.elementAt(++left).toString().compareTo(pivot.elementAt(0).toString()) < 0);
        //Do the same for right, something not greater than the pivot
        while(pivot.elementAt(0).toString().compareTo(a.elementAt(--right).toString()) < 0);
        if (left < right)
          swap(a,b,left, right);
        else
            break;
      }
      // Puts the pivot between the two partitions, then sorts each side.
      swap(a,b,left, end - 1);
      quickSort(a,b,start, left - 1);
      quickSort(a,b,left + 1, end);
    }
    else
      swapIfOutOfOrder(a,b,start, end);
  }

  private static void swapIfOutOfOrder(Vector a,Vector b, int start, int end)
  {
    if(a.elementAt(start).toString().compareTo(a.elementAt(end).toString()) > 0)
      swap(a,b,start, end);
  }

  private static void swap(Vector a,Vector b, int start, int end)
  {
    // Every swap in a is repeated in b, keeping the pairs aligned.
    Vector temp = new Vector(1);
    temp.addElement( a.elementAt(start));
    a.setElementAt( a.elementAt(end), start);
    a.setElementAt( temp.elementAt(0), end);

    Vector temp1=new Vector(1);
    temp1.addElement(b.elementAt(start));
    b.setElementAt(b.elementAt(end),start);
    b.setElementAt(temp1.elementAt(0),end);
  }

	/**
	 * Stores the entry in the master vector.
	 *
	 */
private void writeEntry(
						FieldRecord documentRecord,
						short documentKind
	) throws IOException
{
	/* replace newline chars and trim whitespace from the
	* strings.
	*/
	String content = documentRecord.getContent().toString().replace(
			'\r', ' ').replace('\n', ' ').trim();
	String title = documentRecord.getTitle().toString().replace(
			'\r', ' ').replace('\n', ' ').trim();
	int currentOffset = -1;
    String fieldLengths;
    String fullFieldText;
    StringBuffer fullTextBuffer = new StringBuffer();
    StringBuffer fieldLengthBuffer = new StringBuffer();
    // Concatenate the user fields into a single string; their lengths
    // are written as zero-padded numbers of 4 chars each.
    for (int j = 0; j < AppSettings.getFieldCount(); j++) {
    	String fieldValue = documentRecord.getUserField(j);
    	// E.g. field lengths 7 and 123 give "00070123"; a length of 10000 or more adds no digits.
    	String lengthText = Integer.toString(fieldValue.length());
    	switch (lengthText.length()) {
        	case 1:
            	fieldLengthBuffer.insert(j*4, "000" + lengthText);
                break;
            case 2:
                fieldLengthBuffer.insert(j*4, "00" + lengthText);
                break;
			case 3:
            	fieldLengthBuffer.insert(j*4, "0" + lengthText);
                break;
            case 4:
            	fieldLengthBuffer.insert(j*4, lengthText);
            	break;
                default:
            		break;
        }
        fullTextBuffer.append(fieldValue);
    }
        
    fieldLengths = fieldLengthBuffer.toString();
    fullFieldText = fullTextBuffer.toString();

	int nPages = currentDocument.getSectionCount();
	// Zero-page documents write nothing and leave pageCounter unchanged, so they do not count
	// against the limit.
	if(nPages==0) return; // no pages
	NodePath currentNode = new NodePath();
	try{
		// Post-increment: from here on this document's number is pageCounter - 1, which the url
		// record stores.
		currentNode.setFromInt(pageCounter++,keyLength);
	}
	catch(ProcessingException pe){}

	currentNode.level=keyLength;
	currentDocument.rewind();
	Extent2 currentSection = null;

    if (nPages == 1) { // has only the top node
    	currentSection = currentDocument.nextSection();
		// The section receives the path file offset where its path record begins, before that
		// record is written.
		currentSection.setState((int)pathFile.getFilePointer());
		currentNode.writeTo(pathFile);
		pathRecordCount++;
		currentOffset = (int) tempFile2.getFilePointer();

		// Record: tags such as <3> each followed by a value, separated by NUL and ended by a
		// newline; the newlines replaced in the texts above keep a record on one line. writeBytes
		// keeps only the low 8 bits of each char.
		tempFile2.writeBytes("<3>" + currentDocument.toString() );
		tempFile2.writeBytes("\0<12>" + currentDocument.getRecordDefinition());
		tempFile2.writeBytes("\0<10>" + documentKind);
		tempFile2.writeBytes("\0<16>" + fieldLengths);
		tempFile2.writeBytes("\0<17>" + fullFieldText);
		
		// Kind 5 keeps the section's two values under separate tags; other kinds store their sum
		// under <11>.
		if(documentKind == 5)
		{
			tempFile2.writeBytes("\0<15>" + currentSection.offset);
			tempFile2.writeBytes("\0<11>" + currentSection.size);
		}
		else
		{
			tempFile2.writeBytes("\0<11>"+
				(currentSection.offset+currentSection.size));
		}
		tempFile2.writeBytes("\0<13>" + content);
		tempFile2.writeBytes("\0<14>" + title);
		tempFile2.writeBytes("\n");
		// The offset is relative to the start of tmp.mv2 data; flag 1 marks the start of a
		// document.
		tempFile1.writeInt(currentOffset);
		tempFile1.writeInt(1);
		sortedUrlWriter.writeInt(pageCounter -1);
  		sortedUrlWriter.writeBytes("\""  + currentDocument.toString() +"\" " + "\n");
		return;
}

// Kind-4 documents get one entry per page. Each page takes a new number, so one number too many is
// taken after the last page and given back here; skippedCount drops by one so the document counts
// once: 3 pages add 3 to pageCounter and 2 to skippedCount.
if (currentDocument.getRecordDefinition() == 4) {
	
		for (int i = 0; i < nPages; i++) {
			writePageEntry(i, "", currentNode, documentKind, content, title,  fieldLengths, fullFieldText);
		}
		// undo the count of the number after the last page
		pageCounter--;
		skippedCount--;
		return;
}
    	// Each page path is the document's node followed by the page index in the fewest bytes
    	// that hold the page count.
    	byte bytesNeeded = NodePath.bytesNeeded(currentDocument.getSectionCount());
    	
    	// Relative to the start of tmp.mv3 data; each page adds 8 bytes, so a document following a
    	// single 4-page one starts at 32.
    	int sectionsOffset = (int)tempFile3.getFilePointer();
    	
		for (int i = 0; i < nPages; i++) {
			NodePath tempNode = new NodePath();
			try{
				tempNode.setFromInt(i,bytesNeeded);
			}
			catch(ProcessingException pe){}

			NodePath newNode = new NodePath(currentNode);
			newNode.append(tempNode);
			currentSection = currentDocument.nextSection();
			currentSection.setState(
				(int) pathFile.getFilePointer());
			// write the path record and the section bounds to tmp.mv3
			newNode.writeTo(pathFile);
			pathRecordCount++;
			tempFile3.writeInt(currentSection.offset);
			tempFile3.writeInt(currentSection.size);
		}

    	// One record covers the whole document; <11> uses the last page's section values.
    	currentOffset = (int) tempFile2.getFilePointer();

		tempFile2.writeBytes("<8>" + sectionsOffset);
		tempFile2.writeBytes("\0<9>" + nPages);

		tempFile2.writeBytes("\0<3>" + currentDocument.toString() );
		tempFile2.writeBytes("\0<12>" + currentDocument.getRecordDefinition());
		tempFile2.writeBytes("\0<10>" + documentKind);
		tempFile2.writeBytes("\0<16>" + fieldLengths);
		tempFile2.writeBytes("\0<17>" + fullFieldText);
		tempFile2.writeBytes("\0<11>" + (currentSection.offset + currentSection.size));
		tempFile2.writeBytes("\0<13>" + content);
		tempFile2.writeBytes("\0<14>" + title);

		tempFile2.writeBytes("\n");
    
		tempFile1.writeInt(currentOffset);
		tempFile1.writeInt(1);
  		sortedUrlWriter.writeInt(pageCounter -1);
  		sortedUrlWriter.writeBytes("\""  + currentDocument.toString() +"\" " + "\n");
}

/**
 * Writes one page of a kind-4 document as its own entry, then moves currentNode to the next
 * number.
 */
private void writePageEntry(
	    int pageIndex, String pageNoString, NodePath currentNode,
	    short documentKind, String content, String title, String fieldLengths, String fullFieldText
) throws IOException
{
	Extent2 currentSection = currentDocument.nextSection();
	currentSection.setState((int) pathFile.getFilePointer());
	currentNode.writeTo(pathFile);
	pathRecordCount++;
	skippedCount++;

	if(documentKind == 6 &&
		currentDocument.getRecordDefinition() == 4) {
		// For document kind 6 the title gets a page label taken from the section's length value.
		pageNoString += "  >>> Page "+currentSection.offset;
	}

	int currentOffset = (int) tempFile2.getFilePointer();

	tempFile2.writeBytes("<3>" + currentDocument.toString());
	tempFile2.writeBytes("\0<12>" + currentDocument.getRecordDefinition());
	tempFile2.writeBytes("\0<10>" + documentKind);
	tempFile2.writeBytes("\0<16>" + fieldLengths);
	tempFile2.writeBytes("\0<17>" + fullFieldText);
	tempFile2.writeBytes("\0<11>" + currentSection.size);
	tempFile2.writeBytes("\0<15>" + currentSection.offset);
	tempFile2.writeBytes("\0<13>" + content);
	tempFile2.writeBytes("\0<14>" + title + pageNoString);
	tempFile2.writeBytes("\n");
    
	tempFile1.writeInt(currentOffset);

	// Only the first page is flagged as starting a document.
	if (pageIndex == 0){
		tempFile1.writeInt(1);
	}
	else{
		tempFile1.writeInt(0);
	}

	// append current file name as a string delimited by "'s
  	sortedUrlWriter.writeInt(pageCounter -1); 
  	sortedUrlWriter.writeBytes("\""  + currentDocument.toString()  +"\" " + "\n");

	try{
		// Numbers the next page; after the last page this number goes unused and writeEntry takes
		// it back. Until here pageCounter - 1 was this page's number, as written to the url
		// record.
		currentNode.setFromInt(pageCounter++,keyLength);	
	}
	catch(ProcessingException pe){}
 }
}
