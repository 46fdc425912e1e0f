package itm.nr.index2;

import search.util.NodePath;

import java.io.IOException;

public class IndexFile extends IndexFileBase {
	/* Main index data held in buffer */
	private byte                 data[];

	public IndexFile(String s)
			throws IOException {
		super(s);
		// Index 0 of data matches file offset dataOffset. dataLength keeps the number of bytes
		// actually read.
		data = new byte[(int) fileLength];
		indexFile.seek(dataOffset);
		dataLength = indexFile.read(data, 0, (int) (fileLength - dataOffset));
	}

	/**
	 * Match word
	 */
	public boolean matchWord(String word) throws IOException {
		int dataLength = this.dataLength;
	    int posIndex = 0, skip = 0, sOffset = 0;
		char match;
		boolean result = true, secondary = false;
		matchFlag = false;
		short quotesPos = 0, wordPos = 0;
		// Counts down once per character taken, including the terminating 0. It is therefore -1
		// once the whole word and its terminator have been used.
		int bytesRemaining = word.length();
		while (true) {
			// Past the end of the word, match becomes 0 and acts as the terminator.
			match = word.length() > wordPos?word.charAt(wordPos++):0;
			--bytesRemaining;
			if (match == 0) {
				if (!secondary && posIndex == 0)
					return false;
			} else
				matchFlag = false;
			if(skip != 0) {
				// While skip is non-zero, each following character must equal the next stored byte
				// in turn.
				if ((!secondary && (match != (((short)rootData[posIndex++]) & 0xff)))
					|| (secondary && (match != (((short)data[posIndex++]) & 0xff))))
						return false;
				if(--skip > -1)
					continue;
			}
			if (!secondary) {
				//Get next character
				cursor.position = posIndex;
				skip = scan(match, rootData, rootLength, cursor, pointerSize
						, false, 0);
					
				// return false for -1
				if(skip == -1){
					return false;
				}else {
					posIndex = cursor.getPosition();
				}
							
				// peek next byte for a control byte next control marker is not understood by NR 
				if(skip == 0 && 
						(((short) rootData[posIndex] & 0xFF) >> 6 == 2)) {
					int filepos = 0;
					// The pointer is pointerSize bytes, big-endian, right after the control byte.
					// Example: with pointerSize 3, bytes 01 02 03 give 0x010203.
					for (int i = 0; i < pointerSize; i++)
						filepos = (filepos << 8) + (((short) rootData[1 + i + posIndex]) & 0xFF);
					// Pointers are absolute file offsets. Subtracting dataOffset turns them into
					// indexes into data.
					posIndex = filepos - dataOffset;
					secondary = true;	
					int b5 = (((short) data[posIndex]) & 0xFF) >> 6;
					
					// Top two bits 11 mark a stored value ahead of the next control byte.
					if(b5 == 3) {
						cursor.position = ++posIndex;
						readValue(valueBuffer, data, cursor); // read index here
						posIndex = cursor.getPosition();
						// Static field, so each match overwrites the value seen by every instance.
						IndexFileBase.lastValue = NodePath.decodeValue(valueBuffer);
						b5= (((short) data[posIndex]) & 0xFF) >> 6;
					}

					if(match == 0 && b5 == 2) 
						return true;
					else if (b5 == 2) {
						// Start tracking quotes
						quotesPos  = (short) ((((short)data[posIndex]) & 0xFF) & 0x3F);
						sOffset = 1;
						if ((data[posIndex] & 0x3F) == 0)							
							posIndex++;
					}
				}
			} else {
				if(skip != 0) {
					//Compare against the skipped characters
						if(match != (char)(((short)data[posIndex++]) & 0xFF)) 
							return false;
						if(--skip > -1)
							continue;
				}
				//end of word after a quote marker: the result depends on the match flag
				if(match == 0 && sOffset != 0) { 
					if(quotesPos != 0 && matchFlag) result = false;

					return result;
				}
				cursor.position = posIndex;
				skip = scan(match,data,dataLength,cursor,0,false,1);
				posIndex = cursor.getPosition();
					
				// return false for -1
				if(skip == -1){
						return false;
				}
				// a zero skip means a control byte follows
				if(skip == 0) { 
					// peek next control
					int b5 = (((short) data[posIndex]) & 0xFF) >> 6;
					// this next control marker is not understood by NR 
					if(sOffset == 0 && b5 == 3) {
						cursor.position = ++posIndex;
						readValue(valueBuffer, data, cursor);
						posIndex = cursor.getPosition();
						IndexFileBase.lastValue = NodePath.decodeValue(valueBuffer);
						b5= (((short) data[posIndex]) & 0xFF) >> 6;
					}
					
					if(sOffset != 0) {
						if(bytesRemaining > 0) 
							return false;
						return true;
					}
					else if(b5 == 2) {
						// Start tracking quotes 
						quotesPos  = (short) ((((short)data[posIndex]) & 0xFF) & 0x3F);
						sOffset = 1;
						if ((data[posIndex] & 0x3F) == 0)
							posIndex++;
						
						// lookahead here for embedded quotes
						if(quotesPos == 0 && bytesRemaining == -1) 
							return true;
						else if(bytesRemaining != quotesPos)
							return false;
					}
				}
			}
			// end of word reached at a valid position
			if(match == 0 && posIndex != 0)
			   return true;	
		}
	}
}
