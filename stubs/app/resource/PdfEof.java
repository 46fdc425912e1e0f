package app.resource;

import java.io.IOException;

/**
 * Stand-in for the licence decoder app.resource.PdfEof, a licence part that is
 * not in this repository. It holds no key and decodes nothing: every call
 * refuses, so TrialTreeCheck and ExpiryTwo report expired.
 */
public class PdfEof {
	public static char[] decodeString(String s) throws IOException {
		throw new IOException("licence decoder not available");
	}

	public static byte[] decodeBytes(byte[] b) throws IOException {
		throw new IOException("licence decoder not available");
	}
}
