package jpdf.viewer;

/**
 * StreamWrapper provides a simple implementation of a stream that is not
 * modified in any way.  Such an implementation is useful for providing a
 * placement surrogate in a stream hierarchy.
 */
class StreamWrapper extends ByteSource {

	private ByteSource source;
	private RangeStream parent;

	/**
	 * Create a new stream wrapper object. The wrapper offers no internal
	 * buffering; reads and peeks go straight to the source stream.
	 *
	 * @param source the source stream for the wrapped reader which operates on
	 *          or passes through data in this class.
	 * @param parent the RangeStream object returned as the parent of this
	 *          wrapper.
	 */
	StreamWrapper(ByteSource source, RangeStream parent) {
		// The wrapper keeps its own parent instead of asking the source, so getParent() can differ
		// from source.getParent().
		this.source = source;
		this.parent = parent;
	}

	/**
	 * Resetting has no effect on a wrapper.
	 */
	void reset() {
		// Neither reset() nor open() reaches the source; whoever owns the source must open or
		// reset it directly.
		return;
	}

	/**
	 * Get the base stream object, which is the wrapper itself.
	 *
	 * @return this stream.
	 */
	ByteSource asStream() {
		// Returns the wrapper itself, not source.asStream(), so callers see the wrapper as the
		// base stream. RunLengthStream and ForwardingStream delegate instead.
		return this;
	}

	/**
	 * Read data from the stream and return it as an unsigned byte.
	 *
	 * @return read the next unsigned byte from the stream.
	 */
	int read() {
		return source.read();
	}

	/**
	 * Get the range stream given when the wrapper was created.
	 *
	 * @return the range stream in which this stream object is contained.
	 */
	RangeStream getParent() {
		return parent;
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
		// Buffering and lookahead are those of the source, as the wrapper keeps no state of its
		// own.
		return source.peek();
	}

	/**
	 * Opening has no effect on a wrapper.
	 */
	void open() {
		return;
	}
}
