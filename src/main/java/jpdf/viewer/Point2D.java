package jpdf.viewer;

/**
 * The class Point2D represents points in the plane.  The coordinates of
 * the point are of type double.  This class is "package private," that
 * is, it is not public, and can only be used within this package.
 */
class Point2D implements Cloneable {

   /** The x and y coordinates of this point.  These are visible within the
    * package so that others can access the fields directly; otherwise, we
    * must use methods like getX() to deal with the coordinate values. */
	double x,y;  


    /**
	 * Create a point with the specified coordinates.
	 */
	Point2D(double x, double y) 
	{
		this.x = x;
		this.y = y;
	}


	/**
	 * Returns a new copy of this point.
	 */
	public Object clone() 
	{
		// Builds a fresh point instead of calling super.clone, so there is no
		// CloneNotSupportedException to handle.
		return new Point2D(x,y);  
	}


	/**
	 * Return a string representation of this point.
	 */
	public String toString() 
	{
		// For example, the point (1, 2.5) prints as "(1.0,2.5)".
		return "(" + x + "," + y + ")";
	}
	
}
