/*
 * Combines two sparse records slot by slot: each of 256 slots is present when its bit in the
 * 32-byte presenceBits array is set, and holds a byte in values at index 8*i+j. intersect,
 * difference, union and symmetricDifference overwrite this object from two operands and write
 * values only for slots present in the result. Each then calls recount() and merges the operands'
 * extFlags with BIT_08 and BIT_04 cleared. The static min/max helpers choose merged values, and
 * readCount reads a chain of records from a file to get a total.
 */
package app.index.invert;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CountedBitSet extends SparseRecord {
	public CountedBitSet() {
		super();
	}

	public CountedBitSet(CountedBitSet bitSet) {
		super(bitSet);
	}

	public CountedBitSet
	intersect(CountedBitSet set1, CountedBitSet set2) {
		// Only the upper four flag bits of either operand carry over; when BIT_20 is among them,
		// the smaller non-zero valueSum is kept and BIT_40 and BIT_10 are dropped from the bits
		// OR-ed in at the end.
		byte newFlags = (byte)((set1.headerFlags | set2.headerFlags)
				       & 0xf0);
		if ((newFlags & BIT_20) != 0) {
			valueSum
			    = minNonZeroInt(set1.valueSum, set2.valueSum);
			newFlags = (byte)(newFlags & ~BIT_40);
			newFlags = (byte)(newFlags & ~BIT_10);
		}

		for (int i = 0; i < 32; i++) {
			presenceBits[i]
			    = (byte)(set1.presenceBits[i]
				     & set2.presenceBits[i]);
			if (presenceBits[i] != 0) {
		    		for (int j = 0; j < 8; j++) {
					if (((presenceBits[i] >>> j) & 1) != 0) {
				    		// Both operands hold this slot, so the smaller non-zero value wins: 0
				    		// and 7 give 7, 3 and 7 give 3.
				    		values[8*i+j]
					                = minNonZero(set1.values[8*i+j],
						    	             set2.values[8*i+j]);
					}
		    		}
			}
		} 

    		recount();
		// OR-ing after recount() guarantees the merged upper bits are set in the result whatever
		// recount left in headerFlags.
		headerFlags |= newFlags;
		extFlags = (byte)(set1.getExtFlags() | set2.getExtFlags());
		// Every set operation ends this way, so the result never carries BIT_08 or BIT_04 even
		// when an operand did.
		extFlags &= ~(BIT_08 | BIT_04);
		return this;
    	}

	public CountedBitSet
	difference(CountedBitSet set1, CountedBitSet set2) {
		byte newFlags = (byte)(set1.headerFlags & ~set2.headerFlags);
		// This object's lower four header bits are kept and its upper four are replaced by set1's.
		headerFlags &= 0x0f;
		headerFlags |= (byte)(set1.headerFlags & 0xf0);
		if ((headerFlags & BIT_20) != 0) {
			valueSum = set1.valueSum;
		}
		for (int i = 0; i < 32; i++) {
	    		presenceBits[i]
			    = (byte)(set1.presenceBits[i]
				     & ~set2.presenceBits[i]);
			if (presenceBits[i] != 0) {
				for (int j = 0; j < 8; j++) {
					if (((presenceBits[i] >>> j) & 1) != 0) {
				    		values[8*i+j]
					                = set1.values[8*i+j];
					}
		    		}
			}
		}

    		recount();
		extFlags = (byte)(set1.getExtFlags() | set2.getExtFlags());
		extFlags &= ~(BIT_08 | BIT_04);
		return this;
    	}

	public CountedBitSet
	union(CountedBitSet set1, CountedBitSet set2) {
		byte newFlags = (byte)((set1.headerFlags | set2.headerFlags)
				       & 0xf0);
		if ((newFlags & BIT_20) != 0) {
			valueSum
			    = maxNonZeroInt(set1.valueSum, set2.valueSum);
			newFlags = (byte)(newFlags & ~BIT_40);
			newFlags = (byte)(newFlags & ~BIT_10);
		}

		for (int i = 0; i < 32; i++) {
			presenceBits[i]
			    = (byte)(set1.presenceBits[i]
				     | set2.presenceBits[i]);
			if (presenceBits[i] != 0) {
				for (int j = 0; j < 8; j++) {
		    			int n = 8 * i + j;
					if (((presenceBits[i] >>> j) & 1) != 0) {
				    		// A slot held by only one operand copies that operand's value; when
				    		// both hold it, maxNonZero decides, so 4 and 9 give 9 but 4 and 0 give
				    		// 0.
				    		if (((set2.presenceBits[i] >>> j) & 1) == 0) {
							values[n] = set1.values[n];
				    		} else if (((set1.presenceBits[i] >>> j) & 1) == 0) {
							values[n] = set2.values[n];
				    		} else {
				    			values[n] 
					    			= maxNonZero(set1.values[n], set2.values[n]);
				    		}
					}
		    		}
			}
		}

    		recount();
		headerFlags |= newFlags;
		extFlags = (byte)(set1.getExtFlags() | set2.getExtFlags());
		extFlags &= ~(BIT_08 | BIT_04);
		return this;
    	}

	public CountedBitSet
	symmetricDifference(CountedBitSet set1, CountedBitSet set2) {
		byte newFlags = (byte)(set1.headerFlags & ~set2.headerFlags);
		headerFlags &= 0x0f;
		headerFlags |= (byte)(set1.headerFlags & 0xf0);
		for (int i = 0; i < 32; i++) {
			presenceBits[i]
			    = (byte)(set1.presenceBits[i]
				     ^ set2.presenceBits[i]);
			if (presenceBits[i] != 0) {
		    		for (int j = 0; j < 8; j++) {
		    			if (((presenceBits[i] >>> j) & 1) != 0) {
				    		// Under XOR exactly one operand holds each present slot, so its value
				    		// is copied as is.
				    		if (((set1.presenceBits[i] >>> j) & 1) != 0) {
							values[8*i+j] = set1.values[8*i+j];
				    		} else {
				    			values[8*i+j] = set2.values[8*i+j];
				    		}
					}
		    		}
			}
		}

    		recount();
		extFlags = (byte)(set1.getExtFlags() | set2.getExtFlags());
		extFlags &= ~(BIT_08 | BIT_04);
		return this;
	}

	protected int getDepth() {
		return 0;
	}

	public short getSize() {
		return 0;
	}

	// Returns the larger value, or 0 if either value is 0
	static public byte maxNonZero(byte b1, byte b2) {
		byte highest = (b1 > b2) ? b1 : b2;
		if (b1 == 0)
			return b1;
		if (b2 == 0)
			return b2;
		return highest;
	}

	// Returns the larger value, or 0 if either value is 0
	static public int maxNonZeroInt(int i1, int i2) {
		int highest = (i1 > i2) ? i1 : i2;
		if (i1 == 0)
			return i1;
		if (i2 == 0)
			return i2;
		return highest;
	}

	/**
	 * Returns the smaller value, ignoring a zero unless both are zero: 0 and 5 give 5, 3 and 5
	 * give 3, 0 and 0 give 0.
	 */
	static public byte minNonZero(byte b1, byte b2) {
		byte lowest;
		lowest = (b1 < b2) ? b1 : b2;
		if (lowest == 0)
	    		lowest = (b1 != 0) ? b1 : b2;
	
		return lowest;
	}

	static public int minNonZeroInt(int i1, int i2) {
		int lowest;
		lowest = (i1 < i2) ? i1 : i2;
		if (lowest == 0)
	    		lowest = (i1 != 0) ? i1 : i2;
	
		return lowest;
	}

	protected void onChange() {
		;
	}

	/**
	 * Returns the slot of the ordinal-th present slot, counting from 1: with slots 3 and 7
	 * present, ordinal 2 gives 7. With too few present slots the loop runs out and MAX_SIZE (256)
	 * is returned.
	 */
	public short findOrdinal(short ordinal) {
		short index = 0;
		short i;
		for (i = 0 ; i < MAX_SIZE ; i++) {
			if (hasBit(i)) {
	    			index++;
			}
			if (index == ordinal) {
	    			return i;
			}
		}
		return i;
	}

	public void setLimit(short limit) {
		;
	}

	public void reset() {
		super.reset();
		valueSum = 0;
	}

	public int readCount(RandomAccessFile source) throws IOException {
		int sum = 0;
		SparseRecord v = new CountedBitSet();

		// Each readFrom overwrites the same record, so only the record whose extFlags has BIT_02
		// set supplies the count.
		do {
	    		v.readFrom((DataInput) source);
		} while ((v.extFlags & BIT_02) == 0);

		// Without BIT_20 the count is the sum of the present slots' values; with it, the stored
		// valueSum is used directly.
		if ((v.headerFlags & BIT_20) == 0) {
	    		for (int i = 0; i < 32; i++) {
				byte b = v.presenceBits[i];

				for (int j = 0; j < 8; j++) {
		    			if (((b >>> j) & 1) != 0) {
						int elem = v.values[8*i+j];

						sum += elem;
		    			}
				}
	    		}
		} else {
	    		sum = v.valueSum;
		}

		// With BIT_10 in the header word, getNumber() further bytes are skipped so the file
		// pointer moves past them.
		if ((v.getHeaderWord() & BIT_10) != 0) {
	    		source.skipBytes(v.getNumber());
		}

		return sum;
    	}
}
