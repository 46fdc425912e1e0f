package itm.nr.expire;

/**
 * Stand-in for the licence decoder, which is not part of this repository. It decodes
 * nothing: every call is refused, so each limit check that reads its limit through it
 * reports the limit as exceeded.
 */
public class Decoder {

	public static char[] decode(String coded) {
		throw new IllegalArgumentException("licence decoder not available");
	}
}
