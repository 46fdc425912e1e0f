package jpdf.viewer;

import java.util.Vector;

/** A path always holds at least its starting point. */

class Path implements Cloneable {

  /**
   * points and curveFlags are parallel: every add appends to both, so index i in one matches index
   * i in the other.
   */
  private Vector points = new Vector(16, 16);
  private Vector curveFlags = new Vector(16, 16);

  Path(Point2D initialPoint) {
    points.addElement(initialPoint);
    curveFlags.addElement(Boolean.FALSE);
  }

  public Object clone() {
    Path copy;
    try
    {
      // The vectors are copied so edits to the clone do not change this path. The Point2D elements
      // themselves are still shared.
      copy = (Path) super.clone();
    } catch (CloneNotSupportedException ex) { throw new InternalPdfError(ex.getMessage()); }
    copy.points = (Vector) points.clone();
    copy.curveFlags = (Vector) curveFlags.clone();
    return copy;
  }

  /** Closes the path by adding its first point again, unless the path
      already ends there. */
  void closePathIfOpen() {
    // If first != last, close path.
    Point2D first, last;
    first = (Point2D) points.firstElement();
    last = (Point2D) points.lastElement();
    // Exact double comparison: a last point that differs from the first only by rounding still
    // adds a closing point.
    if (first.x != last.x	|| first.y != last.y) {
	  // Appends the same Point2D object as the first element, not a copy.
	  points.addElement( first );
   	  curveFlags.addElement(Boolean.FALSE);
    }
  }

  /** Add a curved element to this path. */
  void addCurve(Point2D controlAt1, Point2D controlAt2, Point2D endsAt)
    {
      // Two control points flagged TRUE and then an end point flagged FALSE, so a curve always
      // adds three entries.
      points.addElement( controlAt1 );
      curveFlags.addElement(Boolean.TRUE);

      points.addElement( controlAt2 );
      curveFlags.addElement(Boolean.TRUE);

      points.addElement( endsAt );
      curveFlags.addElement(Boolean.FALSE);
  }
  
  /** Returns true if the given element is a control point. */
  boolean isControlPoint(int pointIndex)
  {
    return ((Boolean) curveFlags.elementAt(pointIndex)).booleanValue();
  }

  /** Returns the last registered point in a path. */
  Point2D lastPoint() {
    return (Point2D) points.lastElement();
  }

  /** Returns the number of registered points in a path. */
  int pointCount() {
    return points.size();
  }

  /** Return the indicated point in a path. */
  Point2D pointAt(int pointIndex) {
    return (Point2D) points.elementAt(pointIndex);
  }

  /** Add an element to this path. */
  void lineTo(Point2D endsAt)
    {
      points.addElement( endsAt );
      curveFlags.addElement(Boolean.FALSE);
    }
  
}
