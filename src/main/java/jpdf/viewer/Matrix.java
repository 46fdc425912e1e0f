package jpdf.viewer;

/** Affine transformation matrix with scale, skew and translation parts. */

class Matrix implements Cloneable {
  
  /**
   * Row-vector form: a point (x, y) maps to (scaleX*x + skewX*y + translateX, skewY*x + scaleY*y +
   * translateY).
   */
  double scaleX, skewY, skewX, scaleY, translateX, translateY;
	
  /** Construct a new matrix with the given parameters. */
  Matrix(double scaleX, double skewY, double skewX, double scaleY, 
    double translateX, double translateY)
  {
    this.scaleX = scaleX;
    this.skewY = skewY;
    this.skewX = skewX;
    this.scaleY = scaleY;
    this.translateX = translateX;
    this.translateY = translateY;
  }
  
  public Object clone() {
    try
  	{
  	  // All fields are primitives, so the shallow copy is independent. The catch cannot run
  	  // because the class is Cloneable.
  	  return super.clone();
  	}
  	catch (CloneNotSupportedException ex) { throw new InternalPdfError(ex.getMessage()); }
  }
	
	double averageScale() {
    double dx = scaleX + skewX;
    double dy = skewY  + scaleY;
		// Pure scale s gives s: sqrt(0.5*(s*s + s*s)). A 90-degree rotation (0, 1, -1, 0) gives 1.
		return Math.sqrt( 0.5 * ( dx*dx + dy*dy ) );
	}

  Matrix scale(double factor) {
    return new Matrix(factor*scaleX, factor*skewY, factor*skewX, factor*scaleY,
      factor*translateX, factor*translateY);
  }
  
  /** Returns the product of this matrix and the given one
      (this matrix applied first, then m). */
  
  Matrix concatenate(Matrix m) {
	double a = scaleX, b = skewY, c = skewX, d = scaleY,
        h = translateX, v = translateY;
	// Combine transforms:
	Matrix newm = new Matrix(
	  a*m.scaleX + b*m.skewX,
	  a*m.skewY  + b*m.scaleY,
	  c*m.scaleX + d*m.skewX,
	  c*m.skewY  + d*m.scaleY,
	  h*m.scaleX + v*m.skewX + m.translateX,
	  h*m.skewY  + v*m.scaleY + m.translateY);
	return newm;
  }
	
  /** Converts a user-space offset to the corresponding device-space
      offset, rounded to the nearest pixel. */
  IntPair linearToDevice(Point2D p) {
    return new IntPair(
      (int) Math.floor(scaleX*p.x + skewX*p.y + 0.5), 
      (int) Math.floor(skewY*p.x  + scaleY*p.y + 0.5));
  }

  /** Applies the linear part of this matrix to an integer offset. */
  Point2D toUserLinear(IntPair offset) {
      // Omits the translation, so this suits distances and sizes, not positions.
      return new Point2D(
        scaleX*(double)offset.first + skewX*(double)offset.second, 
        skewY*(double)offset.first  + scaleY*(double)offset.second);
  }

  Point2D transformLinear(Point2D offset) {
      return new Point2D(
        scaleX*offset.x + skewX*offset.y, 
        skewY*offset.x  + scaleY*offset.y);
  }

  /** Converts a user-space point to the corresponding device-space
      point, rounded to the nearest pixel. */
  IntPair toDevice(Point2D p) {
    return new IntPair(
      (int) Math.floor(scaleX*p.x + skewX*p.y + translateX + 0.5), 
      (int) Math.floor(skewY*p.x  + scaleY*p.y + translateY + 0.5));
  }

  /** Applies this matrix to an integer point. */
  Point2D toUser(IntPair p) {
      return new Point2D(
        scaleX*(double)p.first + skewX*(double)p.second + translateX, 
        skewY*(double)p.first  + scaleY*(double)p.second + translateY);
  }

  Point2D transformPoint(Point2D p) {
      return new Point2D(
        scaleX*p.x + skewX*p.y + translateX, 
        skewY*p.x  + scaleY*p.y + translateY);
  }
}
