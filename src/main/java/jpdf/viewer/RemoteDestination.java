package jpdf.viewer;

/**
 * An object of this class represents a goto remote link.  These
 * go to destinations in other PDF files.  A RemoteDestination object contains 
 * a file name, specifying the PDF file that contains the destination, and a 
 * destination  within that file.  The destination can be specified either as 
 * the name of a named destination in that file, or as an explicit
 * ExplicitDestination.
 */
class RemoteDestination extends Destination {
	private String file;
	private ExplicitDestination destArray = null;
	private String destName = null;
	

	/**
	 * Construct a RemoteDestination from a file specification and an
	 * object specifying the destination in that file.  The dest parameter 
	 * can either be an explicit destination, given as a PdfArray that is 
	 * suitable for use as the first parameter to an ExplicitDestination
	 * constructor, or a named destination given as a String or PdfString.
	 * For a String, it is assumed that the name includes an initial slash
	 * character.
	 */
	RemoteDestination(Object fileSpec, Object dest) throws PdfException 
	{
		// The file name is resolved before the destination, so a bad file spec fails first.
		file = Destination.getFileName(fileSpec);
		// A name given as a String loses its leading slash, so "/Chap1" becomes "Chap1". A
		// PdfString value is kept as it is.
		if (dest instanceof String && ((String)dest).charAt(0) == '/') {
			destName = ((String)dest).substring(1);
		} else if (dest instanceof PdfString) {
			destName = ((PdfString)dest).getValue();
		} else if (dest instanceof PdfArray) {
			// Exactly one of destName and destArray is set. The other stays null, which the
			// getters use to tell the forms apart.
			destArray = new ExplicitDestination((PdfArray)dest, false);
		} else {
			// Any other type, including null, is rejected.
			throw new PdfException("Illegal annotation destination"); 
		}
	}


	/**
	 * Get an explicit format destination, or null if the RemoteDestination 
	 * was specified using a destination name.
	 */
	ExplicitDestination getDestArray() 
	{
		return destArray;
	}


	/**
	 * Get the name of the REMOTE file containing the destination.
	 */
	String getFile() 
	{
		return file; 
	}

	
	/**
	 * Get the name of the destination in the remote file, or null if the
	 * destination was specified in explicit format.
	 * <p>Note that this name does not include the initial slash.  It should 
	 * be resolved IN THE REMOTE FILE by looking up the name in two possible 
	 * ways, either as /Dests/&lt;name&gt; or as /Names/Dests/&lt;name&gt;.  
	 */
	String getDestName() 
	{
		return destName;
	}
	
}
