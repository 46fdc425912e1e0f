package jpdf.viewer;

/**
 * ForwardingStream is a stream that yields no data of its own but forwards
 * reset, position and parent requests to its source stream.
 */
class ForwardingStream extends ByteSource {

	private ByteSource source;

	/**
	 * Construct a new forwarding stream.
	 *
	 * @param source the source stream object of which this stream is a forwarding
	 *          stream.
	 */
	ForwardingStream(ByteSource source) {
		// The source is the only state; every answer other than data comes from it.
		this.source = source;
	}

	/**
	 * Reset the underlying stream.
	 */
	void reset() {
		source.reset();
	}

	/**
	 * Get the base stream object associated with the current location.
	 *
	 * @return the base stream of the source.
	 */
	ByteSource asStream() {
		return source.asStream();
	}

	/**
	 * Reading always reports the end of the stream.
	 *
	 * @return always -1.
	 */
	int read() {
		// read() and peek() always return -1, so consumers see no data while position and parent
		// still come from the source.
		return -1;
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
	 * Peeking always reports the end of the stream.
	 *
	 * @return always -1.
	 */
	int peek() {
		return -1;
	}

	/**
	 * Opening has no effect.
	 */
	void open() {
		// Unlike reset(), open() is not forwarded, so the source is left as it is.
		return;
	}
}
