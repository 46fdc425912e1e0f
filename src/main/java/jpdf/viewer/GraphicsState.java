/*
 * Tracks the rendering state for a page: a device transform built from resolution, page corners,
 * rotation and flip, plus colours, line style, text parameters and the path under construction.
 * Path operations move the current point along with the path. Text positioning maps points through
 * the text matrix only, not the device transform. saveState returns a deep copy whose parent is
 * the saved state; getBaseState reaches only that one parent, or the state itself when it has
 * none. Device sizes come from the transform's average scale, rounded to whole pixels.
 */
package jpdf.viewer;

class GraphicsState implements Cloneable
{
   private Matrix            ctm;
   private Point2D           originCorner,  cornerB;
   private int               widthPx,  heightPx;

   private ColorSpace        fillColorSpace,  strokeColorSpace;
   private CmykColor         fillColor,  strokeColor;

   private double            zoom;

   private double[]          dashArray;
   private double            dashPhase;
   private int               flatness;
   private int               lineJoin;
   private int               lineCap;
   private double            miterLimit;

   private PdfFont           font;
   private double            fontSize;
   private Matrix            textMatrix;
   private double            charSpacing;
   private double            wordSpacing;
   private double            horizontalScale;
   private double            rise;
   private double            leading;
   private int               renderMode;

   private PathBuilder       path;
   private Point2D           currentPoint;
   private Point2D           textLinePosition;

   private GraphicsState     parent;


   GraphicsState(int dpi,
                 Point2D originCorner,
                 Point2D cornerB,
                 int rotation,
                 boolean isFlipped)
   {
      this.originCorner = originCorner;
      this.cornerB = cornerB;

      // Scale is pixels per user unit: 144 dpi gives 2 and 72 dpi gives 1. Any rotation other than
      // 90, 180 or 270 takes the final, unrotated branch.
      double scale = dpi / 72.0;
      if (rotation == 90)
      {
         ctm = new Matrix(0, (isFlipped ? scale : -scale),
                          scale, 0,
                          -scale * originCorner.y,
                          scale * (isFlipped ? -originCorner.x : cornerB.x));
         // At 90 and 270 degrees the axes swap, so the width comes from the vertical corner span.
         // Adding 0.5 before truncating rounds positive sizes to nearest: 2 * 612 + 0.5 truncates
         // to 1224.
         widthPx = (int)(scale * (cornerB.y - originCorner.y) + 0.5);
         heightPx = (int)(scale * (cornerB.x - originCorner.x) + 0.5);
      }
      else if (rotation == 180)
      {
         ctm = new Matrix(-scale, 0, 0, (isFlipped ? scale : -scale),
                          scale * cornerB.x,
                          scale * (isFlipped ? -originCorner.y : cornerB.y));
         widthPx = (int)(scale * (cornerB.x - originCorner.x) + 0.5);
         heightPx = (int)(scale * (cornerB.y - originCorner.y) + 0.5);
      }
      else if (rotation == 270)
      {
         ctm = new Matrix(0, (isFlipped ? -scale : scale),
                          -scale, 0,
                          scale * cornerB.y,
                          scale * (isFlipped ? cornerB.x : -originCorner.x));
         widthPx = (int)(scale * (cornerB.y - originCorner.y) + 0.5);
         heightPx = (int)(scale * (cornerB.x - originCorner.x) + 0.5);
      }
      else
      {
         // Unrotated: the translation is the scaled, negated origin corner. When flipped, the y
         // scale is negated and the translation uses cornerB.y instead, so y equal to cornerB.y
         // maps to device y 0.
         ctm = new Matrix(scale, 0, 0, (isFlipped ? -scale : scale),
                          -scale * originCorner.x,
                          scale * (isFlipped ? cornerB.y : -originCorner.y));
         widthPx = (int)(scale * (cornerB.x - originCorner.x) + 0.5);
         heightPx = (int)(scale * (cornerB.y - originCorner.y) + 0.5);
      }

      // Both colour spaces start as ColorSpace(1) and both colours start with zero components.
      // setFillColor and setStrokeColor route component arrays through these spaces into the
      // colour objects.
      fillColorSpace = new ColorSpace(1);
      strokeColorSpace = new ColorSpace(1);
      fillColor = new CmykColor();
      strokeColor = new CmykColor();

      zoom = 1.0;

      dashArray = null;
      dashPhase = 0.0;

      flatness = 0;

      lineJoin = 0;
      lineCap = 0;
      miterLimit = 10.0;

      font = null;
      fontSize = 0.0;
      textMatrix = new Matrix(1, 0, 0, 1, 0, 0);
      charSpacing = 0.0;
      wordSpacing = 0.0;
      horizontalScale = 1.0;
      rise = 0.0;
      leading = 0.0;
      renderMode = 0;

      path = new PathBuilder();
      currentPoint = new Point2D(0, 0);
      textLinePosition = new Point2D(0, 0);

      parent = null;
   }

   /**
    * Discards the path by replacing the builder; currentPoint keeps its old value.
    */
   void resetPath()
   {
      path = new PathBuilder();
   }

   /**
    * Copies every mutable member, so edits to the copy's path, colours, matrices or points leave
    * this state untouched, while the font object is shared. A null dash array stays null, as
    * super.clone already copied that reference. The parent link is cleared here and set only by
    * saveState.
    */
   public Object clone()
   {
      try
      {
         GraphicsState clone = (GraphicsState)super.clone();
         clone.ctm = (Matrix)ctm.clone();
         clone.originCorner = (Point2D)originCorner.clone();
         clone.cornerB = (Point2D)cornerB.clone();
         clone.fillColorSpace = (ColorSpace)fillColorSpace.clone();
         clone.fillColor = (CmykColor)fillColor.clone();
         clone.strokeColorSpace = (ColorSpace)strokeColorSpace.clone();
         clone.strokeColor = (CmykColor)strokeColor.clone();
         if (dashArray != null)
         {
            clone.dashArray = (double[])dashArray.clone();
         }
         clone.textMatrix = (Matrix)textMatrix.clone();
         clone.path = (PathBuilder)path.clone();
         clone.currentPoint = (Point2D)currentPoint.clone();
         clone.textLinePosition = (Point2D)textLinePosition.clone();
         clone.parent = null;
         return clone;
      }
      catch (CloneNotSupportedException e)
      {
         throw new InternalPdfError(e.getMessage());
      }
   }

   /**
    * Closes the current subpath, then takes the current point back from the builder, which decides
    * where it lies after closing.
    */
   void restartPath()
   {
      path.closePath();
      currentPoint = path.getCurrentPoint();
   }

   /**
    * The new matrix is the receiver and the old transform is the argument of concatenate. Swapping
    * them gives a different result whenever the two transforms do not commute.
    */
   void concat(double a, double b, double c, double d, double e, double f)
   {
      Matrix matrix = new Matrix(a, b, c, d, e, f);
      ctm = matrix.concatenate(ctm);
   }

   void curveTo(Point2D c1, Point2D c2, Point2D d)
   {
      path.curveTo(c1, c2, d);
      currentPoint = d;
   }

   Matrix getCtm()
   {
      return ctm;
   }

   double getCharSpacing()
   {
      return charSpacing;
   }

   Point2D getCurrentPoint()
   {
      return currentPoint;
   }

   CmykColor getFillColor()
   {
      return fillColor;
   }

   int getFlatness()
   {
      return flatness;
   }

   PdfFont getFont()
   {
      return font;
   }

   double getFontSize()
   {
      return fontSize;
   }

   /**
    * Built fresh on each call, so it reflects any later change to the text matrix, the transform
    * or the font size.
    */
   Matrix getDeviceTextMatrix()
   {
      return textMatrix.concatenate(ctm).scale(fontSize);
   }

   double getHorizontalScale()
   {
      return horizontalScale;
   }

   double getRise()
   {
      return rise;
   }

   int getLineCap()
   {
      return lineCap;
   }

   double[] getDashArray()
   {
      return dashArray;
   }

   double getDashPhase()
   {
      return dashPhase;
   }

   int getLineJoin()
   {
      return lineJoin;
   }

   Point2D getTextLinePosition()
   {
      return textLinePosition;
   }

   double getZoom()
   {
      return zoom;
   }

   double getMiterLimit()
   {
      return miterLimit;
   }

   int getHeightPx()
   {
      return heightPx;
   }

   int getWidthPx()
   {
      return widthPx;
   }

   PathBuilder getPath()
   {
      return path;
   }

   Point2D getOriginCorner()
   {
      return originCorner;
   }

   Point2D getCornerB()
   {
      return cornerB;
   }

   int getRenderMode()
   {
      return renderMode;
   }

   double getLeading()
   {
      return leading;
   }

   CmykColor getStrokeColor()
   {
      return strokeColor;
   }

   Matrix getTextMatrix()
   {
      return textMatrix;
   }

   /**
    * Maps the vector (0, fontSize) through the linear parts of the text matrix and then the
    * transform, and returns its length. Size 12 with an identity text matrix and a transform scale
    * of 2 gives (0, 24), so length 24. Translation terms play no part.
    */
   double getDeviceFontSize()
   {
      Point2D unitPoint = new Point2D(0, fontSize);
      Point2D vector = textMatrix.transformLinear(unitPoint);
      Point2D deviceVector = ctm.transformLinear(vector);
      return Math.sqrt(deviceVector.x * deviceVector.x + deviceVector.y * deviceVector.y);
   }

   /**
    * Zoom times the transform's average scale, rounded: zoom 1.5 at scale 2 gives (int)(3.0 + 0.5)
    * = 3.
    */
   int getDeviceScaleInt()
   {
      double deviceScale = ctm.averageScale();
      return (int)(zoom * deviceScale + 0.5);
   }

   double getWordSpacing()
   {
      return wordSpacing;
   }

   boolean hasParent()
   {
      return parent != null;
   }

   boolean isPathEmpty()
   {
      return path.isEmpty();
   }

   boolean isSubpathOpen()
   {
      return path.hasOpenSubpath();
   }

   void lineTo(Point2D point)
   {
      path.lineTo(point);
      currentPoint = point;
   }

   void moveTo(Point2D point)
   {
      path.moveTo(point);
      currentPoint = point;
   }

   /**
    * Follows one link only: for a state saved twice, this returns the middle state, not the first.
    */
   GraphicsState getBaseState()
   {
      return (parent == null) ? this : parent;
   }

   /**
    * The copy, not this object, becomes the working state; this object becomes its parent and
    * keeps the values to return to.
    */
   GraphicsState saveState()
   {
      GraphicsState clone = (GraphicsState)clone();
      clone.parent = this;
      return clone;
   }

   void setCharSpacing(double charSpacing)
   {
      this.charSpacing = charSpacing;
   }

   void setFillCmyk(double c, double m, double y, double k)
   {
      fillColor.setCmyk(c, m, y, k);
   }

   /**
    * The fill colour space converts the component array and writes the result into the existing
    * fill colour object.
    */
   void setFillColor(double[] colors)
   {
      fillColorSpace.setColor(colors, fillColor);
   }

   void setFillColorSpace(ColorSpace colorSpace)
   {
      fillColorSpace = colorSpace;
   }

   void setFillGray(double gray)
   {
      fillColor.setGray(gray);
   }

   void setFillRgb(double r, double g, double b)
   {
      fillColor.setRgb(r, g, b);
   }

   void setFlatness(int flatness)
   {
      this.flatness = flatness;
   }

   void setFont(PdfFont font, double size)
   {
      this.font = font;
      fontSize = size;
   }

   /**
    * The argument is a percentage: 100 is stored as 1.0 and 50 as 0.5.
    */
   void setHorizontalScale(double scale)
   {
      horizontalScale = 0.01 * scale;
   }

   void setRise(double rise)
   {
      this.rise = rise;
   }

   void setLineCap(int lineCap)
   {
      this.lineCap = lineCap;
   }

   /**
    * Stores the caller's array without copying it; null is the constructor's initial value.
    */
   void setDash(double[] array, double phase)
   {
      dashArray = array;
      dashPhase = phase;
   }

   void setLineJoin(int lineJoin)
   {
      this.lineJoin = lineJoin;
   }

   void setZoom(double zoom)
   {
      this.zoom = zoom;
   }

   void setMiterLimit(double miterLimit)
   {
      this.miterLimit = miterLimit;
   }

   void setRenderMode(int renderMode)
   {
      this.renderMode = renderMode;
   }

   void setLeading(double leading)
   {
      this.leading = leading;
   }

   void setStrokeCmyk(double c, double m, double y, double k)
   {
      strokeColor.setCmyk(c, m, y, k);
   }

   void setStrokeColor(double[] colors)
   {
      strokeColorSpace.setColor(colors, strokeColor);
   }

   void setStrokeColorSpace(ColorSpace colorSpace)
   {
      strokeColorSpace = colorSpace;
   }

   void setStrokeGray(double gray)
   {
      strokeColor.setGray(gray);
   }

   void setStrokeRgb(double r, double g, double b)
   {
      strokeColor.setRgb(r, g, b);
   }

   void setTextMatrix(double a, double b, double c, double d, double e, double f)
   {
      textMatrix = new Matrix(a, b, c, d, e, f);
   }

   void setWordSpacing(double wordSpacing)
   {
      this.wordSpacing = wordSpacing;
   }

   /**
    * The line position is kept in text space, while the current point becomes that position mapped
    * through the text matrix.
    */
   void setTextLinePosition(Point2D linePosition)
   {
      textLinePosition = linePosition;
      currentPoint = textTransformPoint(linePosition);
   }

   /**
    * Moves the current point by the text-space vector (width, 0) mapped through the text matrix's
    * linear part, so only scale, rotation and skew apply, not translation. The line position is
    * left unchanged.
    */
   void moveTextBy(double width)
   {
      Point2D vector = textTransform(new Point2D(width, 0));
      currentPoint = new Point2D(currentPoint.x + vector.x,
                                 currentPoint.y + vector.y);
   }

   Point2D textTransformPoint(Point2D point)
   {
      return textMatrix.transformPoint(point);
   }

   Point2D textTransform(Point2D vector)
   {
      return textMatrix.transformLinear(vector);
   }

   /**
    * Applies the whole transform, translation included; userToDevice below applies only the linear
    * part, which suits lengths and directions.
    */
   Point2D userToDevicePoint(Point2D point)
   {
      return ctm.transformPoint(point);
   }

   Point2D userToDevice(Point2D point)
   {
      return ctm.transformLinear(point);
   }

   /**
    * Scales a length by the average scale, then rounds positive results to nearest: 10.3 units at
    * scale 2 gives 20.6, which rounds to 21.
    */
   int toDeviceInt(double userSpaceDimension)
   {
      double deviceSize = userSpaceDimension * ctm.averageScale();
      return (int)(deviceSize + 0.5);
   }
}
