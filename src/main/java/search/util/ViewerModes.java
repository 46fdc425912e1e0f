package search.util;

/**
 * Code and name constants
 */
public interface ViewerModes {
	/**
	 * Single-letter code strings. Interface fields are implicitly public static final.
	 */
	String codeG = "G";
	String codeA = "A";
	String codeH = "H";
	String codeM = "M";
	String codeF = "F";
	String none = "None";
	String cgi = "CGI";
	String javaViewerCgi = "Java Viewer & CGI";
	String javaViewerByteServer = "Java Viewer & Byte Server";
}
