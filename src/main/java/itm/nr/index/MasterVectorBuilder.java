/*
 * Turns a stream of entries into master vector data and, separately, a sorted word index. The
 * constructor opens an index file, three temporary files and a URL list, then checks an encoded
 * signature that may cap the file limit. build parses each entry and hands it to writeEntry or
 * writePage, which append keys to the index file, record pointers to the first temporary file,
 * text records to the second, section values to the third and id lines to the URL list.
 * writeMasterVector must run last: it writes a header from fileIndex and the temporary file
 * lengths, appends the three files and deletes them.
 */
package itm.nr.index;

import app.doc.DocumentParser;
import app.doc.ReaderFactory;
import search.util.CharClass;
import search.util.ConfigException;
import search.util.Extent;
import search.util.FieldRecord;
import search.util.IntPairAction;
import search.util.Log;
import search.util.NodePath;
import search.util.OldFileCleaner;
import search.util.SectionInfo;
import search.util.Setting;
import search.util.SocketClient;
import search.util.UserFields;
import itm.nr.index2.Lifecycle;
import itm.nr.index2.IndexWriter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class MasterVectorBuilder extends MasterVector{

	private RandomAccessFile indexFile;
	private DocumentParser entryWriter;
	private ReaderFactory currentEntry;
	/**
	 * fileLimit caps the entries build takes; reducedCount is how many the signature check cut;
	 * writtenCount counts records written to indexFile; fileIndex is the next free id; pageCount
	 * counts extra ids spent on paged entries, so fileIndex minus pageCount counts entries that
	 * got an id.
	 */
	private int fileLimit, reducedCount, writtenCount, pageCount, fileIndex;
	/**
	 * tmpVectorFile1 gets two ints per text record, tmpVectorFile2 one NUL-separated newline-ended
	 * text record each, tmpVectorFile3 two ints per section of multi-section entries,
	 * sortedUrlFile an id plus the quoted entry string per record.
	 */
	private RandomAccessFile tmpVectorFile1, tmpVectorFile2, tmpVectorFile3, sortedUrlFile;
	/**
	 * Relative names, so these files are made in the process working directory.
	 */
	private static final String TMP_FILE_1 = "tmp.mv1";
	private static final String TMP_FILE_2 = "tmp.mv2";
	private static final String TMP_FILE_3 = "tmp.mv3";

	/**
	 * A failed open closes every file opened before it and throws a new IOException; a failed
	 * signature check does the same for all five.
	 */
	public MasterVectorBuilder(String indexPath, String urlFilePath, int limit) throws IOException {
		entryCount = 0;
		try {
			indexFile = new RandomAccessFile(indexPath, "rw");
		} catch (IOException e) {
			throw new IOException("Unable to open path file for writing");
		}

		try {
			tmpVectorFile1 = new RandomAccessFile(TMP_FILE_1, "rw");
		} catch (IOException e) {
			indexFile.close();
			throw new IOException("Unable to open first temporary master vector file");
		}

		try {
			tmpVectorFile2 = new RandomAccessFile(TMP_FILE_2, "rw");
		} catch (IOException e) {
			tmpVectorFile1.close();
			indexFile.close();
			throw new IOException("Unable to open second temporary master vector file");
		}

		try {
			tmpVectorFile3 = new RandomAccessFile(TMP_FILE_3, "rw");
		} catch (IOException e) {
			tmpVectorFile1.close();
			tmpVectorFile2.close();
			indexFile.close();
			throw new IOException("Unable to open third temporary master vector file");
		}

		try {
			sortedUrlFile = new RandomAccessFile(urlFilePath, "rw");
		} catch (IOException e) {
			tmpVectorFile1.close();
			tmpVectorFile2.close();
			tmpVectorFile3.close();
			indexFile.close();
			throw new IOException("Unable to open file for sorted url list!");
		}

		byte[] magic = new byte[5];
		fileLimit = limit;
		reducedCount = 0;
		// The encoded magic must equal one of the two signatures; a signatureA match also caps
		// fileLimit, e.g. a limit of 120 with getMagic() at 100 gives reducedCount 20 and
		// fileLimit 100.
		NodePath.encode(Constants.getMagic(), magic);
		if ((!NodePath.bytesEqual(signatureB, magic)) && (!NodePath.bytesEqual(signatureA, magic))) {
			Log.log(getSourceName(), "MasterVectorConfig is corrupted!", 1);
			tmpVectorFile1.close();
			tmpVectorFile2.close();
			tmpVectorFile3.close();
			sortedUrlFile.close();
			indexFile.close();
			throw new IOException("MasterVectorConfig is corrupted!");
		} else if ((NodePath.bytesEqual(signatureA, magic)) && (fileLimit > Constants.getMagic())) {
			reducedCount = (fileLimit - Constants.getMagic());
			fileLimit = Constants.getMagic();
			Log.log(getSourceName(), "Selected files have been reduced from " + (reducedCount + Constants.getMagic()) + " to " + fileLimit + "!", 1);
		}
	}

	/**
	 * Returns the number of index records written, or 0 at once for an empty reader. An entry that
	 * throws is logged, counted in linkIndex and skipped, and the loop goes on.
	 */
	public int build(RecordReader entryReader, int parsingFlag, IntPairAction action, int actionCode, Setting setting, PathAnalyzer analyzer) throws OldFileCleaner, IOException {
		if (entryReader.getCount() == 0)
			return 0;

		writtenCount = 0;
		entryWriter = new DocumentParser(setting);
		keyLength = 4;

		entryReader.reset();
		int currentPass = 0, linkIndex = 0;
		pageCount = 0;
		fileIndex = 0;
		// Adding pageCount keeps extra page ids from counting against the limit; e.g. with limit
		// 2, a 3-page entry leaves fileIndex 3 and pageCount 2, so one more entry fits.
		while ((fileIndex < (fileLimit + pageCount)) && (!entryReader.isAtEnd())) {
			// Percent done, with the divisor lowered by failed entries and kept at least 1; e.g.
			// limit 10, no failures, fileIndex 3 gives (3 + 1) * 100 / 10 = 40.
			action.perform(actionCode, ((fileIndex + 1 - pageCount) * 100 / Math.max(1, fileLimit - linkIndex)));

			currentEntry = entryReader.readNext();
			byte preappend = 0;
			Object lastResult = null;

			try {
				Log.log("MV build ", currentEntry.toString(), 2);
				short documentType = entryWriter.parse(currentEntry);

				entryWriter.setFlags(parsingFlag);
				entryWriter.bind(currentEntry);
				FieldRecord record = entryWriter.getRecord();
				writeEntry(record, documentType);

				// writeEntry has stepped through the sections with nextSection, so the entry is
				// rewound before analysis.
				entryWriter.setFlags(2);
				currentEntry.rewind();
				analyzer.analyze(currentEntry, entryWriter);

				entryWriter.clear();
			} catch (Exception e) {
				Log.log(getSourceName(), e, "");
				// linkIndex lowers the progress divisor, and later entries get a fresh parser.
				linkIndex++;
				entryWriter.clear();
				entryWriter = new DocumentParser(setting);
			}
		}
		return writtenCount;
	}// build

	private String getSourceName() {
		return "MasterVectorBuilder";
	}

	public void closeIndexFile() throws IOException {
		if (indexFile != null)
			indexFile.close();
	}// closeIndexFile

	/**
	 * Reads (int id, line) pairs from mvPath, sorts them by word, writes them as text to
	 * mvPathValid and builds an index from that file under directoryName plus valid. Each stage
	 * catches and logs its own exceptions, so later stages still run, and true is returned on
	 * every path.
	 */
	public boolean validateIndex(String mvPath, String mvPathValid, String directoryName) {
		String mvName = directoryName + "valid";
		RandomAccessFile ra = null;

		RandomAccessFile re = null;
		try {
			re = new RandomAccessFile(mvPath, "rw");
		} catch (Exception e) {
			Log.log(getSourceName(), e, "");
		}

		// Parallel vectors: element i of documentIds belongs to element i of words.
		Vector documentIds = new Vector(500, 500);
		Vector words = new Vector(500, 500);

		try {
			int documentId;
			String word;

			// reads (id, word) pairs until the end of the file raises an exception
			while (true) {
				documentId = re.readInt();
				word = re.readLine();
				documentIds.addElement(new Integer(documentId));
				words.addElement(word);
			}
		} catch (Exception e) {
			try {
				re.close();
			} catch (Exception ee) {
				Log.log(getSourceName(), ee, "");
			}
		}
		int count = words.size();
		// quickSort on an empty range would read element 0, hence the guard.
		if (count > 0)
			quickSort(words, documentIds, 0, count - 1);
		try {
			ra = new RandomAccessFile(mvPathValid, "rw");
			for (int i = 0; i < count; i++)
				ra.writeBytes(String.valueOf(words.elementAt(i)) + " " + documentIds.elementAt(i) + " " + documentIds.elementAt(i) + "\n");
			ra.writeBytes("\"zzzzz@___Fake___Token___@zzzzz\" 1 1\n");
		} catch (Exception e) {
			Log.log(getSourceName(), e, "");
		}

		try {
			SocketClient bm = new SocketClient();
			Lifecycle is = new Lifecycle(mvPathValid, true);
			IndexWriter ias = new IndexWriter(mvName, mvPathValid, is, 1, count, bm);
			ias.build((short) 1);
		} catch (Exception e) {
			Log.log(getSourceName(), e, "");
		}

		try {
			ra.close();
		} catch (Exception e) {
			Log.log(getSourceName(), e, "");
		}
		return true;
	}// validateIndex

	public void writeMasterVector(String directoryName) throws IOException {
		String mvName = directoryName + ".mv";
		RandomAccessFile ra = new RandomAccessFile(mvName, "rw");

		ra.writeByte(keyLength);

		int version = 2;

		ra.writeByte(version);

		ra.writeInt(fileIndex);
		// With version 2 the header is 2 bytes plus 3 ints, 14 bytes, so this is where
		// tmpVectorFile2's data starts; e.g. an 80-byte first file gives 94.
		int offset = 2 + ((1 + version) * 4) + (int) tmpVectorFile1.length();
		// numbers + string1 + ...
		ra.writeInt(offset);

		// Start of tmpVectorFile3's data, e.g. 94 + 500 = 594.
		offset += (int) tmpVectorFile2.length();
		ra.writeInt(offset);

		// Handles are closed before the files are copied by name and deleted.
		tmpVectorFile1.close();
		tmpVectorFile2.close();
		tmpVectorFile3.close();
		CharClass.copyFileTo(ra, TMP_FILE_1);
		CharClass.copyFileTo(ra, TMP_FILE_2);
		CharClass.copyFileTo(ra, TMP_FILE_3);
		sortedUrlFile.close();
		ra.close();
		indexFile.close();
		new File(TMP_FILE_1).delete();
		new File(TMP_FILE_2).delete();
		new File(TMP_FILE_3).delete();
	}// writeMasterVector

	/**
	 * Sorts by the keys' string forms and applies every swap to documentIds too. After the three
	 * compares low <= middle <= high; the pivot sits at highIndex - 1, and the low and high
	 * elements stop the inner scans without bounds checks. Ranges of one or two elements go to
	 * swapIfGreater.
	 */
	private static void quickSort(Vector keys, Vector documentIds, int lowIndex, int highIndex) {
		int j;

		if ((lowIndex + 2) <= highIndex) {
			int middle = (lowIndex + highIndex) / 2;
			if ((keys.elementAt(middle).toString()).compareTo(keys.elementAt(lowIndex).toString()) < 0)
				swap(keys, documentIds, lowIndex, middle);

			if ((keys.elementAt(highIndex).toString()).compareTo((keys.elementAt(lowIndex)).toString()) < 0)
				swap(keys, documentIds, lowIndex, highIndex);

			if ((keys.elementAt(highIndex).toString()).compareTo(keys.elementAt(middle).toString()) < 0)
				swap(keys, documentIds, middle, highIndex);

			swap(keys, documentIds, middle, highIndex - 1);
			Vector key = new Vector(1);
			key.addElement(keys.elementAt(highIndex - 1));
			int i = lowIndex;
			j = highIndex - 1;
			while (true) {
				// Both scans stop on keys equal to the pivot, so runs of equal keys split between
				// the two sides.
				while (((keys.elementAt(++i)).toString()).compareTo((key.elementAt(0)).toString()) < 0)
					;
				while (((key.elementAt(0)).toString()).compareTo((keys.elementAt(--j)).toString()) < 0)
					;
				if (i < j)
					swap(keys, documentIds, i, j);
				else
					break;
			}
			// i lies between lowIndex + 1 and highIndex - 1, so neither recursive range is empty.
			swap(keys, documentIds, i, highIndex - 1);
			quickSort(keys, documentIds, lowIndex, i - 1);
			quickSort(keys, documentIds, i + 1, highIndex);
		} else
			MasterVectorBuilder.swapIfGreater(keys, documentIds, lowIndex, highIndex);
	}// quickSort

	private static void swapIfGreater(Vector keys, Vector documentIds, int i, int j) {
		if ((keys.elementAt(i).toString()).compareTo(keys.elementAt(j).toString()) > 0)
			swap(keys, documentIds, i, j);
	}// swapIfGreater

	/**
	 * Each key stays paired with its id.
	 */
	private static void swap(Vector keys, Vector documentIds, int i, int j) {
		Vector temp2 = new Vector(1);
		Vector temp = new Vector(1);

		temp2.addElement(keys.elementAt(i));
		keys.setElementAt(keys.elementAt(j), i);
		keys.setElementAt(temp2.elementAt(0), j);

		temp.addElement(documentIds.elementAt(i));
		documentIds.setElementAt(documentIds.elementAt(j), i);
		documentIds.setElementAt(temp.elementAt(0), j);
	}// swap

	/**
	 * Gives the entry the id fileIndex and advances it. One section makes one index record and one
	 * text record; type 4 makes one id and record pair per section through writePage; otherwise
	 * the entry keeps one id and text record while each section gets its own index key. An entry
	 * without sections writes nothing and uses no id.
	 */
	private void writeEntry(FieldRecord record, short dataType) throws IOException {
		String title, lengthList;
		StringBuffer lengthBuffer;
		String content;

		content = record.getContent().toString();
		// Each text record must fit on one newline-ended line.
		content = content.replace('\r', ' ');
		content = content.replace('\n', ' ');
		content = content.trim();

		title = record.getTitle().toString();
		title = title.replace('\r', ' ');
		title = title.replace('\n', ' ');
		title = title.trim();

		int endPosition, length;
		endPosition = -1;

		StringBuffer descText = new StringBuffer();
		lengthBuffer = new StringBuffer();
		// Field texts are joined with no separator; the four-digit lengths split them again, e.g.
		// fields ab and empty give 00020000 and ab.
		for (int i = 0; i < UserFields.getFieldCount(); i++) {
			String fieldItemX = record.getUserField(i);
			// four digits hold at most 9999
			if (fieldItemX.length() > 9999)
				fieldItemX = fieldItemX.substring(0, 9999);
			length = fieldItemX.length();
			String lengthString = Integer.toString(length);

			// each field length is stored as four zero-padded digits
			switch (lengthString.length()) {
				case 1:
					// Inserting at i*4 appends, as the buffer already holds i four-digit entries.
					lengthBuffer.insert(i * 4, "000" + lengthString);
					break;
				case 2:
					lengthBuffer.insert(i * 4, "00" + lengthString);
					break;
				case 3:
					lengthBuffer.insert(i * 4, "0" + lengthString);
					break;
				case 4:
					lengthBuffer.insert(i * 4, lengthString);
					break;
			}
			descText.append(fieldItemX);
		}

		lengthList = lengthBuffer.toString();
		String regularDocText = descText.toString();

		int sectionTotal = currentEntry.getSectionCount();
		if (sectionTotal == 0)
			return;

		SectionInfo recordEntry;
		recordEntry = new SectionInfo();
		try {
			recordEntry.setFromInt(fileIndex++, keyLength);
		} catch (ConfigException e) {
		}
		recordEntry.documentLevel = keyLength;
		currentEntry.rewind();
		Extent lastSection = null;
		Extent section = null;

		if (sectionTotal == 1) {
			section = currentEntry.nextSection();
			long filePosition = indexFile.getFilePointer();
			// The section gets the indexFile offset where its record is about to go.
			section.setState((int) filePosition);
			recordEntry.write(indexFile);

			writtenCount = writtenCount + 1;

			endPosition = (int) tmpVectorFile2.getFilePointer();
			tmpVectorFile2.writeBytes("<3>" + currentEntry.toString());
			tmpVectorFile2.writeBytes("\0" + "<12>" + currentEntry.getType());
			tmpVectorFile2.writeBytes("\0" + "<10>" + dataType);
			tmpVectorFile2.writeBytes("\0" + "<16>" + lengthList);
			tmpVectorFile2.writeBytes("\0" + "<17>" + regularDocText);
			// Type 5 keeps both section values; other types store only their sum, e.g. 100 and 20
			// give 120.
			if (dataType == 5) {
				tmpVectorFile2.writeBytes("\0" + "<15>" + section.defaultHigh);
				tmpVectorFile2.writeBytes("\0" + "<11>" + section.ifMid);
			} else {
				int offset = section.defaultHigh + section.ifMid;
				tmpVectorFile2.writeBytes("\0" + "<11>" + offset);
			}
			tmpVectorFile2.writeBytes("\0" + "<13>" + content);
			tmpVectorFile2.writeBytes("\0" + "<14>" + title);
			tmpVectorFile2.writeBytes("\n");
			// The text record's start offset, then 1; writePage writes 0 for pages after the
			// first.
			tmpVectorFile1.writeInt(endPosition);
			tmpVectorFile1.writeInt(1);
			// fileIndex was already advanced, so fileIndex - 1 is this entry's id.
			sortedUrlFile.writeInt(fileIndex - 1);
			sortedUrlFile.writeBytes("\"" + currentEntry.toString() + "\" " + "\n");
			return;
		}

		if (currentEntry.getType() == 4) {
			String page;
			page = "";
			for (int k = 0; k < sectionTotal; k++) {
				writePage(k, page, recordEntry, dataType, content, title, lengthList, regularDocText);
			}
			// Undoes the one step writePage overran: 3 pages from id 5 use ids 5 to 7, fileIndex
			// ends at 8 and pageCount grows by 2.
			fileIndex--;
			pageCount--;
			return;
		}

		int rrBegPos;
		rrBegPos = (int) tmpVectorFile3.getFilePointer();
		byte nlength2 = SectionInfo.byteLength(currentEntry.getSectionCount());
		SectionInfo recordEntry2;
		int k;
		for (k = 0; k < sectionTotal; k++) {
			recordEntry2 = new SectionInfo();
			try {
				recordEntry2.setFromInt(k, nlength2);
			} catch (ConfigException e) {
			}
			// Each section key is the entry's id key plus the section number k, so all sections
			// share one entry id.
			SectionInfo recordEntry3 = new SectionInfo(recordEntry);
			recordEntry3.append4(recordEntry2);

			section = currentEntry.nextSection();
			int filePositionTidSet = (int) indexFile.getFilePointer();
			section.setState(filePositionTidSet);
			recordEntry3.write(indexFile);
			writtenCount = writtenCount + 1;

			lastSection = section;
			// The text record's <8> and <9> fields give where these pairs start and how many there
			// are.
			tmpVectorFile3.writeInt(section.defaultHigh);
			tmpVectorFile3.writeInt(section.ifMid);
		}

		endPosition = (int) tmpVectorFile2.getFilePointer();
		tmpVectorFile2.writeBytes("<8>" + rrBegPos);

		tmpVectorFile2.writeBytes("\0" + "<9>" + k);
		tmpVectorFile2.writeBytes("\0" + "<3>" + currentEntry.toString());
		tmpVectorFile2.writeBytes("\0" + "<12>" + currentEntry.getType());
		tmpVectorFile2.writeBytes("\0" + "<10>" + dataType);
		tmpVectorFile2.writeBytes("\0" + "<16>" + lengthList);
		tmpVectorFile2.writeBytes("\0" + "<17>" + regularDocText);
		int offset = lastSection.defaultHigh + lastSection.ifMid;
		tmpVectorFile2.writeBytes("\0" + "<11>" + offset);

		tmpVectorFile2.writeBytes("\0" + "<13>" + content);
		tmpVectorFile2.writeBytes("\0" + "<14>" + title);
		tmpVectorFile2.writeBytes("\n");
		tmpVectorFile1.writeInt(endPosition);
		tmpVectorFile1.writeInt(1);
		sortedUrlFile.writeInt(fileIndex - 1);
		sortedUrlFile.writeBytes("\"" + currentEntry.toString() + "\" " + "\n");
	}// writeEntry

	/**
	 * Writes page count of a type 4 entry under recordEntry's current id, flagging its
	 * tmpVectorFile1 pair 1 only for page 0, then sets recordEntry to the next id for the
	 * following page.
	 */
	private void writePage(int count, String page, SectionInfo recordEntry, short dataType, String content, String title, String lengthList, String regularDocText) throws IOException {
		Extent info;

		info = currentEntry.nextSection();
		int filePositionChunk = (int) indexFile.getFilePointer();
		info.setState(filePositionChunk);

		recordEntry.write(indexFile);

		writtenCount = writtenCount + 1;
		pageCount = pageCount + 1;

		if ((dataType == 6) && (currentEntry.getType() == 4)) {
			// The page marker goes into this page's title only; e.g. Report with page value 3
			// gives Report  >>> Page 3.
			page = page + "  >>> " + "Page " + info.defaultHigh;
		}

		int rpos = (int) tmpVectorFile2.getFilePointer();
		tmpVectorFile2.writeBytes("<3>" + currentEntry.toString());
		tmpVectorFile2.writeBytes("\0" + "<12>" + currentEntry.getType());
		tmpVectorFile2.writeBytes("\0" + "<10>" + dataType);
		tmpVectorFile2.writeBytes("\0" + "<16>" + lengthList);
		tmpVectorFile2.writeBytes("\0" + "<17>" + regularDocText);
		tmpVectorFile2.writeBytes("\0" + "<11>" + info.ifMid);
		tmpVectorFile2.writeBytes("\0" + "<15>" + info.defaultHigh);
		tmpVectorFile2.writeBytes("\0" + "<13>" + content);
		tmpVectorFile2.writeBytes("\0" + "<14>" + title + page);
		tmpVectorFile2.writeBytes("\n");
		tmpVectorFile1.writeInt(rpos);
		if (count == 0)
			tmpVectorFile1.writeInt(1);
		else
			tmpVectorFile1.writeInt(0);
		sortedUrlFile.writeInt(fileIndex - 1);
		sortedUrlFile.writeBytes("\"" + currentEntry.toString() + "\" " + "\n");

		try {
			recordEntry.setFromInt(fileIndex++, keyLength);

		} catch (ConfigException e) {
		}
	}// writePage
}
