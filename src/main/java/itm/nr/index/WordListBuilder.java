/*
 * Builds a sorted on-disk word list with postings from pairs of term and document number. addTerm
 * buffers the pairs in entries. When MAX_ENTRIES are stored, they are sorted, flushEntries writes
 * one record per term to tmpTermFile, and mergeWordLists merges that file into the current
 * WordL0.n list; every fifth merge starts a new WordL0.n file. buildWordList flushes the last
 * batch and merges the WordL0.n files pairwise, level by level, into WordList.dat. Each record is
 * the term bytes, a zero byte, the encoded frequency, the encoded posting length and the posting
 * bytes. The term and posting buffers are fields reused by every step, so calls must not overlap.
 */
package itm.nr.index;

import search.util.CharClass;
import search.util.DailyLogger;
import search.util.IntPairAction;
import search.util.Log;
import search.util.RangeStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WordListBuilder implements IndexConstants {

	/**
	 * Preallocated Term objects reused for every batch: addTerm only overwrites their fields and
	 * sortEntries swaps the references. Slot MAX_ENTRIES is never filled, because a batch is
	 * flushed as soon as entryCount reaches MAX_ENTRIES.
	 */
	private Term[] entries;  // the highest index of entries is MAX_ENTRIES

	private int entryCount;
	private String tmpTermFile;   // the terms of the current batch with their postings
	private String wordListFile;  // the current version of the word list (sorted)
	private String tmpMergeFile;  // helper file during the merging
	/**
	 * Number of the next mergeWordLists call, starting at 1; every fifth call moves wordListFile
	 * to a new WordL0.n file, and buildWordList works out from it how many such files exist.
	 */
	private int passCount;
	private String dirPath;
	private String overflowFile;
	private IntPairAction progress;

	/**
	 * Buffers of BUFFER_SIZE bytes. termPostings holds the first merge input's current postings
	 * and is also flushEntries' output buffer; otherPostings holds the second merge input's
	 * postings.
	 */
	private byte[] termPostings;
	private byte[] otherPostings;
	/**
	 * Buffers of TERM_BUFFER_SIZE bytes that receive a zero-terminated term, so every term must
	 * fit in that many bytes.
	 */
	private byte[] termBytes;
	private byte[] otherBytes;

	public WordListBuilder (String collDirPath, IntPairAction doProgress) {

		dirPath = collDirPath;
		entries = new Term[MAX_ENTRIES + 1];
		for (int i = 0; i <= MAX_ENTRIES; i++)
			entries[i] = new Term();
		entryCount = 0;
		passCount = 1;
		tmpTermFile = dirPath + "tmpWL.wrd";
		wordListFile = dirPath + "WordL0.0";
		tmpMergeFile = dirPath + "tmpML.wrd";
		overflowFile = dirPath + "nrovfl.$$$";
		
		progress = doProgress;
		termBytes = new byte[TERM_BUFFER_SIZE];
		otherBytes = new byte[TERM_BUFFER_SIZE];
		termPostings = new byte[BUFFER_SIZE];
		otherPostings = new byte[BUFFER_SIZE];
	}
	
	/**
	 * Adds one occurrence of term in document docNum. When the batch reaches MAX_ENTRIES, it is
	 * sorted, written to tmpTermFile and merged into the current word list, and the slots are
	 * reused from index 0. The order matters: flushEntries needs sorted entries, and
	 * mergeWordLists reads the file that flushEntries has just written.
	 */
	public void addTerm (String term, int docNum) throws IOException {
		entries[entryCount].text = term;
		entries[entryCount].position = docNum;
		entryCount++;
		// flush entries if array is full
		if (entryCount == MAX_ENTRIES) {
			sortEntries(0, entryCount - 1);
			flushEntries(entryCount);
			mergeWordLists();
			entryCount = 0;
		}
	}
	
	private String logTag () {
		
		return("TermList");
	}

	
	/**
	 * Counts the records in a word list file. It reads each zero-terminated term, then skips the
	 * encoded frequency, reads the encoded posting length and skips that many posting bytes. An
	 * empty file yields 0.
	 */
	public int countTerms (String wrdFilePath) throws IOException {
		
		int collFreq = 0;  // number of postings
		int bytesRead;  // index into otherBytes
		byte[] postingBuffer = new byte[5];
		
		int nextByte;
		int posListLength;
		RandomAccessFile inFile = new RandomAccessFile (wrdFilePath, "r");
		
		// read all terms
		while (true) {
			bytesRead = 0;
			// A byte of 0 ends the term at its terminator; -1 means end of file and ends the scan.
			while((nextByte = inFile.read()) > 0) {
				otherBytes[bytesRead++] = (byte)nextByte;
			}
			if (nextByte == -1) {  // reached end of file
				break;
			}
			collFreq++;
			// skip frequency
			RangeStream.readPosOrRange(inFile);
			// skip pos list
			posListLength = RangeStream.readPosOrRange(inFile);
			inFile.skipBytes(posListLength);
			
			if (inFile.read() == -1) {  // reached end of file
				break;
			}
			inFile.skipBytes(-1);
		}
		inFile.close();
		return(collFreq);
	}

	
	/**
	 * Finishes indexing and must follow the last addTerm. It flushes and merges the last, possibly
	 * partial, batch, then merges WordL0.n files into WordL1.n, those into WordL2.n and so on,
	 * deleting each pair of inputs. When a level yields a single file, it is renamed to
	 * WordList.dat; a failed rename throws IOException.
	 */
	public void buildWordList () throws IOException {

		String inFileI0, inFileI1, mergeFile;  // the paths to files that must be merged
		String subPath = "WordL";
		int nProcessed, nTotal; // for rendering progress bar
		
		sortEntries(0, entryCount - 1);
		flushEntries(entryCount);
		mergeWordLists();
		progress.perform(PHASE_SORT, 100);
		entryCount = 0;
		nProcessed = 0;
		// Each five mergeWordLists calls fill one WordL0.n file, and passCount is one past the
		// number of calls. Example: 7 calls leave passCount at 8, so 8 / 5 + 1 = 2 files, WordL0.0
		// and WordL0.1.
		int fileCount = passCount / 5 + 1;
		int passLevel = 0;
		int mergeLevel = passLevel + 1;
		int levelFile = 0;
		String lastFile = "";
		// nTotal only scales the percentage reported through progress.
		nTotal = mergePassCount(fileCount);  // estimate number of merge steps
		int pctProcessed = 0;
		while (true) {
			
			// Merges files n_i and n_i + 1 of passLevel into file levelFile of mergeLevel.
			// Example: four level-0 files give WordL1.0 from 0 and 1, and WordL1.1 from 2 and 3.
			for (int n_i = 0; n_i < fileCount; n_i += 2) {
				
				inFileI0 = dirPath + subPath + passLevel + "." 
								+ new Integer(n_i).toString();
				inFileI1 = dirPath + subPath + passLevel + "." 
								+ new Integer(n_i + 1).toString();
				mergeFile = dirPath + subPath + mergeLevel + "." + new Integer(levelFile).toString();
				pctProcessed = (int)((double)(nProcessed) / (double)(nTotal) * 100);
				progress.perform(PHASE_MERGE, pctProcessed);

				mergeFiles (inFileI1, inFileI0, mergeFile);
				nProcessed++;
				// delete first input file
				CharClass.deleteFile(logTag(), inFileI0);
				// delete second input file
				CharClass.deleteFile(logTag(), inFileI1);
				levelFile++;
				lastFile = mergeFile;
			}
			// A level that produced only one output file means the merge is complete.
			if (levelFile == 1) {
				progress.perform(PHASE_MERGE, 100);
				File lastWordList = new File (lastFile);
				if (!lastWordList.renameTo(new File(dirPath + "WordList.dat"))) {
					throw new IOException("Failed to rename " + lastFile + " to " + dirPath + "WordList.dat");
				}
				break;
			}
			// This level's outputs become the next level's inputs; passLevel takes the old
			// mergeLevel, and mergeLevel moves one level up.
			fileCount = levelFile;
			levelFile = 0;
			passLevel = mergeLevel++;
		}
		wordListFile = dirPath + "WordList.dat";
	}


	/**
	 * Merges two sorted word list files into resFile record by record, in the same way
	 * mergeWordLists does, combining equal terms into one record. It leaves both inputs in place;
	 * buildWordList deletes them afterwards.
	 */
	private void mergeFiles (String wordL2File, String wordL1File, String resFile) throws IOException {

		boolean wordL1IsFinished = false;
		boolean wordL2IsFinished = false;
		boolean wordL1HasOvf = false;
		boolean wordL2HasOvf = false;
		int oveFlowCount1 = 0;
		int oveFlowCount2 = 0;
		String nextTerm2 = "";
		String nextTerm1 = "";
		int frequ2 = 0;
		int frequ1 = 0;
		int freqSum;
		byte[] postingCount = new byte[5];
		byte[] smallerPostingListSize = new byte[5];
		int skipLength1 = 0, skipLength2 = 0;
		int wordL1SourceLength = 0;
		int wordL2SourceLength = 0;
		File word_L1File, word_L2File;
		int nextInt;
		RandomAccessFile tmpFile;
		RandomAccessFile file1 = null;
		RandomAccessFile file2 = null;
		
		DailyLogger posRdr1 = new DailyLogger();
		DailyLogger posRdr2 = new DailyLogger();
		DailyLogger posRdr3 = new DailyLogger();
		
		word_L1File = new File (wordListFile);
		
		if (word_L1File.exists()) {
			file1 = new RandomAccessFile (wordL1File, "r");
		}
		else {
			tmpFile = new RandomAccessFile (wordL1File, "rw");
			tmpFile.close();
			file1 = new RandomAccessFile (wordL1File, "r");
		}
		
		word_L2File = new File(tmpTermFile);
		
		if (word_L2File.exists()) {
			file2 = new RandomAccessFile(wordL2File, "r");
		}
		else {
			tmpFile = new RandomAccessFile(wordL2File, "rw");
			tmpFile.close();
			file2 = new RandomAccessFile(wordL2File, "r");
		}
		
		tmpFile = new RandomAccessFile(resFile, "rw");
		
		// initialize merge loop (read first terms from both files)
		int i = 0;  // term length in the first file
		int j = 0;  // term length in the second file

		// Primes the merge by reading the first input's first record into termBytes, frequ1,
		// skipLength1 and termPostings, or by marking that input finished if it is empty.
		while((nextInt = file1.read()) > 0) {
			termBytes[i++] = (byte)nextInt;
		}
		if (nextInt == -1) {  // no more content
			wordL1IsFinished = true;
		}
		else {
			nextTerm1 = new String(termBytes, 0, 0, i);
		    frequ1 = RangeStream.readPosOrRange(file1);
			// determine the skip length through the posting list
			skipLength1 = RangeStream.readPosOrRange(file1);
			// A posting list longer than BUFFER_SIZE is only partly read here; wordL1SourceLength
			// keeps the number of bytes still in the file, and those bytes are streamed out when
			// the record is written.
			if (skipLength1 > BUFFER_SIZE) {
				file1.read(termPostings, 0, BUFFER_SIZE);
				wordL1SourceLength = skipLength1 - BUFFER_SIZE;
				wordL1HasOvf = true;
			}
			else {
				file1.read(termPostings, 0, skipLength1);
			}
		}
		
		while ((nextInt = file2.read()) > 0) {
			otherBytes[j++] = (byte)nextInt;
		}
		if (nextInt == -1) {  // no more content
			wordL2IsFinished = true;
		}
		else {
			nextTerm2 = new String(otherBytes, 0, 0, j);
			frequ2 = RangeStream.readPosOrRange(file2);
			// determine the skip length through the posting list
			skipLength2 = RangeStream.readPosOrRange(file2);

			if (skipLength2 > BUFFER_SIZE) {
				file2.read(otherPostings, 0, BUFFER_SIZE);
				wordL2SourceLength = skipLength2 - BUFFER_SIZE;
				wordL2HasOvf = true;
			}
			else {
				file2.read(otherPostings, 0, skipLength2);
			}
		}
		
		// merge
		while(!wordL1IsFinished || !wordL2IsFinished) {
			// Copies every first-input record whose term sorts before the current second-input
			// term, or every remaining one once the second input is finished.
			while ((wordL2IsFinished || (nextTerm1.compareTo(nextTerm2) < 0)) 
							&& !wordL1IsFinished) {
				
				tmpFile.write(termBytes, 0, i);
				tmpFile.writeByte(0);
				tmpFile.write(postingCount, 0, RangeStream.readEncodedInt(frequ1, postingCount));
				tmpFile.write(smallerPostingListSize, 0, 
					RangeStream.readEncodedInt(skipLength1, smallerPostingListSize));
				if (wordL1HasOvf) {
					tmpFile.write(termPostings, 0, BUFFER_SIZE);
					while (wordL1SourceLength > BUFFER_SIZE) {
						file1.read(termPostings, 0, BUFFER_SIZE);
						tmpFile.write(termPostings, 0, BUFFER_SIZE);
						wordL1SourceLength -= BUFFER_SIZE;
					}
					file1.read(termPostings, 0, wordL1SourceLength);
					tmpFile.write(termPostings, 0, wordL1SourceLength);
				}
				else {
					tmpFile.write(termPostings, 0, skipLength1);
				}
				
				// get next term
				
				i = 0;
				while (((nextInt = file1.read()) > 0)) {
					termBytes[i++] = (byte)nextInt;
				}
				if (nextInt == -1) {  // no more content
					wordL1IsFinished = true;
				}
				else {
					nextTerm1 = new String(termBytes, 0, 0, i);
					frequ1 = RangeStream.readPosOrRange (file1);
					skipLength1 = RangeStream.readPosOrRange (file1);
					if (skipLength1 > BUFFER_SIZE) {
						file1.read(termPostings, 0, BUFFER_SIZE);
						wordL1SourceLength = skipLength1 - BUFFER_SIZE;
						wordL1HasOvf = true;
					}
					else {
						file1.read(termPostings, 0, skipLength1);
						wordL1HasOvf = false;
					}
				}
			}
			
			// Equal terms give one record: the frequency is the sum of both, and the posting list
			// is the first list followed by the second.
			if (nextTerm1.compareTo(nextTerm2) == 0 && !wordL1IsFinished 
							&& !wordL2IsFinished) {
				
				// sum the frequencies and the posting list lengths
				freqSum = frequ1 + frequ2;
				
				skipLength1 += skipLength2;
				tmpFile.write(termBytes, 0, i);
				tmpFile.writeByte(0);
				tmpFile.write(postingCount, 0, RangeStream.readEncodedInt (freqSum, postingCount));
				tmpFile.write(smallerPostingListSize, 0,
					RangeStream.readEncodedInt(skipLength1, smallerPostingListSize));
				if (wordL1HasOvf) {
					tmpFile.write(termPostings, 0, BUFFER_SIZE);
					while (wordL1SourceLength > BUFFER_SIZE) {
						file1.read(termPostings, 0, BUFFER_SIZE);
						tmpFile.write(termPostings, 0, BUFFER_SIZE);
						wordL1SourceLength -= BUFFER_SIZE;
					}
					file1.read(termPostings, 0, wordL1SourceLength);
					tmpFile.write(termPostings, 0, wordL1SourceLength);
				}
				else {
					// skipLength1 was increased by skipLength2 above, so the subtraction restores
					// the first list's own length.
					tmpFile.write(termPostings, 0, skipLength1  - skipLength2);
				}
				if (wordL2HasOvf) {
					tmpFile.write(otherPostings, 0, BUFFER_SIZE);
					while (wordL2SourceLength > BUFFER_SIZE) {
						file2.read(otherPostings, 0, BUFFER_SIZE);
						tmpFile.write(otherPostings, 0, BUFFER_SIZE);
						wordL2SourceLength -= BUFFER_SIZE;
					}
					file2.read(otherPostings, 0, wordL2SourceLength);
					tmpFile.write(otherPostings, 0, wordL2SourceLength);
				}
				else {
					tmpFile.write(otherPostings, 0, skipLength2);
				}

				// first file
				i = 0;
				while ((nextInt = file1.read()) > 0) {
					termBytes[i++] = (byte)nextInt;
				}
				if (nextInt == -1) {  // no more content
					wordL1IsFinished = true;
				}
				else {
					nextTerm1 = new String(termBytes, 0, 0, i);
					frequ1 = RangeStream.readPosOrRange (file1);
					skipLength1 = RangeStream.readPosOrRange (file1);
					if (skipLength1 > BUFFER_SIZE) {
						file1.read(termPostings, 0, BUFFER_SIZE);
						wordL1SourceLength = skipLength1 - BUFFER_SIZE;
						wordL1HasOvf = true;
					}
					else {
						file1.read(termPostings, 0, skipLength1);
						wordL1HasOvf = false;
					}
				}
				// second file
				j = 0;
				while ((nextInt = file2.read()) > 0) {
					otherBytes[j++] = (byte)nextInt;
				}
				if (nextInt == -1) {  // no more content
					wordL2IsFinished = true;
				}
				else {
					nextTerm2 = new String(otherBytes, 0, 0, j);
				    frequ2 = RangeStream.readPosOrRange (file2);
					skipLength2 = RangeStream.readPosOrRange (file2);
					if (skipLength2 > BUFFER_SIZE) {
						file2.read(otherPostings, 0, BUFFER_SIZE);
						wordL2SourceLength = skipLength2 - BUFFER_SIZE;
						wordL2HasOvf = true;
					}
					else {
						file2.read(otherPostings, 0, skipLength2);
						wordL2HasOvf = false;
					}
				}
			}
			
			// Copies second-input records whose term sorts after the current first-input term, or
			// all that remain once the first input is finished; the outer loop then compares
			// again.
			while ((wordL1IsFinished || (nextTerm1.compareTo(nextTerm2) > 0)) 
							&& !wordL2IsFinished) {
				
				tmpFile.write(otherBytes, 0, j);
				tmpFile.writeByte(0);
				tmpFile.write(smallerPostingListSize, 0, 
					RangeStream.readEncodedInt (frequ2, smallerPostingListSize));
				tmpFile.write(smallerPostingListSize, 0, 
					RangeStream.readEncodedInt(skipLength2, smallerPostingListSize));
				if (wordL2HasOvf) {
					tmpFile.write(otherPostings, 0, BUFFER_SIZE);
					while (wordL2SourceLength > BUFFER_SIZE) {
						file2.read(otherPostings, 0, BUFFER_SIZE);
						tmpFile.write(otherPostings, 0, BUFFER_SIZE);
						wordL2SourceLength -= BUFFER_SIZE;
					}
					file2.read(otherPostings, 0, wordL2SourceLength);
					tmpFile.write(otherPostings, 0, wordL2SourceLength);
				}
				else {
					tmpFile.write(otherPostings, 0, skipLength2);									
				}

				// get next term
				
				j = 0;
				while (((nextInt = file2.read()) > 0)) {
					otherBytes[j++] = (byte)nextInt;
				}
				if (nextInt == -1) {  // no more content
					wordL2IsFinished = true;
				}
				else {
					nextTerm2 = new String(otherBytes, 0, 0, j);
					frequ2 = RangeStream.readPosOrRange (file2); 
					skipLength2 = RangeStream.readPosOrRange (file2);
					if (skipLength2 > BUFFER_SIZE) {
						file2.read(otherPostings, 0, BUFFER_SIZE);
						wordL2SourceLength = skipLength2 - BUFFER_SIZE;
						wordL2HasOvf = true;
					}
					else {
						file2.read(otherPostings, 0, skipLength2);
						wordL2HasOvf = false;
					}
				}
			}
		}
		
		file1.close();
		file2.close();
		tmpFile.close();
	}

	
	/**
	 * Merges the sorted batch in tmpTermFile with the current word list into tmpMergeFile, then
	 * replaces the word list with the result. The word list is created empty when it does not
	 * exist, which happens on the first call and after each switch to a new WordL0.n file.
	 */
	private void mergeWordLists () throws IOException {
		
		boolean wordL1IsFinished = false;
		boolean wordL2IsFinished = false;
		boolean wordL1HasOvf = false;
		boolean wordL2HasOvf = false;
		int oveFlowCount1 = 0;
		int oveFlowCount2 = 0;
		String nextTerm2 = "";
		String nextTerm1 = "";
		int frequ2 = 0;
		int frequ1 = 0;
		int freqSum;
		byte[] postingCount = new byte[5];
		byte[] smallerPostingListSize = new byte[5];
		int skipLength1 = 0, skipLength2 = 0;
		int wordL1SourceLength = 0;
		int wordL2SourceLength = 0;
		File word_L1File;
		int nextInt;
		RandomAccessFile tmpFile;
		RandomAccessFile file1 = null;
		RandomAccessFile file2 = null;
		
		DailyLogger posRdr1 = new DailyLogger();
		DailyLogger posRdr2 = new DailyLogger();
		DailyLogger posRdr3 = new DailyLogger();
		
		word_L1File = new File (wordListFile);
		
		if (word_L1File.exists()) {
			file1 = new RandomAccessFile (wordListFile, "r");
		}
		else {
			tmpFile = new RandomAccessFile (wordListFile, "rw");
			tmpFile.close();
			file1 = new RandomAccessFile (wordListFile, "r");
		}
		
		file2 = new RandomAccessFile(tmpTermFile, "r");
		
		tmpFile = new RandomAccessFile(tmpMergeFile, "rw");
		
		// initialize merge loop (read first terms from both files)
		int i = 0;  // term length in the word list
		int j = 0;  // term length in the temporary term file

		// A term is read as the bytes up to the first zero byte.
		while((nextInt = file1.read()) > 0) {
			termBytes[i++] = (byte)nextInt;
		}
		if (nextInt == -1) {  // no more content
			wordL1IsFinished = true;
		}
		else {
			// The constructor with hibyte 0 maps each byte to the char of the same low value,
			// matching writeBytes in flushEntries, which writes only the low byte of each char.
			nextTerm1 = new String(termBytes, 0, 0, i);
		    frequ1 = RangeStream.readPosOrRange (file1);
			// determine the skip length through the posting list
			skipLength1 = RangeStream.readPosOrRange (file1);
			// Example with BUFFER_SIZE 50000 and a list of 120000 bytes: 50000 are read now and
			// wordL1SourceLength is 70000. When the record is written, the buffered 50000 are
			// copied, one more 50000 chunk is streamed, leaving 20000, and those 20000 are copied
			// last.
			if (skipLength1 > BUFFER_SIZE) {
				file1.read(termPostings, 0, BUFFER_SIZE);
				wordL1SourceLength = skipLength1 - BUFFER_SIZE;
				wordL1HasOvf = true;
			}
			else {
				file1.read(termPostings, 0, skipLength1);
			}
		}
		
		while ((nextInt = file2.read()) > 0) {
			otherBytes[j++] = (byte)nextInt;
		}
		if (nextInt == -1) {  // no more content
			wordL2IsFinished = true;
		}
		else {
			nextTerm2 = new String(otherBytes, 0, 0, j);
			frequ2 = RangeStream.readPosOrRange (file2);
			// determine the skip length through the posting list
			skipLength2 = RangeStream.readPosOrRange (file2);

			if (skipLength2 > BUFFER_SIZE) {
				file2.read(otherPostings, 0, BUFFER_SIZE);
				wordL2SourceLength = skipLength2 - BUFFER_SIZE;
				wordL2HasOvf = true;
			}
			else {
				file2.read(otherPostings, 0, skipLength2);
			}
		}
		
		// merge
		while(!wordL1IsFinished || !wordL2IsFinished) {			
			// While one input is finished its nextTerm still holds its last term, so the finished
			// flags are what decide which side is copied.
			while (((wordL2IsFinished) || (nextTerm1.compareTo(nextTerm2) < 0)) 
							&& !wordL1IsFinished) {
				
				tmpFile.write(termBytes, 0, i);
				tmpFile.writeByte(0);
				// RangeStream.readEncodedInt fills the 5-byte array with the encoded value and
				// returns the number of bytes used, which is how many get written.
				tmpFile.write(postingCount, 0, RangeStream.readEncodedInt(frequ1, postingCount));
				tmpFile.write(smallerPostingListSize, 0, 
					RangeStream.readEncodedInt(skipLength1, smallerPostingListSize));
				if (wordL1HasOvf) {
					tmpFile.write(termPostings, 0, BUFFER_SIZE);
					while (wordL1SourceLength > BUFFER_SIZE) {
						file1.read(termPostings, 0, BUFFER_SIZE);
						tmpFile.write(termPostings, 0, BUFFER_SIZE);
						wordL1SourceLength -= BUFFER_SIZE;
					}
					file1.read(termPostings, 0, wordL1SourceLength);
					tmpFile.write(termPostings, 0, wordL1SourceLength);
				}
				else {
					tmpFile.write(termPostings, 0, skipLength1);
				}
				
				// get next term
				
				i = 0;
				while (((nextInt = file1.read()) > 0)) {
					termBytes[i++] = (byte)nextInt;
				}
				if (nextInt == -1) {  // no more content
					wordL1IsFinished = true;
				}
				else {
					nextTerm1 = new String(termBytes, 0, 0, i);
					frequ1 = RangeStream.readPosOrRange (file1);
					skipLength1 = RangeStream.readPosOrRange (file1);
					if (skipLength1 > BUFFER_SIZE) {
						file1.read(termPostings, 0, BUFFER_SIZE);
						wordL1SourceLength = skipLength1 - BUFFER_SIZE;
						wordL1HasOvf = true;
					}
					else {
						file1.read(termPostings, 0, skipLength1);
						wordL1HasOvf = false;
					}
				}
			}
			
			// Both inputs are at the same term; both advance afterwards, so each term appears only
			// once in the output.
			if ((nextTerm1.compareTo(nextTerm2) == 0) && !(wordL1IsFinished) 
							&& !(wordL2IsFinished)) {
				
				// sum the frequencies and the posting list lengths
				freqSum = frequ1 + frequ2;
				
				// The header carries the combined length, so the total is computed before either
				// list is copied.
				skipLength1 += skipLength2;
				tmpFile.write(termBytes, 0, i);
				tmpFile.writeByte(0);
				tmpFile.write(postingCount, 0, RangeStream.readEncodedInt (freqSum, postingCount));
				tmpFile.write(smallerPostingListSize, 0,
					RangeStream.readEncodedInt(skipLength1, smallerPostingListSize));
				if (wordL1HasOvf) {
					tmpFile.write(termPostings, 0, BUFFER_SIZE);
					while (wordL1SourceLength > BUFFER_SIZE) {
						file1.read(termPostings, 0, BUFFER_SIZE);
						tmpFile.write(termPostings, 0, BUFFER_SIZE);
						wordL1SourceLength -= BUFFER_SIZE;
					}
					file1.read(termPostings, 0, wordL1SourceLength);
					tmpFile.write(termPostings, 0, wordL1SourceLength);
				}
				else {
					tmpFile.write(termPostings, 0, skipLength1  - skipLength2);
				}
				if (wordL2HasOvf) {
					tmpFile.write(otherPostings, 0, BUFFER_SIZE);
					while (wordL2SourceLength > BUFFER_SIZE) {
						file2.read(otherPostings, 0, BUFFER_SIZE);
						tmpFile.write(otherPostings, 0, BUFFER_SIZE);
						wordL2SourceLength -= BUFFER_SIZE;
					}
					file2.read(otherPostings, 0, wordL2SourceLength);
					tmpFile.write(otherPostings, 0, wordL2SourceLength);
				}
				else {
					tmpFile.write(otherPostings, 0, skipLength2);
				}

				i = 0;
				while ((nextInt = file1.read()) > 0) {
					termBytes[i++] = (byte)nextInt;
				}
				if (nextInt == -1) {  // no more content
					wordL1IsFinished = true;
				}
				else {
					nextTerm1 = new String(termBytes, 0, 0, i);
					frequ1 = RangeStream.readPosOrRange (file1);
					skipLength1 = RangeStream.readPosOrRange (file1);
					if (skipLength1 > BUFFER_SIZE) {
						file1.read(termPostings, 0, BUFFER_SIZE);
						wordL1SourceLength = skipLength1 - BUFFER_SIZE;
						wordL1HasOvf = true;
					}
					else {
						file1.read(termPostings, 0, skipLength1);
						wordL1HasOvf = false;
					}
				}
			
				j = 0;
				while ((nextInt = file2.read()) > 0) {
					otherBytes[j++] = (byte)nextInt;
				}
				if (nextInt == -1) {  // no more content
					wordL2IsFinished = true;
				}
				else {
					nextTerm2 = new String(otherBytes, 0, 0, j);
				    frequ2 = RangeStream.readPosOrRange (file2);
					skipLength2 = RangeStream.readPosOrRange (file2);
					if (skipLength2 > BUFFER_SIZE) {
						file2.read(otherPostings, 0, BUFFER_SIZE);
						wordL2SourceLength = skipLength2 - BUFFER_SIZE;
						wordL2HasOvf = true;
					}
					else {
						file2.read(otherPostings, 0, skipLength2);
						wordL2HasOvf = false;
					}
				}
			}
			
			// Batch records whose terms are not yet in the word list are copied as they are.
			while ((wordL1IsFinished || (nextTerm1.compareTo(nextTerm2) > 0)) 
							&& !wordL2IsFinished) {
				
				tmpFile.write(otherBytes, 0, j);
				tmpFile.writeByte(0);
				tmpFile.write(smallerPostingListSize, 0, 
					RangeStream.readEncodedInt (frequ2, smallerPostingListSize));
				tmpFile.write(smallerPostingListSize, 0, 
					RangeStream.readEncodedInt(skipLength2, smallerPostingListSize));
				if (wordL2HasOvf) {
					tmpFile.write(otherPostings, 0, BUFFER_SIZE);
					while (wordL2SourceLength > BUFFER_SIZE) {
						file2.read(otherPostings, 0, BUFFER_SIZE);
						tmpFile.write(otherPostings, 0, BUFFER_SIZE);
						wordL2SourceLength -= BUFFER_SIZE;
					}
					file2.read(otherPostings, 0, wordL2SourceLength);
					tmpFile.write(otherPostings, 0, wordL2SourceLength);
				}
				else {
					tmpFile.write(otherPostings, 0, skipLength2);									
				}

				// get next term
				
				j = 0;
				while (((nextInt = file2.read()) > 0)) {
					otherBytes[j++] = (byte)nextInt;
				}
				if (nextInt == -1) {  // no more content
					wordL2IsFinished = true;
				}
				else {
					nextTerm2 = new String(otherBytes, 0, 0, j);
					frequ2 = RangeStream.readPosOrRange (file2); 
					skipLength2 = RangeStream.readPosOrRange (file2);
					if (skipLength2 > BUFFER_SIZE) {
						file2.read(otherPostings, 0, BUFFER_SIZE);
						wordL2SourceLength = skipLength2 - BUFFER_SIZE;
						wordL2HasOvf = true;
					}
					else {
						file2.read(otherPostings, 0, skipLength2);
						wordL2HasOvf = false;
					}
				}
			}
		}
		
		file1.close();
		file2.close();
		tmpFile.close();
		// delete the temporary term file and the previous word list
		CharClass.deleteFile(logTag(), tmpTermFile);
		CharClass.deleteFile(logTag(), wordListFile);
		
		File mergeFile = new File(tmpMergeFile);
		File lastWordList = new File(wordListFile);
		if (!mergeFile.renameTo(lastWordList)) {
			throw new IOException("Failed to rename " + tmpMergeFile + " to " + wordListFile);
		}
		// Every fifth call starts a new list. After call 5, WordL0.1 is deleted if present and
		// becomes wordListFile, so call 6 begins from an empty list, while WordL0.0 keeps the
		// first five merged batches.
		if ((passCount % 5) == 0) {
			String dirPathPlus = dirPath + "WordL0.";
			String suffix = new Integer(passCount / 5).toString();
			String fileToDelete = dirPathPlus + suffix;
			CharClass.deleteFile(logTag(), fileToDelete);
			wordListFile = fileToDelete;
		}
		passCount++;
	}

	/**
	 * Counts the pairwise merges buildWordList makes for mergeCount files by halving, rounded up,
	 * until one file remains. Example: 5 gives 3 + 2 + 1 = 6 (5 to 3, 3 to 2, 2 to 1), and 1 gives
	 * 1, since one merge still produces the final file.
	 */
	private static int mergePassCount(int mergeCount) {
		int passCount = 0;
		do {
			passCount += (mergeCount + 1) / 2;
			mergeCount = (mergeCount + 1) / 2;
		} while (mergeCount > 1);
		return(passCount);
	}
	
	// write the sorted entries with their encoded postings to the temporary term file
	private void flushEntries (int entryCount) throws IOException {
		
		int documentNumber, lastDocNum;
		int frequency;
		byte[] dNum = new byte[5];
		int encPostLength;
		int docFreq;
		RandomAccessFile tmpFile;
		
		// Deleting the old file first makes the new batch file start empty; rw mode alone keeps
		// any existing bytes.
		CharClass.deleteFile(logTag(), tmpTermFile);
		try {
			tmpFile = new RandomAccessFile(tmpTermFile, "rw");
		}
		catch (IOException e) {
			Log.log(logTag(), e, "Failed to open new temporary term file");
			throw e;
		}
		catch (SecurityException e) {
			Log.log(logTag(), e, "Failed to open new temporary term file");
			throw e;
		}
		
		// i walks the sorted entries; entries[lastDocNum] is the first entry of the term being
		// collected, so lastDocNum is an index into entries.
		int j, i = 0, idx;
		lastDocNum = 0;
		frequency = 0;
		encPostLength = 0;
		int bufPtr = 0;
		documentNumber = 0;
		
		// Total encoded bytes of the current term's postings, including any moved to the overflow
		// file; it is written as the posting list length.
		int nPartialPostings = 0;  // for constructing posting lengths
		int encValueLength;  // for constructing posting lengths
		
		// Set when the current term's postings did not fit in termPostings and part went to the
		// overflow file; offset counts the bytes written there.
		boolean flushAtBufferFull = false;
		int offset = 0;
		RandomAccessFile overflow = null;
		try {
			overflow = new RandomAccessFile (overflowFile, "rw");
		}
		catch (IOException e) {
			Log.log(logTag(), e, "Failed to open overflow file");
			throw e;
		}
		catch (SecurityException e) {
			Log.log(logTag(), e, "Failed to open overflow file");
			throw e;
		}
		
		while (i < entryCount) {
			
			frequency = 0;
			// One iteration per document of the current term; this loop only stops when the term
			// changes or the entries run out.
			while ((i < entryCount) && (entries[lastDocNum].text.compareTo(entries[i].text) == 0)) {
				
				j = 0;
				idx = i;
				
				// collect positions for the same word and the same document
				while ((i < entryCount) && (entries[idx].position == entries[i].position) &&
					entries[idx].text.compareTo(entries[i].text) == 0){
					
					j++;
					i++;
				}
				
				frequency += j;  // frequency of this word
				
				// Fill buffer and dump it to overflow file when it is full.
				
				encPostLength = RangeStream.readEncodedInt(j, dNum);
				// Before each encoded value is copied, a buffer that cannot hold it is appended to
				// the overflow file and filling restarts at index 0.
				if ((bufPtr + encPostLength) > BUFFER_SIZE) {
					overflow.write(termPostings, 0, bufPtr);
					offset += bufPtr;
					bufPtr = 0;
					flushAtBufferFull = true;
				}
				
				// copy encoded count
				for (int k = 0; k < encPostLength; k++) {
					termPostings[bufPtr++] = (byte)dNum[k];
				}
				
				nPartialPostings += encPostLength;
				documentNumber = entries[idx].position;  // index of doc
				encValueLength = RangeStream.readEncodedInt(documentNumber, dNum);
				
				if ((bufPtr + encValueLength) > BUFFER_SIZE) {
					
					overflow.write(termPostings, 0, bufPtr);
					offset += bufPtr;
					bufPtr = 0;
					flushAtBufferFull = true;
				}
				
				// copy encoded document number
				for (int k = 0; k < encValueLength; k++) {
					
					termPostings[bufPtr++] = (byte)dNum[k];
				}
				
				nPartialPostings += encValueLength;
				// write word into temporary term file
				if (i < entryCount) {
					if (entries[lastDocNum].text.compareTo(entries[i].text) != 0) {
						// write word
						tmpFile.writeBytes(entries[lastDocNum].text);
						tmpFile.writeByte(0);
					}
					else {
						continue;  // collect the postings of the same word in further documents
					}
				}
				else {
					// write final word
					tmpFile.writeBytes(entries[lastDocNum].text);
					tmpFile.writeByte(0);
				}
				
				docFreq = RangeStream.readEncodedInt (frequency, dNum);
				tmpFile.write(dNum, 0, docFreq);
				docFreq = RangeStream.readEncodedInt (nPartialPostings, dNum);
				tmpFile.write(dNum, 0, docFreq);
				
				// When part of the postings went to the overflow file, the rest is appended there
				// too, and the whole list is copied into tmpFile in BUFFER_SIZE chunks, so the
				// postings stay in order.
				if (flushAtBufferFull == true) {
					// final push to overflow file
					overflow.write(termPostings, 0, bufPtr);
					offset += bufPtr;
					// refill postings array
					overflow.seek(0);
					int bytesRemaining = offset;
					while (bytesRemaining > BUFFER_SIZE) {
						overflow.read(termPostings, 0, BUFFER_SIZE);
						tmpFile.write(termPostings, 0, BUFFER_SIZE);
						bytesRemaining -= BUFFER_SIZE;
					}
					overflow.read(termPostings, 0, bytesRemaining);
					tmpFile.write(termPostings, 0, bytesRemaining);
					flushAtBufferFull = false;
					offset = 0;
				}
				else {					
					// write postings to temporary term file
					tmpFile.write(termPostings, 0, nPartialPostings);
				}

				// Resets the state for the next term; the overflow file is rewound, so later
				// writes overwrite its old bytes.
				overflow.seek(0);
				frequency = 0;
				nPartialPostings = 0;
				bufPtr = 0;
				lastDocNum = i; 

			}
		}
		
		try {
			// The overflow file is removed after the batch, and tmpFile is closed even if that
			// fails.
			overflow.close();
			CharClass.deleteFile(logTag(), overflowFile);
		}
		catch (IOException e) {
			Log.log(logTag(), e, "Failed to dispose of overflow file");
			throw e;
		}
		finally {
			tmpFile.close();
			Runtime.getRuntime().gc();
		}
	}
	
	
	// sort the array
	
	private void sortEntries(int i, int j) {

		// Quicksorts entries[i..j] in place by Term.compareTo, with the middle element as pivot; a
		// range with j <= i returns at once.
		int u = i;
		int v = j;

		if(j > i) {

			Term swapTemp;
			// divider holds the pivot object, so its value stays fixed even when swaps move that
			// object.
			Term divider = entries[(i+j)/2];
			while(u <= v) {

				// The u < j and v > i bounds keep both scans inside the range; entries equal to
				// the pivot stop the scans and are swapped.
				while((u < j) && (entries[u].compareTo(divider) < 0)) {

					u++;
				}

				while((v > i) && (entries[v].compareTo(divider) > 0)) {

					v--;
				}

				if(u <= v) {

					swapTemp = entries[u];
					entries[u] = entries[v];
					entries[v] = swapTemp;
					u++;
					v--;
				}
			}

			// After the loop, v < u, entries[i..v] are not greater than the pivot and
			// entries[u..j] are not smaller, so each side is sorted on its own.
			if(i < v) {

				// Recursively call this method and pass the indicies of the left side
				sortEntries(i, v);
			}

			if(u < j) {

				// Recursively call this method and pass the indicies of the right side
				sortEntries(u, j);
			}
		}
	}
}
