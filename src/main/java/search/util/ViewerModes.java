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

	/*
	 * The viewer mode codes, an internal representation for each 
	 * of these. 
	 */
	public static final String modeCodeG = "G";
	/**
	 * Interface constants are implicitly public, static and final. Implementing classes can use
	 * them without qualification.
	 */
	public static final String modeCodeA = "A";
	public static final String modeCodeH = "H";
	public static final String modeCodeM = "M";
	public static final String modeCodeF = "F";

	/*
	 * The various modes, in readable form.
	 */
	public static final String modeNone = "None";
	/**
	 * These readable names are plain display strings; nothing here maps them to the codes above.
	 */
	public static final String modeCgi = "CGI";
	public static final String modeViewerCgi = "Java Viewer & CGI";
	public static final String modeViewerByteServer = "Java Viewer & Byte Server";
}
