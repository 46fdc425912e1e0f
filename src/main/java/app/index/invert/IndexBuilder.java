/*
 * Builds, one term at a time, a tree of bitmap index nodes from the term's encoded posting block
 * and copies it into the index file. readNextTerm loads the term, its document frequency and the
 * start of its block into buffer. buildIndex decodes (frequency, path offset) pairs and reads each
 * path from pathFile. It keeps one open IndexNode per level in entries, and flushEntries folds
 * finished levels upward into per-level byte buffers. transferLevel(0) then copies those buffers
 * depth first into indexFile, which openIndexFile must have opened first, and resetBuffers must
 * empty the buffers before the next term.
 */
package app.index.invert;

import search.util.CompressedInt;
import search.util.FileUtil;
import search.util.Holder;
import search.util.Log;
import search.util.ProcessingException;
import search.util.NodePath;
import itm.nr.index.BitmapEntry;
import itm.nr.index.IndexFlags;
import itm.nr.index.IndexNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IndexBuilder implements IndexConstants, IndexFlags {
	private RandomAccessFile indexFile;
	private RandomAccessFile pathFile;
	private RandomAccessFile termFile;
	private DataInputStream inStreams[];
	private DataOutputStream outStreams[];
	private ByteArrayOutputStream outBuffers[];
	private String term;
	private int docFrequency;
	private int indexPointer;
	private IndexNode[] entries;
	/**
	 * Per level, true while nothing has cleared it since that level was last flushed; flushEntries
	 * reads it to choose the header of the entry it writes.
	 */
	private boolean[] entryDone;
	private boolean chunked;
	private int blockLength;
	/**
	 * Bytes of the current block not yet read from termFile; readNextTerm sets it and each refill
	 * in buildIndex lowers it.
	 */
	private int remaining;
	private byte[] buffer;
	private String outputDir;
	/**
	 * Levels index entries, entryDone and all three stream arrays, so path lengths must stay below
	 * 20.
	 */
	private final static int BUCKET_COUNT=20;

	public IndexBuilder(String pathFileName, String termFileName,
		String outputDir) throws IOException {
		this.outputDir=outputDir;
		outStreams=new DataOutputStream[BUCKET_COUNT];
		outBuffers=new ByteArrayOutputStream[BUCKET_COUNT];
		inStreams=new DataInputStream[BUCKET_COUNT];
		entries=new IndexNode[BUCKET_COUNT];
		entryDone=new boolean[BUCKET_COUNT];
		buffer=new byte[BUFFER_SIZE];
		docFrequency=0;
		blockLength=0;
		chunked=false;
		for (int i=0; i<BUCKET_COUNT; i++) {
			entries[i]=new IndexNode();
			outBuffers[i]=new ByteArrayOutputStream();
			outStreams[i]=new DataOutputStream(outBuffers[i]);
		}
		try {
			this.pathFile=new RandomAccessFile(pathFileName, "r");
		}
		catch (IOException e) {
			Log.log(getLogName(),
				"Error opening the path list file..."+e,
				1);
			throw e;
		}
		try {
			this.termFile=new RandomAccessFile(termFileName, "r");
		}
		catch (IOException e) {
			Log.log(getLogName(),
				"Error opening the terms' list file .."+e,
				1);
			// Closes the path file that did open, so a failed constructor leaves no handle behind.
			try {
				pathFile.close();
			}
			catch (IOException ignore) {}
			throw e;
		}
	}

	public void buildIndex() throws IOException {
		int high=0;
		byte maxLength=0;
		int index=0;
		int rangeLength=0;
		int offset=0;
		byte[] workBuffer=new byte[5];
		int entriesRead=0;
		Holder cursor=new Holder();
		NodePath path=new NodePath();
		NodePath lastPath=new NodePath();
		//Reset the buckets
		for (int i=0; i<BUCKET_COUNT; i++) {
			entries[i].clear();
			entryDone[i]=true;
		}
		// In chunked mode decoding stops 10 bytes before the 50000-byte buffer end, room for both
		// encoded ints of one pair in the five-byte workBuffer, so a pair is never read past the
		// filled bytes before the refill below.
		int endPosition=(chunked?49990:blockLength);
		while (true) {
			index=0;
			high=0;
			// Each pass decodes one (document frequency, path offset) pair; index counts bytes
			// consumed in this fill, entriesRead counts bytes consumed from the whole block.
			while (index<endPosition&&entriesRead<blockLength) {
				cursor.value=high;
				rangeLength=CompressedInt.copyEncodedInt(workBuffer,
					buffer, cursor);
				high=cursor.getValue();
				int docFreq=CompressedInt.decodeEncodedInt(workBuffer);
				index+=rangeLength;
				entriesRead+=rangeLength;
				cursor.value=high;
				rangeLength=CompressedInt.copyEncodedInt(workBuffer,
					buffer, cursor);
				high=cursor.getValue();
				offset=CompressedInt.decodeEncodedInt(workBuffer);
				index+=rangeLength;
				entriesRead+=rangeLength;
				try {
					pathFile.seek(offset);
					path.readFrom(pathFile);
				}
				catch (ProcessingException ex) {
					throw new IOException("Error reading a path record "+ex, ex);
				}
				if (path.length>maxLength) {
					maxLength=path.length;
				}
				// A repeat of the previous path only adds its frequency to the deepest level's
				// total and skips the flag and lastPath updates.
				if (path.matches(lastPath)) {
					entries[path.length].extra+=docFreq;
					continue;
				}
				else {
					int shortLength=(lastPath.length<=path.length)?
						lastPath.length:
						path.length;
					// Find the first level at which the two paths differ
					int i;
					// Example: lastPath 3.7.2 and path 3.9 give i=1, so flushEntries writes the
					// old levels 3 and 2 and folds them down into level 1.
					for (i=0; i<shortLength&&lastPath.components[i]==
						path.components[i]; i++) {
					}
					entries[i].add((short) path.components[i]);
					flushEntries(lastPath, i);
					for (int j=i; j<path.length; j++) {
						entries[j].add((short) path.components[j]);
					}
					entries[path.length].extra=docFreq;
				}
				int level=path.level;
				entries[level].setHeaderFlags(FLAG_NEG_128);
				entries[level].setFlags(FLAG_18);
				if (level>0) {
					// Cleared so that when the parent level is later written it does not get the
					// FLAG_NEG_64 header.
					entryDone[level-1]=false;
				}
				// Copied because readFrom reuses path on the next pair.
				lastPath=new NodePath(path);
			}
			if (entriesRead<blockLength) {
				// Moves the unread tail to the front and refills the freed bytes; with index 49992
				// the last 8 bytes move to 0..7 and new bytes land from 8.
				for (int i=0; i<(BUFFER_SIZE-index); i++) {
					buffer[i]=buffer[i+index];
				}
				if (remaining>index) {
					termFile.read(buffer, (BUFFER_SIZE-index), index);
					remaining-=index;
				}
				else {
					termFile.read(buffer, (BUFFER_SIZE-index), remaining);
					// Once the block's last bytes are loaded, decoding may run to the buffer end
					// and entriesRead alone ends the loop.
					endPosition=BUFFER_SIZE;
				}
				continue;
			}
			break;
		}
		// Folds every open level down into the root before the root itself is written to level 0's
		// buffer.
		flushEntries(lastPath, 0);
		if (entryDone[0]) {
			entries[0].setHeaderFlags(FLAG_NEG_64);
			entries[0].setFlags(FLAG_2);
		}
		try {
			entries[0].write(outStreams[0]);
		}
		catch (IOException ignore) {}
		entries[0].clear();
		entryDone[0]=true;
		// Turns what each level wrote into a stream that transferLevel reads in order.
		for (int i=0; i<BUCKET_COUNT; i++) {
			inStreams[i]=new DataInputStream(
				new ByteArrayInputStream(
				outBuffers[i].toByteArray()));
		}
	}

	/**
	 * Copies one entry of this level, then its children depth first, so each subtree follows its
	 * parent; when header bit 0x40 is set, the child entries are skipped instead so the next
	 * level's stream stays in step.
	 */
	public void transferLevel(int level) {
		BitmapEntry entry=new IndexNode();
		try {
			entry.read(inStreams[level]);
		}
		catch (IOException e) {}
		byte header=entry.header;
		short count=entry.getBitCount();
		try {
			entry.write(indexFile);
		}
		catch (IOException ex) {
			throw new IllegalStateException("Error writing the index file "+ex, ex);
		}
		if ((header&0x40)==0) {
			for (short i=0; i<count; i++) {
				transferLevel(level+1);
			}
		}
		else {
			skipEntries(inStreams[level+1], count);
		}
	}

	private String getLogName() {
		return "VectorBuilder";
	}

	public void closeIndexFile() {
		try {
			indexFile.close();
		}
		catch (IOException ignore) {}
	}

	/**
	 * buildIndex appends to these buffers, so without a reset the next term's streams would also
	 * replay this term's entries.
	 */
	public void resetBuffers() {
		for (int i=0; i<BUCKET_COUNT; i++) {
			outBuffers[i].reset();
		}
	}

	/**
	 * The nested finally blocks attempt every close even when an earlier one throws.
	 */
	public void closeAll() throws IOException {
		try {
			indexFile.close();
		}
		finally {
			try {
				pathFile.close();
			}
			finally {
				termFile.close();
			}
		}
	}

	public String getTerm() {
		return term;
	}

	public int getDocFrequency() {
		return docFrequency;
	}

	public int getIndexPointer() throws IOException {
		// The long file position is cast to int, so it holds only for index files below 2 GiB.
		return (int) indexFile.getFilePointer();
	}

	/**
	 * Reads a term ended by a zero byte, then its document frequency, its block length and the
	 * first buffer of the block; returns false when the file ends before that zero byte.
	 */
	public boolean readNextTerm() throws IOException {
		int readResult=0;
		int read=0;
		byte[] workBuffer=new byte[MAX_TERM_LENGTH];
		while ((readResult=termFile.read())>0) {
			workBuffer[read++]=(byte) (readResult&0xFF);
		}
		if (readResult==-1) {
			return false;
		}
		// This constructor with a zero high byte maps each byte to the char with the same low
		// eight bits.
		this.term=new String(workBuffer, 0, 0, read);
		docFrequency=CompressedInt.readEncodedInt(termFile);
		blockLength=CompressedInt.readEncodedInt(termFile);
		remaining=blockLength;
		// Larger blocks are loaded in chunks: the first BUFFER_SIZE bytes now, the rest through
		// the refills in buildIndex.
		if (blockLength>BUFFER_SIZE) {
			//This term and term frequency will occupy the full buffer
			termFile.read(buffer, 0, BUFFER_SIZE);
			remaining-=BUFFER_SIZE;
			chunked=true;
		}
		else {
			termFile.read(buffer, 0, blockLength);
			chunked=false;
		}
		return true;
	}

	/**
	 * Each skipped entry is taken as three bytes; counts of zero or less skip nothing and read
	 * errors are ignored.
	 */
	private void skipEntries(DataInput stream, int howMany) {
		try {
			if (howMany>0) {
				stream.skipBytes(3*howMany);
			}
		}
		catch (IOException ignore) {}
	}

	public void openIndexFile(String indexFileName) throws IOException {
		try {
			indexFile=new RandomAccessFile(indexFileName, "rw");
		}
		catch (IOException e) {
			Log.log(getLogName(),
				"Error creating or opening the index file "+e,
				1);
			throw e;
		}
	}

	/**
	 * Writes out the entries of the levels deeper than the boundary,
	 * folding each one into its parent entry.
	 *
	 * @param path NodePath
	 * @param boundary level at which to stop
	 */
	private void flushEntries(NodePath path, int boundary) {
		// Runs from the deepest level down to boundary+1; for path length 3 and boundary 1 it
		// writes level 3 into 2, then 2 into 1.
		int currentLevel=path.length;
		while (currentLevel>boundary) {
			IndexNode childEntry=entries[currentLevel--];
			IndexNode parentEntry=entries[currentLevel];
			// A child with no bits set gets the FLAG_NEG_96 header and clears its own mark;
			// otherwise the parent's mark is cleared.
			if (childEntry.getBitCount()==0) {
				childEntry.setHeaderFlags(FLAG_NEG_96);
				childEntry.setFlags(FLAG_2);
				entryDone[currentLevel+1]=false;
			}
			else {
				entryDone[currentLevel]=false;
			}
			if (entryDone[currentLevel+1]) {
				//If a child node is flushed, then no further entries
				//will be added to this child node.
				childEntry.setHeaderFlags(FLAG_NEG_64);
				childEntry.value=0;
				childEntry.setFlags(FLAG_2);
			}
			int size=0;
			try {
				size=childEntry.write(outStreams[currentLevel+1]);
			}
			catch (IOException e) {}
			// value sums the child's written size plus the child's own total, so a parent ends
			// with the byte size of everything below it; extra sums frequencies, and the parent's
			// bitmap slot for this component gets a small-byte form of the child's frequency.
			parentEntry.value+=size+childEntry.value;
			parentEntry.extra+=childEntry.extra;
			parentEntry.values[FileUtil.unsignedByte(path.components[
				currentLevel])]|=BitmapEntry.toSmallByte(childEntry.extra);
			childEntry.clear();
			entryDone[currentLevel+1]=true;
		}
	}
}
