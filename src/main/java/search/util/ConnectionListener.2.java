package search.util;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
	*	Encodes and decodes compressed integers of one to five bytes.
	*/

public class ConnectionListener
	{
		/**
		 * Compares only the first five bytes, so both arrays need at least five.
		 */
		public static boolean sameHeader (byte[] aHeader1, byte[] aHeader2)
			{
				for (int i = 0;i < 5;i++)
					{
						if (aHeader1[i] != aHeader2[i])
							{
								return (false);
							}
					}
				return (true);
			}

		/**
		 * The leading zero bits of the first byte give the number of extra bytes. A first byte of
		 * the form 1xxxxxxx holds 7 bits. 01xxxxxx plus one byte holds 14 bits, 001xxxxx plus two
		 * holds 21, and 0001xxxx plus three holds 28. A first byte of 0x0F is followed by the full
		 * four-byte value. All forms are big-endian. aCompressedNumber needs room for five bytes
		 * and is zeroed first.
		 */
		public static int encode (int aNumber, byte[] aCompressedNumber)
			{
				int temp = 0;
				int[] remainder = new int[4];

				for (int i = 0;i < 5;i++)
					{
						aCompressedNumber[i] = 0;
					}
				temp = aNumber;

				// A negative number is not encoded: the result is 0 and the buffer stays all
				// zeros.
				if (temp < 0)     //check for negative integer
					{
						return (0);
					}
				remainder[3] = temp & (int) 0xFF;
				// Example: 5 becomes the single byte 0x85.
				if (temp < (int) 0x80)
					{
						aCompressedNumber[0] = (byte) (remainder[3] | (int) 0x80);
						return (1);
					}
				remainder[2] = (temp & (int) 0xFF00) >>> 8;
				// Example: 300 (0x12C) becomes 0x41 0x2C.
				if (temp < (int) 0x4000)
					{
						aCompressedNumber[1] = (byte) remainder[3];
						aCompressedNumber[0] = (byte) (remainder[2] | (int) 0x40);
						return (2);
					}
				remainder[1] = (temp & (int) 0xFF0000) >>> 16;
				if (temp < (int) 0x200000)
					{
						aCompressedNumber[2] = (byte) remainder[3];
						aCompressedNumber[1] = (byte) remainder[2];
						aCompressedNumber[0] = (byte) (remainder[1] | (int) 0x20);
						return (3);
					}
				remainder[0] = (temp & (int) 0xFF000000) >>> 24;
				if (temp < (int) 0x10000000)
					{
						aCompressedNumber[3] = (byte) remainder[3];
						aCompressedNumber[2] = (byte) remainder[2];
						aCompressedNumber[1] = (byte) remainder[1];
						aCompressedNumber[0] = (byte) (remainder[0] | (int) 0x10);
						return (4);
					}
				aCompressedNumber[4] = (byte) remainder[3];
				aCompressedNumber[3] = (byte) remainder[2];
				aCompressedNumber[2] = (byte) remainder[1];
				aCompressedNumber[1] = (byte) remainder[0];
				// This marker byte carries no value bits; all 32 bits go in bytes 1 to 4.
				aCompressedNumber[0] = (byte) ((int) 0xF);
				return (5);
			}

		/**
		 * These thresholds must stay identical to those in encode, so the predicted length matches
		 * the bytes written.
		 */
		public static int encodedLength (int aNumber)
			{
				int temp = 0;

				temp = aNumber;

				if (temp < 0)     //check for negative integer
					{
						return (0);
					}
				if (temp < (int) 0x80)
					{
						return (1);
					}
				if (temp < (int) 0x4000)
					{
						return (2);
					}
				if (temp < (int) 0x200000)
					{
						return (3);
					}
				if (temp < (int) 0x10000000)
					{
						return (4);
					}
				return (5);
			}

		/**
		 * Copies one encoded integer from aNumberToCopy into aNumber1, starting at
		 * aLifecycle.offset, and advances offset past it. Returns the number of bytes copied.
		 */
		public static int copyEncodedInt (byte[] aNumber1, byte[] aNumberToCopy, Lifecycle aLifecycle)
			{
				int x = 1;
				// The mask moves right one bit for each extra byte, and the first set bit in the
				// leading byte ends the copy. A leading 0x0F stops at 0x08, which gives five
				// bytes.
				short compare = (short)((short) 1 <<7);
				
				aNumber1[0] = aNumberToCopy[aLifecycle.offset++];
				
				try {
					while ((aNumber1[0] & compare) == 0)
					{
						aNumber1[x] = aNumberToCopy[aLifecycle.offset++];
						compare = (short)((short) compare >>> 1);
						x++;
					}
				}
				catch (java.lang.ArrayIndexOutOfBoundsException e) {
					// Reading past the end of the array is logged, and the exception is rethrown
					// to the caller.
					Log.log("Compress", "Error read Compress Integer"+e, 1);
					throw e;
				}
				
				return (x);
				
			}

			
		/**
		 * Here offset receives the decoded value, whereas in copyEncodedInt it is the read
		 * position. Returns the number of bytes consumed. If the first byte matches no form, it
		 * returns 0 and leaves offset unchanged.
		 */
		public static int readEncodedInt (Lifecycle aLifecycle, BufferedInputStream aStream) throws IOException
			{
				short[] aNumber = new short[5];
				int temp = 0;

				aNumber[0] = (short) ((short) aStream.read () & 0xFF);
				// The high nibble selects the form. 8 to 15 means one byte, 4 to 7 means two, 2 or
				// 3 means three, and 1 means four. 0 means five only when the whole byte is 0x0F.
				temp = (aNumber[0] & (int) 0xF0) >>> 4;
				//if first bit is on, return first seven bits
				if (temp > 7)
					{
						aLifecycle.offset = aNumber[0] & (int) 0x7F;
						return (1);
					}
				//if second bit is on, return first six bits
				//and one byte; total of 14 bits
				else
				{
					if (temp > 3)
					{
						aNumber[1] = (short) ((short) aStream.read () & 0xFF);
						aLifecycle.offset = ((aNumber[0] & (int) 0x3F) << 8) | aNumber[1];
						return (2);
					}
					//if third bit is on, return first five bits
					//and two bytes; total of 21 bits
					else
					{
						if (temp > 1)
						{
							aNumber[1] = (short) ((short) aStream.read () & 0xFF);
							aNumber[2] = (short) ((short) aStream.read () & 0xFF);
							aLifecycle.offset = ((aNumber[0] & (int) 0x1F) << 16) |
								(aNumber[1] << 8) | aNumber[2];
							return (3);
						}
						//if fourth bit is on, return first four bits
						//and three bytes; total of 28 bits
						else
						{
							if (temp == 1)
							{
								aNumber[1] = (short) ((short) aStream.read () & 0xFF);
								aNumber[2] = (short) ((short) aStream.read () & 0xFF);
								aNumber[3] = (short) ((short) aStream.read () & 0xFF);
								aLifecycle.offset = ((aNumber[0] & (int) 0xF) << 24) |
									(aNumber[1] << 16) | (aNumber[2] << 8) | aNumber[3];
								return (4);
							}
							//a first byte of exactly F marks a five byte integer;
							//anything else is not a compressed integer
							else
							{
								if (aNumber[0] == (int) 0xF)
								{
									aNumber[1] = (short) ((short) aStream.read () & 0xFF);
									aNumber[2] = (short) ((short) aStream.read () & 0xFF);
									aNumber[3] = (short) ((short) aStream.read () & 0xFF);
									aNumber[4] = (short) ((short) aStream.read () & 0xFF);
									// The marker's low bits are not part of the value; bytes 1 to
									// 4 form all of it.
									aLifecycle.offset = (aNumber[1] << 24) | (aNumber[2] << 16)
										| (aNumber[3] << 8) | (aNumber[4]);
									return (5);
								}
							}
						}
					}
				}
				return (0);
			}

		/**
		 * Same decoding as the stream version, but through readByte, which throws EOFException at
		 * the end of the file.
		 */
		public static int readEncodedInt (Lifecycle aLifecycle, RandomAccessFile aStream) throws IOException
			{
				short[] aNumber = new short[5];
				int temp = 0;

				aNumber[0] = (short) ((short) aStream.readByte () & 0xFF);
				temp = (aNumber[0] & (int) 0xF0) >>> 4;
				//if first bit is on, return first seven bits
				if (temp > 7)
					{
						aLifecycle.offset = aNumber[0] & (int) 0x7F;
						return (1);
					}
				//if second bit is on, return first six bits
				//and one byte; total of 14 bits
				else
				{
					if (temp > 3)
					{
						aNumber[1] = (short) ((short) aStream.readByte () & 0xFF);
						aLifecycle.offset = ((aNumber[0] & (int) 0x3F) << 8) | aNumber[1];
						return (2);
					}
					//if third bit is on, return first five bits
					//and two bytes; total of 21 bits
					else
					{
						if (temp > 1)
						{
							aNumber[1] = (short) ((short) aStream.readByte () & 0xFF);
							aNumber[2] = (short) ((short) aStream.readByte () & 0xFF);
							aLifecycle.offset = ((aNumber[0] & (int) 0x1F) << 16) |
								(aNumber[1] << 8) | aNumber[2];
							return (3);
						}
						//if fourth bit is on, return first four bits
						//and three bytes; total of 28 bits
						else
						{
							if (temp == 1)
							{
								aNumber[1] = (short) ((short) aStream.readByte () & 0xFF);
								aNumber[2] = (short) ((short) aStream.readByte () & 0xFF);
								aNumber[3] = (short) ((short) aStream.readByte () & 0xFF);
								aLifecycle.offset = ((aNumber[0] & (int) 0xF) << 24) |
									(aNumber[1] << 16) | (aNumber[2] << 8) | aNumber[3];
								return (4);
							}
							//a first byte of exactly F marks a five byte integer;
							//anything else is not a compressed integer
							else
							{
								if (aNumber[0] == (int) 0xF)
								{
									aNumber[1] = (short) ((short) aStream.readByte () & 0xFF);
									aNumber[2] = (short) ((short) aStream.readByte () & 0xFF);
									aNumber[3] = (short) ((short) aStream.readByte () & 0xFF);
									aNumber[4] = (short) ((short) aStream.readByte () & 0xFF);
									aLifecycle.offset = (aNumber[1] << 24) | (aNumber[2] << 16)
										| (aNumber[3] << 8) | (aNumber[4]);
									return (5);
								}
							}
						}
					}
				}
				return (0);
			}
			
		/**
		 * Decodes from a buffer and always reads five bytes first, so aNumber needs at least five
		 * even for a one-byte value. The value goes into offset and the byte count is returned,
		 * with 0 for an unknown form.
		 */
		public static int decodeEncodedInt (Lifecycle aLifecycle, byte[] aNumber)
			{
				short[] tempnumber = new short[5];
				for (int i = 0; i < 5; i++)
				{
					tempnumber[i] = (short) aNumber[i]; tempnumber[i] &= (short) 0xFF;
				}
				int temp = 0;

				temp = (tempnumber[0] & (int) 0xF0) >>> 4;
				//if first bit is on, return first seven bits
				if (temp > 7)
					{
						aLifecycle.offset = tempnumber[0] & (int) 0x7F;
						return (1);
					}
				//if second bit is on, return first six bits
				//and one byte; total of 14 bits
				else
				{
					if (temp > 3)
					{
						aLifecycle.offset = ((tempnumber[0] & (int) 0x3F) << 8) | tempnumber[1];
						return (2);
					}
					//if third bit is on, return first five bits
					//and two bytes; total of 21 bits
					else
					{
						if (temp > 1)
						{
							aLifecycle.offset = ((tempnumber[0] & (int) 0x1F) << 16) |
								(tempnumber[1] << 8) | tempnumber[2];
							return (3);
						}
						//if fourth bit is on, return first four bits
						//and three bytes; total of 28 bits
						else
						{
							if (temp == 1)
							{
								aLifecycle.offset = ((tempnumber[0] & (int) 0xF) << 24) |
									(tempnumber[1] << 16) | (tempnumber[2] << 8) | tempnumber[3];
									return (4);
							}
							//a first byte of exactly F marks a five byte integer;
							//anything else is not a compressed integer
							else
							{
								if (tempnumber[0] == (int) 0xF)
								{
									aLifecycle.offset = (tempnumber[1] << 24) | (tempnumber[2] << 16)
										| (tempnumber[3] << 8) | (tempnumber[4]);
									return (5);
								}
							}
						}
					}
				}
				return (0);
			}

		/**
		 * Returns the value itself rather than a byte count, with -1 for an unknown first byte.
		 * encode never writes a negative number, so -1 cannot come from decoding its output.
		 */
		public static int readEncodedInt (DataInput aStream) 
      throws IOException
			{
				short[] aNumber = new short[5];
				int temp = 0;

				aNumber[0] = (short) ((short) aStream.readByte () & 0xFF);
				temp = (aNumber[0] & (int) 0xF0) >>> 4;
				//if first bit is on, return first seven bits
				if (temp > 7)
					{
						return (aNumber[0] & (int) 0x7F);
					}
				//if second bit is on, return first six bits
				//and one byte; total of 14 bits
				else
				{
					if (temp > 3)
					{
						aNumber[1] = (short) ((short) aStream.readByte () & 0xFF);
						return (
               (aNumber[0] & (int) 0x3F) << 8) | aNumber[1];
					}
					//if third bit is on, return first five bits
					//and two bytes; total of 21 bits
					else
					{
						if (temp > 1)
						{
							aNumber[1] = (short) ((short) aStream.readByte () & 0xFF);
							aNumber[2] = (short) ((short) aStream.readByte () & 0xFF);
							return ((
                 (aNumber[0] & (int) 0x1F) << 16) |
								(aNumber[1] << 8) | aNumber[2]);
						}
						//if fourth bit is on, return first four bits
						//and three bytes; total of 28 bits
						else
						{
							if (temp == 1)
							{
								aNumber[1] = (short) ((short) aStream.readByte () & 0xFF);
								aNumber[2] = (short) ((short) aStream.readByte () & 0xFF);
								aNumber[3] = (short) ((short) aStream.readByte () & 0xFF);
								return ((
                  (aNumber[0] & (int) 0xF) << 24) |
									(aNumber[1] << 16) | (aNumber[2] << 8) | aNumber[3]);
							}
							//a first byte of exactly F marks a five byte integer;
							//anything else is not a compressed integer
							else
							{
								if (aNumber[0] == (int) 0xF)
								{
									aNumber[1] = (short) ((short) aStream.readByte () & 0xFF);
									aNumber[2] = (short) ((short) aStream.readByte () & 0xFF);
									aNumber[3] = (short) ((short) aStream.readByte () & 0xFF);
									aNumber[4] = (short) ((short) aStream.readByte () & 0xFF);
									return ((
                    aNumber[1] << 24) | (aNumber[2] << 16)
										| (aNumber[3] << 8) | (aNumber[4]));
								}
							}
						}
					}
				}
				return (-1);
			}
	
		/**
		 * Buffer form of the method above: it needs at least five bytes and returns the value, or
		 * -1 for an unknown form.
		 */
		public static int decodeEncodedInt (byte[] aNumber)
			{
				short[] tempnumber = new short[5];
				for (int i = 0; i < 5; i++)
				{
					tempnumber[i] = (short) aNumber[i]; tempnumber[i] &= (short) 0xFF;
				}
				int temp = 0;

				temp = (tempnumber[0] & (int) 0xF0) >>> 4;
				//if first bit is on, return first seven bits
				if (temp > 7)
				{
					return (tempnumber[0] & (int) 0x7F);
				}
				//if second bit is on, return first six bits
				//and one byte; total of 14 bits
				else
				{
					if (temp > 3)
					{
						return (((tempnumber[0] & (int) 0x3F) << 8) | tempnumber[1]);
					}
					//if third bit is on, return first five bits
					//and two bytes; total of 21 bits
					else
					{
						if (temp > 1)
						{
							return ((
                (tempnumber[0] & (int) 0x1F) << 16) |
								(tempnumber[1] << 8) | tempnumber[2]);
						}
						//if fourth bit is on, return first four bits
						//and three bytes; total of 28 bits
						else
						{
							if (temp == 1)
							{
								return ((
                  (tempnumber[0] & (int) 0xF) << 24) |
									(tempnumber[1] << 16) | (tempnumber[2] << 8) | tempnumber[3]);
							}else
							{
								//a first byte of exactly F marks a five byte integer;
								//anything else is not a compressed integer
								if (tempnumber[0] == (int) 0xF)
								{
									return (
                    (tempnumber[1] << 24) | (tempnumber[2] << 16)
										| (tempnumber[3] << 8) | (tempnumber[4]));
								}
							}
						}
					}
				}
				return (-1);
			}
	} //end of class
