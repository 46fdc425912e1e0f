package search.util;

/**
 * Interface that provides access to the constants 
 * used for the viewer modes. 
 */
public interface ViewerModes {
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
