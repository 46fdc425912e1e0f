/*
 * Holds a 256-bit presence set, optional per-bit byte values and a number, and reads and writes
 * them in a compact layout. The set is kept at three levels: the low four header bits mark
 * non-empty 64-bit groups, each groupBits byte marks the non-empty presence bytes in its group,
 * and presenceBits hold the bits themselves. hasBit and nextBit check all three levels, so any
 * change to presenceBits must be followed by recount to keep them in step. readFrom resets and
 * then fills the record, while writeTo emits only the non-empty group and presence bytes that
 * readFrom expects to find.
 */
package app.index.invert;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import search.util.ConnectionListener;

public class SparseRecord implements Flags {
	/**
	 * bitMasks[n] equals 1 << n as a byte; index 7 gives 0x80, which is negative as a byte.
	 */
	private static byte[] bitMasks = { (byte) 1, (byte) 2, (byte) 4, (byte) 8,
			(byte) 16, (byte) 32, (byte) 64, (byte) 128 };
	private static byte [] scratch = new byte[5];
	private static final byte [] zeros = new byte[256];
	public byte headerFlags;
	public byte extFlags;
	public long number;
	private short bitCount;
	private  int dataCount;
	public byte [] groupBits;
	public byte [] presenceBits;
	public int valueSum;
	public byte [] values;
	
	/**
	 * Staging the output here lets writeTo know and return the record size before writing it.
	 */
	private  ByteArrayOutputStream buffer = new ByteArrayOutputStream(301);
	
	public SparseRecord ()
	{
		groupBits = new byte[4];
		presenceBits = new byte[32];
		values = new byte[256];
	}
	
	public SparseRecord (SparseRecord src)
	{
		bitCount = src.bitCount;
		extFlags = src.extFlags;
		headerFlags = src.headerFlags;
		number = src.number;
		dataCount = src.dataCount;
		valueSum = src.valueSum;		
		groupBits = new byte[4];
		presenceBits = new byte[32];
		values = new byte[256];
		
		System.arraycopy(src.groupBits, 0, groupBits, 0, 4);
		System.arraycopy(src.presenceBits, 0, presenceBits, 0, 32);
		System.arraycopy(src.values, 0, values, 0, 256);
	}
	
	public  void reset ()
	{
		groupBits[0] = groupBits[1] = groupBits[2] = groupBits[3] = 0;
		System.arraycopy(zeros, 0, presenceBits, 0, 32);
		System.arraycopy(zeros, 0, values, 0, 256);
		extFlags = 0;
		bitCount = 0;
		headerFlags = 0;
		number = 0;
		valueSum = 0;
		dataCount = 0;
	}
	
	public byte getExtFlags ()
	{
		return extFlags;
	}
	
	public int getHeaderWord ()
	{
		// Keeps the upper flag nibble and puts extFlags above it; for example, headerFlags 0x93
		// with extFlags 0x02 gives 0x90 + 0x200 = 0x290.
		return (headerFlags & 0xf0) + (extFlags << 8);
	}
	
	public short getBitCount ()
	{
		return bitCount;
	}
	
	public short countRange (short start, short end)
	{
		short count = 0;
		// Both ends are inclusive, so countRange(0, 255) covers the whole set.
		for (short bit = start; bit <= end; bit++) if (hasBit(bit)) count++;
		return count;
	}
	
	public int getNumber ()
	{
		return (int) number;
	}
	
	public int getDataCount (){
		return dataCount;
	} 
	
	public void incrementBitCount() {
		bitCount++;
	}
	
	public void incrementDataCount ()
	{
		dataCount++;
	}
	public void readFrom (DataInput dataIn) throws IOException
	{
		// Clearing first matters, because group and presence bytes absent from the stream must
		// read as zero.
		reset();
		byte bits = dataIn.readByte();
		headerFlags = bits;
		
		// The top header bit signals that an extFlags byte follows.
		if ((headerFlags & ~0x7f) != 0) {
			extFlags = dataIn.readByte();
		}
		if ((headerFlags & 0x10) != 0) {			
			number = ConnectionListener.readEncodedInt(dataIn);
		} else {
			number = 0;
		}
		
		// Ext flag 0x8 marks a full record whose bitmap bytes were not written.
		if ((extFlags & 0x8) == 0) {
			// The low four header bits say which groups have a groupBits byte in the stream, group
			// 0 first.
			for (int i = 0; i < 4; i++, bits >>>= 1) {
				if ((bits & 0x1) != 0) {
					groupBits[i] = dataIn.readByte();
					dataCount++;
				}
			}
			
			for (int i = 0, bitIdx = 0; i < 4; i++) {
				bits = groupBits[i];
				// Don't waste time with empty groups
				if (bits != 0) {
					for (int j = 0; j < 8; j++, bitIdx++, bits >>>= 1) {
						if ((bits & 0x1) != 0) {
							presenceBits[bitIdx] = dataIn.readByte();
							dataCount++;
							// Increment bit count 
							byte b = presenceBits[bitIdx];
							for (int k = 0; k < 8; k++, b >>>= 1) {
								if ((b & 0x1) != 0) {
									bitCount++;
								}
							}
						}
					}
				} else {
					// Skip whole group
					bitIdx += 8;
				}
			}		
		} else {
			// Set all bits
			for (int i = 0; i < 32;) presenceBits[i++] = (byte) 0xff;
			// recount rebuilds groupBits, the group nibble and bitCount, all of which hasBit
			// relies on.
			recount();
		}
		if ((extFlags & 0x2) != 0) {
			// Values
			if ((headerFlags & 0x20) == 0) {
				for (int i = 0; i < 32; i++) {
					byte b = presenceBits[i];
					for (int j = 0; j < 8; j++) {
						if (((b >>> j) & 0x1) != 0) {
							int idx = i * 8 + j;
							values[idx] = dataIn.readByte();
							valueSum += values[idx];
						}
					}
				}
			} else {
				valueSum = dataIn.readByte();
			}
		}
	}
	
	public boolean hasBit (short bit)
	{
		// Example: bit 75 falls in group 1, is byte 1 of that group in groupBits, and is bit 3 of
		// presenceBits[9].
		short group = 	(short) ((bit >>>6) & 0x3);
		if ((headerFlags & bitMasks[group]) == 0) return false;
		short byteNum = (short)	((bit >>> 3) & 0x7);
		if ((groupBits[group] & bitMasks[byteNum]) == 0) return false;
		byteNum = (short) ((bit >>> 3) & 0x1f);
		if ((presenceBits[byteNum] & bitMasks[bit & 0x7]) == 0) return false;
		return true;
	} 
	
	public int getExtBit ()
	{
		return extFlags & 0x10;
	}
	
	public void dump ()
	{
		System.out.println("h=" + ((short )(headerFlags & 0xf)) + " ");
		for (int i = 0; i < 4; i++)
			System.out.print(groupBits[i] + " ");
		System.out.println("");
		for (int i = 0; i < 32; i++) System.out.print(presenceBits[i] + " ");
		System.out.println("");
	}
	
	public short nextBit (short bit)
	{
		// Passing -1 yields the first set bit; -1 comes back once no set bit follows.
		bit++;
		while (bit < 256 && !hasBit(bit)) bit++;
		if (bit == 256) return -1;
		return bit;
	}
	
	public int writeTo (DataOutput dataOut) throws IOException
	{
		// Unless 0x20 or 0x40 is already set, the number is always written.
		if ((headerFlags & 0x60) == 0) headerFlags |= 0x10;
		// All bits set: mark the record as full instead of writing the bitmaps
		if (bitCount == 256) {
			addHeaderFlags((byte) 0x80);
			addExtFlags((byte) 0x8);		
		}
		buffer.reset();
		// A full record is written with its group nibble cleared; readFrom restores it through
		// recount.
		buffer.write(bitCount == 256 ? headerFlags & ~0xf : headerFlags);		
		if ((headerFlags & ~0x7f) != 0) {
			buffer.write(extFlags);
		}
		if ((headerFlags & 0x10) != 0) {
			int nbytes = ConnectionListener.encode((int) number, scratch);
			buffer.write(scratch, 0, nbytes);
		}
		
		if ((extFlags & 0x8) == 0) {
			// Only non-zero bytes are written, and readFrom locates them through the group nibble
			// and groupBits, so those must match presenceBits as recount leaves them.
			for (int i = 0; i < 4; i++) if (groupBits[i] != 0) buffer.write(groupBits[i]);
			for (int i = 0; i < 32; i++) if (presenceBits[i] != 0) buffer.write(presenceBits[i]);
		}	
		if ((extFlags & 0x2) != 0) {
			// Values
			if ((headerFlags & 0x20) == 0) {
				byte  b; 
				for (int i = 0; i < 32; i++) {
					if ((b = presenceBits[i]) != 0) {
						for (int j = 0; j < 8; j++) {
							int idx = 8 * i + j;
							if (((b >>> j) & 0x1) != 0) {
								buffer.write(values[idx]);
							}
						}
					}
				}
			} else {
				// toSmallByte writes sums of 128 or more as 0.
				buffer.write(toSmallByte(valueSum));
			}
		}
		
		int size = buffer.size();
		dataOut.write(buffer.toByteArray(), 0, size);
		return size;
	}
	
	public void clearBit (short bit)
	{
		// The hasBit check skips the recount when the bit is already clear.
		if (!hasBit(bit)) return;
		short byteNum = (short) ((bit >>> 3) & 0x1f);
		presenceBits[byteNum] &= ~bitMasks[(short)(bit & 0x7)];
		recount();
	}
	
	public void setBit (short bit)
	{
		short byteNum = (short) ((bit >>> 3) & 0x1f);
		presenceBits[byteNum] |= bitMasks[bit & 0x7];
		// recount lets the group levels see the new presence byte; without it, hasBit would miss
		// this bit in a previously empty byte.
		recount();
	}  
	
	public void addExtFlags (byte flags)
	{
		extFlags |= flags;
	}  
	
	public void addHeaderFlags (byte flags) 
	{
		// Only the upper nibble can be added here, since the group nibble is set by recount and
		// readFrom.
		headerFlags |= flags & 0xf0;
	}  
	
	static public byte toSmallByte (int a) 
	{
		return (a < 128) ? (byte) a : (byte)0;
	}
	
	public void recount ()
	{
		// Example: a non-zero presenceBits[9] sets bit 1 of groupBits[1] and header bit 1.
		headerFlags &= ~0xf;
		System.arraycopy(zeros, 0, groupBits, 0, 4);
		bitCount = 0;
		for (int i = 0; i < 32; i++) {
			byte b;
			if ((b = presenceBits[i]) != 0) {
				int group = (i >>> 3) & 0x3; 
				groupBits[group] |= bitMasks[i & 0x7]; 
				headerFlags |= bitMasks[group];
				for (int j = 0; j < 8; j++) {
					if (((b >>> j) & 0x1) != 0) {
						bitCount++;
					}
				} 
			} 			
		}
	}

}
