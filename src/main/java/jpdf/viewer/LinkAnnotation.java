package jpdf.viewer;

/**
 * Information about a link annotation, including the "action" to take when 
 * the annotation is clicked.  The action is represented by a Destination 
 * object.  LinkAnnotations are created by reading an annotation dictionary 
 * from a PDF file.
 */
class LinkAnnotation {
	private static final String RECT_KEY = "/Rect".intern();
	private static final String BORDER_KEY = "/Border".intern();
	private static final String DEST_KEY = "/Dest".intern();
	private static final String ACTION_KEY = "/A".intern();
	private static final String SUBTYPE_KEY = "/S".intern();
	private static final String GOTO_NAME = "/GoTo".intern();
	private static final String GOTO_REMOTE_NAME = "/GoToR".intern();
	private static final String DEST_SHORT_KEY = "/D".intern();
	private static final String FILE_KEY = "/F".intern();
	private static final String LAUNCH_NAME = "/Launch".intern();
	private static final String URI_NAME = "/URI".intern();
	private Point2D lowerLeft;
	private Point2D upperRight;
	double borderWidth;
	Destination action;


	 /**
	 * Construct the linkAnnotation.  The parameter should be a pdf
	 * annotation dictionary.
	 */
	LinkAnnotation(PdfDictionary dict) throws PdfException
	{
		// Rect must be an array of at least four numbers.
		Object rectValue = dict.getValue(RECT_KEY);
		if (! (rectValue instanceof PdfArray)) {
			throw new PdfException("Annotation rectangle is wrong type");
		}
		PdfArray rect = (PdfArray)rectValue;
		Object corner;
		double x1,x2,y1,y2;
		if (! ((corner = rect.get(0)) instanceof Number)) {
			throw new PdfException("Bad annotation rectangle");
		}
		x1 = ((Number)corner).doubleValue();
		if (! ((corner = rect.get(1)) instanceof Number)) {
			throw new PdfException("Bad annotation rectangle");
		}
		y1 = ((Number)corner).doubleValue();
		if (! ((corner = rect.get(2)) instanceof Number)) {
			throw new PdfException("Bad annotation rectangle");
		}
		x2 = ((Number)corner).doubleValue();
		if (! ((corner = rect.get(3)) instanceof Number)) {
			throw new PdfException("Bad annotation rectangle");
		}
		y2 = ((Number)corner).doubleValue();
		// The corners are normalized so lowerLeft is never above or right of upperRight. For
		// example, [100 50 20 80] becomes (20,50) and (100,80).
		if (x1 > x2) {
			double temp = x1;
			x1 = x2;
			x2 = temp;
		}
		if (y1 > y2) {
			double temp = y1;
			y1 = y2;
			y2 = temp;
		}
		lowerLeft = new Point2D(x1,y1);
		upperRight = new Point2D(x2,y2);
		// Read the border width, or assume 0 if there is no border entry.
		borderWidth = 0;
		Object border = dict.getValue(BORDER_KEY);
		if (border != null) {
			if (! (border instanceof PdfArray)) {
				throw new PdfException("Annotation border is wrong type");
			}
			// The width is the third element of the Border array. A shorter or non-numeric array
			// is rejected.
			Object bw = ((PdfArray)border).get(2);
			if (! (bw instanceof Number)) {
				throw new PdfException("Bad annotation border");
			}
			borderWidth = ((Number)bw).doubleValue();
		}
		// Read the action.  This could contain named destinations
		Object dest = dict.getValue(DEST_KEY);
		// A Dest entry takes precedence, and A is not read when both are present.
		if (dest != null) {
			action = new NamedLinkAction(dest);
		} else {
			Object actionDict = dict.getValue(ACTION_KEY);
			// With neither Dest nor a dictionary-valued A, the annotation is rejected.
			if (! (actionDict instanceof PdfDictionary)) {
				throw new PdfException("Missing annotation destination/action");
			}			
			PdfDictionary pdfDict = (PdfDictionary)actionDict; 
			Object subtype = pdfDict.getValue(SUBTYPE_KEY);
			// Subtypes are compared by identity against the interned names.
			if (subtype == GOTO_NAME) {
				action = new NamedLinkAction(pdfDict.getValue(DEST_SHORT_KEY));
			} else if (subtype == GOTO_REMOTE_NAME) {
				action = new RemoteDestination(pdfDict.getValue(FILE_KEY), pdfDict.getValue(DEST_SHORT_KEY));
			} else if (subtype == LAUNCH_NAME) {
				action = new LaunchAction(pdfDict);
			} else if (subtype == URI_NAME) {
				// The URI action keeps its target under the same key as its subtype name.
				action = new UriLinkAction(pdfDict.getValue(URI_NAME));
			} else if (subtype instanceof String && ((String)subtype).charAt(0) == '/') {
				// any other named action type is kept by name only
				action = new LinkUnknownAction((String)subtype);
			} else {
				throw new PdfException("Bad annotation action");
			}
		}
	}
	

	/**
	 * Return the action associated with this annotation.  Note that the 
	 * action can be of a type not recognized by this class.
	 */
	Destination getAction() 
	{
		return action;
	}


	/**
	 * Get the border width, as specified in the annotation dictionary, or 0
	 * if the dictionary gives none.
	 */
	double getBorderWidth() 
	{
		return borderWidth;
	}


	/**
	 * Get the lower-left corner of the annotation, as specified in the
	 * annotation dictionary.
	 */
	Point2D getLowerLeft() 
	{
		return lowerLeft;
	}


	/**
	 * Get the upper-right corner of the annotation, as specified in the
	 * annotation dictionary.
	 */
	Point2D getUpperRight() 
	{
		return upperRight;
	}


	/**
	 * Test whether a given point is contained in the rectangle of this 
	 * annotation.  A non-zero border width is not taken into account.
	 */
	boolean contains(Point2D p) 
	{
		// The test is inclusive, so points on the edges count as inside.
		return lowerLeft.x <= p.x && p.x <= upperRight.x && lowerLeft.y <= p.y 
				&& p.y <= upperRight.y;
	}
	
}
