package app.document;

import java.util.Vector;

/**
 * PathSegments holds the points of a path or line in a vector graphic
 * element, together with a flag per point that marks curve points.
 */
class PathSegments implements Cloneable {

	/**
	 * ch and flags are parallel: every add appends to both, so index i of one always matches index
	 * i of the other.
	 */
	private Vector ch;
	private Vector flags;

	/**
	 * Construct a new path segments set.
	 * @param first the initial point used in path construction.
	 */
	PathSegments(PathPoint first) {
		ch = new Vector(16, 16);
		flags = new Vector(16, 16);
		// The constructor always stores a first point, so firstElement and lastElement never see
		// an empty vector.
		ch.addElement(first);
		flags.addElement(Boolean.FALSE);
	}

	/**
	 * Construct a clone of this PathSegments object with copies of its
	 * point and flag vectors.
	 *
	 * @return an object representing a clone of this PathSegment object.
	 */
	 public Object clone() {
		PathSegments p;

		try{
			p = (PathSegments) super.clone();
		}catch(CloneNotSupportedException e) {
			throw new HtmlParseException(e.getMessage());
		}

		// The vectors are cloned so points added to the copy do not show up in the original; the
		// PathPoint objects themselves are shared.
		p.ch = (Vector) ch.clone();
		p.flags = (Vector) flags.clone();
		return p;
	}

	/**
	 * Close a path by adding the first point again unless the last point
	 * already equals it.
	 */
	void closeLoop() {
		PathPoint first, last;

		first = (PathPoint) ch.firstElement();
		last = (PathPoint) ch.lastElement();

		// Points are compared by coordinates, not identity, so calling this twice adds the first
		// point only once.
		if ((first.x != last.x) || (first.y != last.y)) {
			ch.addElement(first);
			flags.addElement(Boolean.FALSE);
		}
	}

	/**
	 * Add a curved region to the current path. The first two points are
	 * flagged as curve points, the last one is not.
	 * @param pe first curve point.
	 * @param p1 second curve point.
	 * @param p2 end point of the curve.
	 */
	void addCurve(PathPoint pe, PathPoint p1, PathPoint p2) {
		// Two curve points followed by the end point, flagged true, true, false.
		ch.addElement(pe);
		flags.addElement(Boolean.TRUE);

		ch.addElement(p1);
		flags.addElement(Boolean.TRUE);

		ch.addElement(p2);
		flags.addElement(Boolean.FALSE);
	}

	/**
	 * Check whether the point at the given index is flagged as a curve
	 * point.
	 *
	 * @param i the index into the vector of markup information in the path.
	 * @return true if this is a smoothed point.
	 */
	boolean isSmooth(int i) {
		// i must be below size(); the flag list is always as long as the point list.
		return ( ((Boolean) flags.elementAt(i)).booleanValue() );
	}

	/**
	 * Get the last point in the set of path points.
	 * @return the last point used to construct this PathSegment set.
	 */
	PathPoint last() {
		return (PathPoint) ch.lastElement();
	}

	/**
	 * Get the number of points in the PathSegment set.
	 * @return the number of path points collected.
	 */
	int size() {
		return ch.size();
	}

	/**
	 * Get the point which is described by the location within the vector of
	 * collected points.
	 * @param  l the location within the vector; must be less than the size
	 *           of the path segments.
	 * @return the point at the location l within the path segment set.
	 */
	PathPoint point(int l) {
		return (PathPoint) ch.elementAt(l);
	}

	/**
	 * Add a point to the end of the PathSegment set.
	 * @param p the next point to add to the end of the PathSegment set.
	 */
	void addPoint(PathPoint p) {
		ch.addElement(p);
		flags.addElement(Boolean.FALSE);
	}
}
