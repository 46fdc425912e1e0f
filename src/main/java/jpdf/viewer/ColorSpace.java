/*
 * Builds a color model from a PDF color space, given as a name or an array, and converts component
 * values into a CmykColor. Both constructors set the type and component count. The Object
 * constructor sends names and calibrated arrays through readName; for indexed spaces it also reads
 * a hival and a lookup table from a byte stream or a string. setColor either passes values
 * straight to gray, RGB or CMYK, or rounds the first value to a table index and scales that
 * entry's bytes to 0..1. clone copies fields only, so a clone shares the lookup table.
 */
package jpdf.viewer;

class ColorSpace implements Cloneable {
	static final int GRAY = 1;
	static final int CMYK = 2;
	static final int RGB = 3;
	/**
	 * Interned so that the == comparisons in the constructor and readName match equal names, as
	 * long as incoming names are interned too.
	 */
	private static final String DEVICE_GRAY_NAME = "/DeviceGray".intern();
	private static final String GRAY_ABBR = "/G".intern();
	private static final String CAL_GRAY_NAME = "/CalGray".intern();
	private static final String DEVICE_RGB_NAME = "/DeviceRGB".intern();
	private static final String RGB_ABBR = "/RGB".intern();
	private static final String CAL_RGB_NAME = "/CalRGB".intern();
	private static final String DEVICE_CMYK_NAME = "/DeviceCMYK".intern();
	private static final String CMYK_ABBR = "/CMYK".intern();
	private static final String CAL_CMYK_NAME = "/CalCMYK".intern();
	private static final String INDEXED_NAME = "/Indexed".intern();
	private static final String INDEXED_ABBR = "/I".intern();
	private int type;
	private boolean indexed;
	private int componentCount;
	private int hival;
	private byte[][] lookup;


	/**
	 * An unknown type leaves componentCount at 0, and the space is never indexed.
	 */
	ColorSpace(int type) 
	{
		this.type = type;
		indexed = false;
		switch (type) {
		case GRAY:
			componentCount = 1;
			break;
		case CMYK:
			componentCount = 4;
			break;
		case RGB:
			componentCount = 3;
			break;
		default:
		}		 
		lookup = null;
	}


	ColorSpace(Object colorSpace) throws PdfException 
	{
		PdfArray array = null;
		lookup = null;
		indexed = false;
		if (colorSpace instanceof String) {
			readName(colorSpace);
		} else if (colorSpace instanceof PdfArray) {
			array = (PdfArray)colorSpace;
			Object first = array.get(0);			
			// In an indexed array, element 1 is the base space, element 2 is hival and element 3
			// is the table.
			if (first == INDEXED_NAME || first == INDEXED_ABBR) {
				indexed = true;
				readName(array.get(1));
			} else {
				readName(colorSpace);
			}
		} else {
			throw new PdfException("Bad color space");
		}
		if (indexed) { 
			Object hivalValue = null;		 
			if ((hivalValue = array.get(2)) instanceof Integer) {
				hival = ((Integer)hivalValue).intValue();
			} else {
				throw new PdfException("Bad color space");
			}
			// An indexed color table holds at most 256 entries (hival 0..255)
			if (hival < 0 || hival > 255) {
				throw new PdfException("Bad color space");
			}
			// The table has hival+1 rows of componentCount bytes each; for example, hival 15 in
			// RGB needs 48 bytes.
			lookup = new byte[hival+1][componentCount];
			Object tab = array.get(3);
			// A FontFile entry is passed through ObjectResolver.resolve before the type tests
			// below.
			if (tab instanceof FontFile) {
				tab = ObjectResolver.resolve((FontFile)tab);
			}
			if (tab instanceof ByteSource) {
				ByteSource cs = (ByteSource)tab;
				cs.open();
				try {
				int value;
				for (int i=0; i <= hival; i++) {
					for (int j=0; j < componentCount; j++) {
						if ((value = cs.read()) == -1) {
							throw new PdfException("Bad color space");
						} else {
							lookup[i][j] = (byte)value;
						}
					}
				}
				} finally {
					// Runs even when a short read throws, so the stream is always closed.
					cs.close();
				}
			} else if (tab instanceof PdfString) {
				String table = ((PdfString)tab).getValue();
				// Shorter strings are rejected, while extra characters past the table are ignored.
				if (table.length() < (hival+1)*componentCount) {
					throw new PdfException("Bad color space");
				}
				int pos = 0;
				for (int i=0; i <= hival; i++) {
					for (int j=0; j < componentCount; j++) {
						// The cast keeps only the low 8 bits of each character.
						lookup[i][j] = (byte)table.charAt(pos++);
					}
				}
			} else {
				throw new PdfException("Bad color space");
			}
		}
	}


	public Object clone() 
	{
		try {
			return super.clone();	 // All we need to do is copy fields
		} catch (CloneNotSupportedException e) {
			throw new InternalPdfError(e.getMessage());
		}
	}


	void setColor(double[] values, CmykColor res) 
	{	 
		if (indexed) {
			// Rounds to the nearest index and clamps it to 0..hival; for example, 3.6 becomes 4,
			// -2 becomes 0, and 300 with hival 255 becomes 255.
			int index = values[0] + 0.5 < 0 ? 0 : (int)(values[0] + 0.5);
			if (index > hival) {
				index = hival;
			}
			// Lookup bytes are unsigned component values 0..255
			switch (type) {
			case CMYK:
				// Byte 0xFF gives 1.0 and byte 0x80 gives 128/255, about 0.502.
				res.setCmyk((lookup[index][0] & 0xFF)/255.0, (lookup[index][1] & 0xFF)/255.0,
						(lookup[index][2] & 0xFF)/255.0, (lookup[index][3] & 0xFF)/255.0);
				break;
			case RGB:
				res.setRgb((lookup[index][0] & 0xFF)/255.0, (lookup[index][1] & 0xFF)/255.0,
						(lookup[index][2] & 0xFF)/255.0);
				break;
			case GRAY:
				res.setGray((lookup[index][0] & 0xFF)/255.0);
				break;
			}
		} else {
			// Values are passed unchanged, and the array must hold at least componentCount
			// entries.
			switch (type) {
			case CMYK:
				res.setCmyk(values[0], values[1], values[2], values[3]);
				break;
			case RGB:
				res.setRgb(values[0], values[1], values[2]);
				break;
			case GRAY:
				res.setGray(values[0]);
			}
		}
	}


	int getHival()
	{
		return hival;
	}


	/**
	 * Returns raw 0..255 values, not scaled ones, and is meaningful only for indexed spaces, since
	 * lookup is built only then.
	 */
	double[] getLookupEntry(int i)
	{
		double[] res = new double[componentCount];
		for (int j=0; j < componentCount; j++) {
			res[j] = lookup[i][j] & 0xFF;
		}
		return res;
	}


	int getType()
	{
		return type;
	}


	int getComponentCount()
	{
		return componentCount;
	}


	int getValueCount()
	{
		// An indexed color is given by a single value, its table index.
		return indexed ? 1 : componentCount;
	}


	boolean isIndexed()
	{
		return indexed;
	}


	/**
	 * For arrays, only the first element is examined to choose the type.
	 */
	private void readName(Object colorSpace) throws PdfException
	{
		if (colorSpace == DEVICE_GRAY_NAME || colorSpace == GRAY_ABBR) {
			type = GRAY;
			componentCount = 1;
		} else if (colorSpace == DEVICE_RGB_NAME || colorSpace == RGB_ABBR) {
			type = RGB;
			componentCount = 3;
		} else if (colorSpace == DEVICE_CMYK_NAME || colorSpace == CMYK_ABBR) {
			type = CMYK;
			componentCount = 4;
		} else if (colorSpace instanceof PdfArray) {
			// calibrated spaces are treated like the matching device spaces
			PdfArray arr = (PdfArray)colorSpace;
			Object first = arr.get(0);
			if (first == CAL_GRAY_NAME) {
				type = GRAY;
				componentCount = 1;
			} else if (first == CAL_RGB_NAME) {
				type = RGB;
				componentCount = 3;
			} else if (first == CAL_CMYK_NAME) {
				type = CMYK;
				componentCount = 4;
			} else {
				throw new PdfException("Bad color space");
			}
		} else {
			throw new PdfException("Bad color space");
		}
	}

}
