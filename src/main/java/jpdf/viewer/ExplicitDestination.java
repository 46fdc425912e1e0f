/*
 * Parses a PDF explicit destination array into a type code, a target page and view coordinates.
 * The constructor reads the first element as either a page object or an integer page number, picks
 * the fit type from the second element by identity against interned names, then reads the numeric
 * operands that type needs, throwing PdfException on any mismatch. The getters only return what
 * the constructor stored, and no method here changes it afterwards.
 */
package jpdf.viewer;

/**
 *  This class represents a parsed PDF destination, plus an optional page.
 */
class ExplicitDestination
{
    // ========================
    // Attributes
    // ========================
  private static final String
    XYZ_NAME = "/XYZ".intern(),
    FIT_NAME = "/Fit".intern(),
    FIT_H_NAME = "/FitH".intern(),
    FIT_V_NAME = "/FitV".intern(),
    FIT_R_NAME = "/FitR".intern(),
    FIT_B_NAME = "/FitB".intern(),
    FIT_BH_NAME = "/FitBH".intern(),
    FIT_BV_NAME = "/FitBV".intern();

    // ========================
    // Constants
    // ========================
    final static int TYPE_XYZ = 1;
    final static int TYPE_FIT = 2;
    final static int TYPE_FIT_H = 3;
    final static int TYPE_FIT_V = 4;
    final static int TYPE_FIT_R = 5;
    final static int TYPE_FIT_B = 6;
    final static int TYPE_FIT_BH = 7;
    final static int TYPE_FIT_BV = 8;

    // ========================
    // State
    // ========================
    private int type;
    /**
     * Assigned only when constructed by reference; otherwise it stays null, which is what hasPage
     * tests.
     */
    private FontFile page = null;
    /**
     * Stays 0 for by-reference destinations, since only the other branch assigns it.
     */
    private int pageIndex = 0;
    /**
     * Fit and FitB leave both points at (0,0), and any coordinate a one-operand type does not read
     * stays 0.0.
     */
    private Point2D origin = new Point2D(0.0, 0.0);
    private Point2D corner = new Point2D(0.0, 0.0);
    /**
     * Holds 0.0 both when the zoom element is absent and when it is given as 0, so only isZoomSet
     * tells the two cases apart.
     */
    double zoom = 0.0;
    /**
     * Assigned only in the XYZ branch, so for every other type these keep Java's default of false.
     */
    boolean
        leftSet, topSet, zoomSet;

    // ========================
    // Constructor
    // ========================
    ExplicitDestination(PdfArray dest, boolean byReference)
    throws PdfException
    {
        Object
        v;

        // The first element is either a page reference or a page number
        if (byReference)
        { if (!((v = dest.get(0)) instanceof FontFile))
            { throw new PdfException("Bad annotation destination");
            }
            page = (FontFile)v;
        }
        else
        { if (!((v = dest.get(0)) instanceof Integer))
            { throw new PdfException("Bad annotation destination");
            }
            // The stored number is one higher than the element: an element of 0 gives pageIndex 1.
            pageIndex = ((Integer)v).intValue() + 1;
        }
        Object fit = dest.get(1);
        // The comparison is by reference, so it matches only when the element is the same object
        // as the interned constant; an equal but separate string falls through to the unknown-type
        // exception.
        if (fit == XYZ_NAME) {
            type = TYPE_XYZ;
            double left = 0.0;
            double top = 0.0;
            Object v1 = dest.get(2);
            // A null element leaves the flag false and left at 0.0, while any other non-number
            // throws.
            if (v1 == null) { leftSet = false; }
            else if (!(v1 instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            else {
                leftSet = true;
                left = ((Number) v1).doubleValue();
            }
            Object v2 = dest.get(3);
            if (v2 == null) { topSet = false; }
            else if (!(v2 instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            else {
                topSet = true;
                top = ((Number) v2).doubleValue();
            }
            // Built after both checks, so an omitted coordinate contributes 0.0: with no left
            // element and a top of 500, origin is (0,500) and only topSet is true.
            origin = new Point2D(left, top);
            zoom = 0.0;
            Object v3 = dest.get(4);
            if (v3 == null) {
                zoomSet = false;
            }
            else if (!(v3 instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            } else {
                zoomSet = true;
                zoom = ((Number) v3).doubleValue();
            }
        }
        else if (fit == FIT_NAME) {
            // Fit and FitB read nothing past the type name, so a longer array is accepted without
            // complaint.
            type = TYPE_FIT;
        }
        else if (fit == FIT_H_NAME) {
            type = TYPE_FIT_H;
            // Unlike XYZ, a null operand throws here, because null is never an instance of Number.
            if (!((v = dest.get(2)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            double top = ((Number)v).doubleValue();
            origin = new Point2D(0.0, top);
        }
        else if (fit == FIT_V_NAME) {
            type = TYPE_FIT_V;
            if (!((v = dest.get(2)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            double left = ((Number)v).doubleValue();
            origin = new Point2D(left, 0.0);
        }
        else if (fit == FIT_R_NAME) {
            // Operands are read in the order left, bottom, right, top, so [page /FitR 10 20 300
            // 400] gives origin (10,20) and corner (300,400).
            type = TYPE_FIT_R;
            if (!((v = dest.get(2)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            double left = ((Number)v).doubleValue();
            if (!((v = dest.get(3)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            double bottom = ((Number)v).doubleValue();
            origin = new Point2D(left, bottom);
            if (!((v = dest.get(4)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            double right = ((Number)v).doubleValue();
            if (!((v = dest.get(5)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            double top = ((Number)v).doubleValue();
            corner = new Point2D(right, top);
        }
        else if (fit == FIT_B_NAME) {
            type = TYPE_FIT_B;
        }
        else if (fit == FIT_BH_NAME) {
            type = TYPE_FIT_BH;
            if (!((v = dest.get(2)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            double top = ((Number)v).doubleValue();
            origin = new Point2D(0.0, top);
        }
        else if (fit == FIT_BV_NAME) {
            type = TYPE_FIT_BV;
            if (!((v = dest.get(2)) instanceof Number)) {
                throw new PdfException("Bad annotation destination position");
            }
            double left = ((Number)v).doubleValue();
            origin = new Point2D(left, 0.0);
        }
        else {
            // Any name outside the eight constants, or a second element that is not such a name,
            // ends construction here.
            throw new PdfException("Unknown annotation destination type");
        }
    }

    // Check whether an element was given in the destination array
    boolean isLeftSet() {
        return leftSet;
    }

    boolean isTopSet() {
        return topSet;
    }

    boolean isZoomSet() {
        return zoomSet;
    }

    // Get destination type
    int getType() {
        return type;
    }

    // Get page number if destination is not by reference
    int getPageIndex() {
        return pageIndex;
    }

    // Get page reference if destination is by reference
    FontFile getPage() {
        return page;
    }

    // Get view origin
    Point2D getOrigin() {
        // Returns the stored instance itself, so a caller holds the same object as this
        // destination.
        return origin;
    }

    // Get view corner
    Point2D getCorner() {
        return corner;
    }

    // Get view zoom
    double getZoom() {
        return zoom;
    }

    // Check for by-reference destination
    boolean hasPage() {
        // True only for destinations built with byReference, because that branch stores an object
        // it has already checked with instanceof, which is never null.
        return (page != null);
    }
}
