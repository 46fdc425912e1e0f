package jpdf.viewer;

import java.io.IOException;

/**
 * RunLengthStream provides a subclass of a base stream that converts from
 * run length coded bytes to decoded bytes.
 */
class RunLengthStream extends ByteSource {

	private ByteSource source;
	private byte[] buffer;
	private int pos, limit;
	private boolean eof;

	private static final int BUFFER_SIZE = 256;

	/**
	 * Create a new run length stream as a read wrapper for another
	 * stream type.
	 *
	 * @param source stream to wrap when decompressing run length output.
	 */
	RunLengthStream(ByteSource source) {
		buffer = new byte[BUFFER_SIZE];
		this.source = source;
		limit = 0;
		pos = 0;
		eof = false;
	}

	/**
	 * Reset the underlying stream.
	 */
	void reset() {
		source.reset();
	}

	/**
	 * Decode the next run into the buffer; a length byte of 128 or the end
	 * of the source ends the stream.
	 */
	private boolean fillBuffer() {
		int tmp, cnt;

		if (eof) {
			return false;
		}

		// The decoder works one run at a time, so the buffer never holds more than one run.
		tmp = source.read();

		// Once eof is set it stays set until open(), so reads keep returning -1.
		if ((tmp==128) || (tmp==-1)) {
			eof = true;
			return false;
		}

		// A length byte of 0 to 127 copies the next length+1 bytes literally, 1 to 128 bytes,
		// which always fits the 256-byte buffer.
		if (tmp < 128) {
			cnt = tmp+1;

			for (int i=0; i<cnt; i++) {
				buffer[i] = (byte) source.read();
			}
		}else{
			// A length byte of 129 to 255 repeats the next byte 257-length times, e.g. 129 gives
			// 128 copies and 255 gives 2.
			cnt = 257 - tmp;
			tmp = source.read();

			for (int i=0; i<cnt; i++) {
				buffer[i] = (byte) tmp;
			}
		}

		pos = 0;
		limit = cnt;

		return true;
	}

	/**
	 * Get the base stream object associated with the current location.
	 *
	 * @return the base stream of the wrapped source.
	 */
	ByteSource asStream() {
		return source.asStream();
	}

	/**
	 * Read data from the stream and return it as an unsigned byte.
	 *
	 * @return read the next unsigned byte from the stream.
	 */
	int read() {
		if ((pos >= limit) && (!fillBuffer())) {
			return -1;
		}
		return buffer[pos++] & 0xff;
	}


	/**
	 * Get the range stream associated with the current location.
	 *
	 * @return the range stream in which this stream object is contained.
	 */
	RangeStream getParent() {
		return source.getParent();
	}

	/**
	 * Get the current read position for the underlying stream.
	 *
	 * @return the current byte position of the source stream.
	 */
	int getPosition() {
		return source.getPosition();
	}

	/**
	 * Return the next byte as an unsigned quantity, but do not advance in
	 * the stream.
	 *
	 * @return the next byte from the stream as an unsigned value.
	 */
	int peek() {
		if ((pos >= limit) && (!fillBuffer())) {
			return -1;
		}
		// pos is not advanced, though an empty buffer is refilled first, so a later read() returns
		// this same byte.
		return buffer[pos] & 0xff;
	}

	/**
	 * Main function for running the stream from the command line.
	 *
	 * @param args an array set to the command line arguments for the program.
	 */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Usage: java jpdf.RunLengthStream <filename>");
			return;
		 }

		FileInput file = null;

		try{
			file = new FileInput(args[0]);
		}catch (IOException e) {
			System.err.println("I/O error: "+e.getMessage());
			return;
		}

		ByteSource input = new RangeStream(file, 0, -1, null);
		ByteSource stream = new RunLengthStream(input);
		int cval;
		stream.open();

		while ((cval=stream.read()) != -1) {
			System.out.print((char) cval);
		}
	}

	/**
	 * Open the stream.
	 */
	void open() {
		source.open();
		// Clearing limit and eof throws away any half-used run, so decoding restarts with the next
		// length byte.
		pos = 0;
		limit = 0;
		eof = false;
	}
}
