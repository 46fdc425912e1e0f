/*
 * Holds a set of positions 0 to 255 in a three-level form and reads and writes it as a compact
 * byte record. The header's low nibble marks which 64-position blocks are nonempty, blockBits
 * marks which bytes of each block are nonempty, and bitmap holds the bits, so only bytes flagged
 * one level up are stored. add and remove edit bitmap and then call recount, which rebuilds the
 * upper two levels and bitCount; write depends on them matching. An optional flags byte, a
 * compressed value and optional value bytes come before or after the bit data.
 */
package itm.nr.index;

import search.util.CompressedInt;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BitmapEntry implements IndexFlags 
{
	/**
	 * Single-bit masks indexed by bit number, so BIT_MASKS[5] is 0x20.
	 */
	private static byte[] BIT_MASKS =
		{(byte) 0x01, (byte) 0x02, (byte) 0x04, (byte) 0x08, (byte) 0x10, (byte) 0x20, 
				(byte) 0x40, (byte) 0x80 };

	private short bitCount;
	/**
	 * Counts the block and bitmap bytes consumed by read; recount leaves it unchanged.
	 */
	private int size;
	
	public byte flags;
	public byte header;
	public byte[] blockBits;
	public byte[] bitmap;
	public long value;
	public int extra;
	public byte[] values;

	private static  byte[] buffer = new byte[5];

	/**
	 * Source for zeroing arrays by copy in clear and recount.
	 */
	private static final byte[] ZEROS = new byte[256];

	/**
	 * write builds the record here first, so its length is known and it goes out in one call.
	 */
	private ByteArrayOutputStream outBuffer = new ByteArrayOutputStream(301);

	public BitmapEntry() {
		blockBits = new byte[4];
		bitmap = new byte[32];
		values = new byte[256];
	}

	/**
	 * Copies the arrays into new ones, so the two entries share no array; the copy gets its own
	 * output buffer.
	 */
	public BitmapEntry(BitmapEntry that) {
		this.bitCount = that.bitCount;
		this.flags = that.flags;
		this.header = that.header;
		this.value = that.value;
		this.size = that.size;
		this.extra = that.extra;

		blockBits = new byte[4];
		bitmap = new byte[32];
		values = new byte[256];

		System.arraycopy(that.blockBits, 0, blockBits, 0, 4);
		System.arraycopy(that.bitmap, 0, bitmap, 0, 32);
		System.arraycopy(that.values, 0, values, 0, 256);
	}

	public void clear() {
		blockBits[0] = 0;
		blockBits[1] = 0;
		blockBits[2] = 0;
		blockBits[3] = 0;
		System.arraycopy(ZEROS, 0, bitmap, 0, 32);
		System.arraycopy(ZEROS, 0, values, 0, 256);
		flags = 0;
		bitCount = 0;
		header = 0;
		value = 0;
		size = 0;
		extra = 0;
	}

	public byte getFlags() {
		return flags;
	}

	/**
	 * The header's high nibble plus flags shifted up a byte: header 0x93 and flags 0x02 give 0x90
	 * + 0x200 = 0x290.
	 */
	public int getHeader() {
		return ((header & 0xf0)  + (flags << 8));
	}

	public short getBitCount() {
		return bitCount;
	}
	
	/**
	 * Both ends are inclusive, and each position is tested with contains.
	 */
	public short countRange (short min, short max) {
		short count = 0;
		for (short i = min; i <= max; i++) {
			if (contains(i)) {
				count++;
			}
		}
		return count;
	}

	public int getValue() {
		return (int) value;
	}

	public int getSize() {
		return size;
	}

	public void incrementBitCount() {
		bitCount++;
	}

	public void incrementSize() {
		size++;
	}

	public void read(DataInput input) throws IOException {
		// Clearing first matters because size and bitCount are accumulated while reading and must
		// not carry over from an earlier record.
		clear();
			int h, b, index;

		h = header = input.readByte();
		if ((h & 0x80) != 0) {
			flags = input.readByte();
		}

			int val = 0;
		if ((header & 0x10) != 0) {
			val = CompressedInt.readEncodedInt(input);
		}
		value = val;
		// Flag 0x08 marks a full set, stored with no block or bitmap bytes.
		if ((flags & 0x08) == 0) {
			// One block byte follows for each set bit of the header's low nibble, in block order.
			for (index = 0; index < 4; index++, h >>>= 1) {
				if ((h & 1) != 0) {
					blockBits[index] = input.readByte();
					size++;
				}
			}

			for (index = 0; index < blockBits.length; index++) {
				if ((b = blockBits[index]) != 0) {
					final int limit = index * 8;
					for (int offset = 0; offset < 8; offset++, b >>>= 1) {
						if ((b & 1) != 0) {
							final int start = limit + offset;
							bitmap[start] = input.readByte();
							size++;
							// Only the low eight bits are tested, so the sign extension of the
							// byte does not affect the count.
							for (int bit = bitmap[start], j = 0; j < 8; j++, bit >>>= 1) {
								if ((bit & 1) != 0) {
									bitCount++;
								}
							}
						}
					}
				}
			}
		} else {
			for (index = 0; index < 32; index++) {
				bitmap[index] = (byte)0xff;
			}
			// Gives bitCount 256, a low header nibble of 0xF and every block byte 0xff.
			recount();
		}

		if ((flags & 0x02) != 0) {
			// Without header bit 0x20, one value byte is stored per set position in ascending
			// order and extra is their signed sum; with it, a single byte is stored as extra.
			if ((header & 0x20) == 0) {
				for (int i = 0; i < 32; i++) {
					if ((b = bitmap[i]) != 0) {
						for (int j = 0; j < 8; j++) {
							if (((b >>> j) & 1) != 0) {
								int indx = 8 * i + j;
								values[indx] = input.readByte();
								extra += values[indx];
							}
						}
					}
				}
			} else {
				extra = input.readByte();
			}
		}
	
	}

	public boolean contains(short pos) {
		// For pos 77: block j is 1, so header bit 0x02 is tested, then blockBits[1] bit 1 (77 >>>
		// 3 is 9, and 9 & 7 is 1), then bitmap[9] bit 5 (0x20); only the low eight bits of pos
		// count.
		short j = (short)((pos >>>6) & 0x03);
		if ((header & BIT_MASKS[j]) != 0) {
			if ((blockBits[j] & BIT_MASKS[(short)((pos >>>3) & 0x07)]) != 0) {
				if ((bitmap[(short)((pos >>>3) & 0x1f)] & BIT_MASKS[(short)(pos & 0x07)]) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	public int getFlag() {
		return (flags & 0x10);
	}

	public void dump() {
		System.out.println("h=" + ((short)(header & 0xf)) + " ");
		for (int k = 0; k < 4; k++) {
			System.out.print(((short)blockBits[k]) + " ");
		}
		System.out.println("");
		for (int k = 0; k < 32; k++) {
			System.out.print(((short)bitmap[k]) + " ");
		}
		System.out.println("");
	}


	/**
	 * Returns the first set position after from, or -1 if there is none; from -1 starts the scan
	 * at 0.
	 */
	public short nextSetBit(short from) {
	    short i;
	    for (i = (short) (from + 1); (i < 256) && (!contains(i)); i++);
	    if (i == 256)
		return -1;
	    else
		return i;
	}


	public int write(DataOutput output) throws IOException {
		// When neither header bit 0x20 nor 0x40 is set, the value is always written.
		if ((header & 0x60) == 0) {
			header |= 0x10;
		}
		// A full set is written as flags alone. Clearing the low nibble of the written header drops the
		// block and bitmap bytes, and read restores them as all ones.
		if (bitCount == 256) {
			this.setHeaderFlags((byte)0x80);
			this.setFlags((byte)0x08);
		}
		outBuffer.reset();
		outBuffer.write(bitCount == 256 ? header & 0xf0 : header);
		if ((header & 0x80) != 0) {
			outBuffer.write(flags);
		}
		if ((header & 0x10) != 0) {
				// The value is encoded into the static five-byte buffer, and only the returned
				// length is copied.
				int len = CompressedInt.encode((int)value, buffer);
				outBuffer.write(buffer, 0, len);
			}

		if ((flags & 0x08) == 0) {
			for (int i = 0; i < 4; i++) {
				// Only nonzero bytes are written, matching read, which expects one block byte per
				// low header bit and one bitmap byte per block bit.
				if (blockBits[i] != 0) {
					outBuffer.write(blockBits[i]);
				}
			}
			for (int i = 0; i < 32; i++) {
				if (bitmap[i] != 0) {
					outBuffer.write(bitmap[i]);
				}
			}
		}

		if ((flags & 0x02) != 0) {
			if ((header & 0x20) == 0 ) {
				for (int i = 0; i < 32; i++) {
					byte b;
					if ((b = bitmap[i]) != 0) {
							for (int j = 0; j < 8; j++) {
								int off = 8 * i + j;
								if (((b >>> j) & 1) != 0) {
									outBuffer.write(values[off]);
								}
							}	
					}
				}

			} else {
				// toSmallByte writes 0 when extra is 128 or more.
				outBuffer.write(toSmallByte(extra));
			}
		}
				
		byte[] bytes = outBuffer.toByteArray();
		final int count = outBuffer.size();

		output.write(bytes, 0, count);
		// Returns the number of bytes written.
		return count;
	}

	public void remove(short pos) {
		if (contains(pos)) {
			bitmap[(short)((pos >>>3) & 0x1f)] &= (byte)~BIT_MASKS[(short)(pos & 0x07)];
			recount();
		}
	}

	public void add(short pos) {
		// Setting a bit that is already set changes nothing but the recount.
		bitmap[(short)((pos >>>3) & 0x1f)] |= BIT_MASKS[(short)(pos & 0x07)];
		recount();
	}

	public void setFlags(byte flags) {
		// ORs bits in and never clears them.
		this.flags |= flags;
	}

	public void setHeaderFlags(byte flags) {
		// Only the high nibble can be set here; recount owns the low nibble.
		header |= flags & 0xf0;
	}

	public static byte toSmallByte(int x) {
		// Values below 128 are cast to a byte, so 200 yields 0 and -3 yields -3.
		if (x < 128) {
			return (byte) x;
		} else {
			return 0;
		}
	}

	public void recount() {
		// Keeps the header's high nibble and rebuilds the low nibble from bitmap.
		header &= 0xf0;
		System.arraycopy(ZEROS, 0, blockBits, 0, 4);
		bitCount = 0;
		for (int i = 0; i < 32; i++) {
			byte b;
			if ((b = bitmap[i]) != 0) {
				// Byte i lies in block i >>> 3: byte 9 sets bit 1 of blockBits[1] and header bit
				// 0x02.
				int j = (short)((i >>>3) & 3);
				blockBits[j] |= BIT_MASKS[(short)(i & 7)];
				header |= BIT_MASKS[j];
				for (int k = 0; k < 8; k++) {
					if (((b >>> k) & 1) != 0) {
						bitCount++;
					}
				}
			}
		}
	}
	
}
