package app.index.invert;

public interface Flags {
	short UNSET = -1;

	// Upper flag bits and masks
	byte BIT_80 = -128;
	byte BIT_40 = 64;
	byte BIT_20 = 32;
	byte BIT_10 = 16;
	byte MASK_C0 = -64;
	byte MASK_A0 = -96;
	byte MASK_60 = 96;
	byte MASK_12 = 18; // BIT_10 | BIT_02;
	byte BIT_10_ALT = BIT_10; // alias

	// Lower flag bits
	byte BIT_08 = 8;
	byte BIT_04 = 4;
	byte BIT_02 = 2;
	byte BIT_01 = 1;

	// Limits
	int MAX_TYPE = 3;
	int MAX_SIZE = 256;
}
