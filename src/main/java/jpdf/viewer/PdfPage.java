package jpdf.viewer;

/** Object representing one page of a pdf document */

class PdfPage {
	static private final String  ANNOTS_KEY = ("/Annots".intern());
	static private final String  CONTENTS_KEY = ("/Contents".intern());
	static private final String  FONT_KEY = ("/Font".intern());

	/** Document page number. */ 
	private int  pageNumber;
	/** Inherited page attributes. */
	private PageGeometry geometry;
	/** Object or array of objects referred to by Annots. */
	private Object  annotations;
	/** Reference or array holding the content commands. */
  private Object contents;

	/** Parse page dictionary for attributes. */
	PdfPage(int _pn, PdfDictionary pg,  PageGeometry _geo)
		throws PdfException
	{
		pageNumber = _pn;
		geometry = _geo;

		annotations = null;
		contents = null;

		// Inherited properties are stored in PageGeometry.
		annotations = pg.get(ANNOTS_KEY);
		// Annots and Contents must each be a FontFile, a PdfArray or absent; any other type fails
		// construction of the whole page.
		if (!(annotations instanceof FontFile) && !(annotations instanceof PdfArray) && annotations != null) {
		    throw new PdfException("Page annotations object (page " + pageNumber
		    + ") is wrong type");
		}

		contents = pg.get(CONTENTS_KEY);
		if (!(contents instanceof FontFile) && !(contents instanceof PdfArray) && contents != null) {
		    throw new PdfException("Page contents object (page " + pageNumber
		    + ") is wrong type");
		}
	}

	/** Render this page to the given target, at the given scale,
	    with the given rotation in degrees added to the page's own rotation. */
	void renderTo(PdfRenderTarget target, int scale, int rotation) {
		int localRotation = rotation + getRotation();
		// Only one adjustment is made, so the sum must lie in -360..719: 270 + 180 = 450 gives 90.
		if (localRotation >= 360)
			localRotation -= 360;
		else if (localRotation < 0)
			localRotation += 360;
		PageRenderer renderer = new PageRenderer(target, pageNumber, 
        geometry.getResources(), scale, getMediaBoxMin(), getMediaBoxMax(), isCropped(), 
				getCropBoxMin(), getCropBoxMax(), localRotation);
		Object localContents = contents;
		// A FontFile value is resolved through ObjectResolver at render time; when nothing is
		// found, nothing is drawn.
		if (localContents instanceof FontFile)
			localContents = ObjectResolver.resolve((FontFile) localContents);
		if (localContents != null)
			renderer.render(localContents);
	}

	/** Return the annotations page object, resolving a reference if needed. */
  Object getAnnotations() {
 		return  ( annotations instanceof FontFile
      ? ObjectResolver.resolve( (FontFile) annotations )
      : annotations);
  }
  
	/** Returns the bottom left corner of the crop box of this page. */
	Point2D getCropBoxMin() { return geometry.getCropBoxMin(); }
	
	/** Returns the top right corner of the crop box of this page. */
	Point2D getCropBoxMax() { return geometry.getCropBoxMax(); }
	
	/** Returns the font resources dictionary for this page, or null if none defined. */
  PdfDictionary getFontResources() {
    PdfDictionary resources = geometry.getResources();
    if (resources == null) return null;
    // Null is returned both when no resources exist and when /Font is not a dictionary.
    Object fontResources = resources.getValue(PdfPage.FONT_KEY);
    if (fontResources instanceof PdfDictionary)
    	return (PdfDictionary) fontResources;
    else
    	return null;
  }
  
	/** Returns the height of this page as defined by its media box. */
	double getHeight() { return geometry.getMediaBoxMax().y - geometry.getMediaBoxMin().y; }
  
	/** Returns the number of degrees for this page to be rotated. */
	int getRotation() { return geometry.getRotation(); }

	/** Returns the bottom left corner of the media box of this page. */
	Point2D getMediaBoxMin() { return geometry.getMediaBoxMin(); }

	/** Returns the top right corner of the media box of this page. */
	Point2D getMediaBoxMax() { return geometry.getMediaBoxMax(); }
	
	/** Returns whether a crop box has been defined for this page. */
	boolean isCropped() { return geometry.isCropped(); }
	
	/** Returns the width of this page as defined by its media box. */
	double getWidth() { return geometry.getMediaBoxMax().x - geometry.getMediaBoxMin().x; }
	
}
