/*
 * Shared byte and int constants; several are derived from NO_VALUE or FLAG_64 by masking or
 * shifting, so changing those two changes the rest.
 */
package itm.nr.index;

public interface IndexFlags {

	static final short NO_VALUE = (short) -1;
	static final byte FLAG_64 = 0x40;
	static final byte FLAG_32 = 0x20;
	static final byte FLAG_16 = 0x10;
	/**
	 * The mask gives 128, which the byte cast wraps to -128; 0xA0 and 0xC0 likewise give -96 and
	 * -64.
	 */
	static final byte FLAG_NEG_128 = (byte) (NO_VALUE & 0x80);
	static final byte FLAG_16_ALT = (byte) (FLAG_64 >> 2);
	static final byte FLAG_8 = (byte) (FLAG_16_ALT >> 1);
	static final byte FLAG_4 = (byte) (FLAG_8 >> 1);
	static final byte FLAG_2 = (byte) (FLAG_4 >> 1);
	static final byte FLAG_1 = (byte) (FLAG_2 >> 1);
	static final byte FLAG_NEG_96 = (byte) (NO_VALUE & 0xA0);
	static final byte FLAG_NEG_64 = (byte) (NO_VALUE & 0xC0);
	static final byte FLAG_18 = (byte) 18;
	static final byte FLAG_96 = (byte) 96;
	static final int LEVEL_COUNT = 3;
	static final int BLOCK_SIZE = 256;
}
