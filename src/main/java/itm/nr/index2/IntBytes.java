package itm.nr.index2;

public class IntBytes {
	public static int readInt(byte[] src) {
		int temp;
		temp = src[0] << 24;
		temp |= (src[1] & 0xFF) << 16;
		temp |= (src[2] & 0xFF) << 8;
		temp |= src[3] & 0xFF;
		return temp;
	}
	
	/**
	 * Writes the low len bytes of srcInt, most significant first, into dest[0..len-1]. Example:
	 * len 2 and 0x11223344 give dest[0]=0x22, dest[1]=0x44... no, dest[1]=0x44 with dest[0]=0x33.
	 */
	public static void writeIntPartial(int srcInt, byte[] dest, int len) {
		int byteShift = 4 - len;
		
		for(int i=0, s=byteShift; s<4; i++, s++) {
			// shift the integer to the left to get next byte on top
			int temp = srcInt << (s << 3);
			// shift it back right; the sign bit fills the most significant positions
			temp >>= 24;
			temp = temp & 0x000000FF; // mask off the sign bits
			dest[i] = (byte)temp;
		}
	}

	public static void writeInt(int srcInt, byte[] dest) {
		// initialise input parameter to zero's
		for(int i=0; i<4; i++) {
			dest[i] = 0x0;			
		}

		// Zero and negative values are written as four zero bytes.
		if (srcInt <= 0) {
			return;
		} else {
			// Big-endian: dest[0] gets the most significant byte.
			dest[0] = (byte)((srcInt >> 24) & 0xFF);
			dest[1] = (byte)((srcInt >> 16) & 0xFF);
			dest[2] = (byte)((srcInt >> 8) & 0xFF);
			dest[3] = (byte)(srcInt & 0xFF);
		}
	}

	public static int max(int a, int b) {
		if(a > b) {
			return a;
		}
		else {
			return b;
		}
	}
}
