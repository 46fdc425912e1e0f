package jpdf.viewer;

/**
 *  Default class for handling output when rendering a PdfWindow viewer.
 */
abstract class PdfRenderTarget
{
  // ========================
  // Rendering methods
  // ========================
  /**
   *  Show an area of text.
   */
  void showText(GraphicsState gs, String text)
  {
  }

  /**
   *  Tell if this output can support stroking.
   */
  abstract boolean canStroke();

  /**
   *  Tell if this output can support filling.
   */
  abstract boolean canFill();

  /**
   *  Begin a new page.
   */
  void beginPage(GraphicsState gs)
  {
  }

  /**
   *  Convert a device coordinate pair to a Point2D object
   *  containing user space coordinates.
   */
  Point2D toUser(IntPair device)
  {
    // Needs a prior setTransform(); until then inverse is null and this call throws
    // NullPointerException.
    return inverse.toUser(device);
  }

  /**
   *  Convert a user coordinate point to an IntPair
   *  containing device coordinates.
   */
  IntPair toDevice(Point2D user)
  {
    // Needs a prior setTransform(); until then transform is null.
    return transform.toDevice(user);
  }

  /**
   *  Draw a glyph.
   */
  void drawGlyph(GraphicsState gs, Point2D startPoint, Point2D endPoint,
    int segmentIndex)
  {
  }

  /**
   *  Draw a sampled color image; by default the image data is only consumed.
   */
  void drawImage(GraphicsState gs, ByteSource image,
    int width, int height, ImageColorSpec colorSpace,
    boolean interpolating)
  {
    // Image data is read and discarded only when interpolating; otherwise the source is never
    // opened.
    if (interpolating)
    { image.open();
      // Rows are padded to whole bytes. For example, width 10 with 8 bits and 3 components gives
      // 240 bits, or 30 bytes; width 5 at 1 bit gives (5+7)/8 = 1 byte.
      int rowStride = ((width * colorSpace.getBitsPerComponent() *
        colorSpace.getComponentCount() + 7) / 8);
      for (int i = 0, len = height * rowStride; i < len; i++)
      { image.read(); }
      image.close();
    }
  }

  /**
   *  Draw a sampled mask; by default the mask data is only consumed.
   */
  void drawMask(GraphicsState gs, ByteSource image, int width,
    int height, boolean invert, boolean interpolating)
  {
    if (interpolating)
    { image.open();
      // Masks are 1 bit per pixel, so width 9 needs 2 bytes per row.
      int rowStride = ((width + 7) / 8);
      for (int i = 0, len = height * rowStride; i < len; i++)
      { image.read(); }
      image.close();
    }
  }

  /**
   *  Outline a link.
   */
  void drawLinkBorder(Point2D inner, Point2D corner,
    double weight)
  {
  }

  /**
   *  Add a text label.
   */
  void showLabel(GraphicsState gs, String text)
  {
  }

  /**
   *  End a page.
   */
  void endPage(GraphicsState gs)
  {
  }

  /**
   *  Clip to the path.
   */
  void clip(GraphicsState gs)
  {
  }

  /**
   *  Fill the path.
   */
  void fill(GraphicsState gs)
  {
  }

  /**
   *  Begin a new layer.
   */
  void beginLayer(GraphicsState gs)
  {
  }

  /**
   *  Restore the saved graphics state.
   */
  void restoreState(GraphicsState gs)
  {
  }

  /**
   *  Save the graphics state.
   */
  void saveState(GraphicsState gs)
  {
  }

  /**
   *  Fill a shape.
   */
  void drawFill(GraphicsState gs)
  {
  }

  /**
   *  Set a font.
   */
  void setFont(GraphicsState gs)
  {
  }

  /**
   *  Stroke a segment.
   */
  void strokeLine(GraphicsState gs)
  {
  }

  /**
   *  Set the fill color.
   */
  void setFillColor(GraphicsState gs)
  {
  }

  /**
   *  Stroke a line.
   */
  void strokePath(GraphicsState gs)
  {
  }

  /**
   *  Update the font.
   */
  void updateFont(GraphicsState gs)
  {
  }

  /**
   *  Set a color.
   */
  void setColor(GraphicsState gs)
  {
  }

  /**
   *  Set the stroke color.
   */
  void setStrokeColor(GraphicsState gs)
  {
  }

  /**
   *  Flush any pending image.
   */
  void flushImage()
  {
  }

  /**
   *  Set the line width.
   */
  void setWidth(GraphicsState gs)
  {
  }

  /**
   *  Set the dash pattern.
   */
  void setDash(GraphicsState gs)
  {
  }

  /**
   *  Draw a line.
   */
  void drawLine(GraphicsState gs)
  {
  }

  /**
   *  End a clipping region.
   */
  void endClip(GraphicsState gs)
  {
  }

  /**
   *  Apply each of the state and painting methods in turn.
   */
  void drawAll(GraphicsState gs)
  {
    // Subclasses overriding these hooks receive them in exactly this order.
    setColor(gs);
    strokePath(gs);
    setFont(gs);
    strokeLine(gs);
    setDash(gs);
    setWidth(gs);
    setFillColor(gs);
    setStrokeColor(gs);
    updateFont(gs);
  }

  /**
   *  Finish with this PDF file.
   */
  void finish()
  {
  }

  /**
   *  Set the transformation and compute its inverse.
   */
  void setTransform(Matrix m)
  {
    // transform and inverse are always replaced together, so toDevice and toUser stay consistent.
    transform = m;
    // d is the reciprocal of the determinant. For example, scaleX = scaleY = 2 with no skew gives
    // d = 0.25, so the inverse scales by 0.5 and translates by -translateX/2, -translateY/2. A
    // zero determinant makes d infinite.
    double d = 1.0 / (m.scaleX * m.scaleY - m.skewY * m.skewX);
    inverse = new Matrix(m.scaleY * d,
      -m.skewY * d, -m.skewX * d,
      m.scaleX * d,
      (m.skewX * m.translateY - m.scaleY * m.translateX) * d,
      (m.skewY * m.translateX - m.scaleX * m.translateY) * d);
  }

  /**
   *  Prepare a new page.
   */
  void preparePage(int pass, GraphicsState gs)
  {
  }

  /**
   *  Set the alpha parameter.
   */
  void setAlpha(GraphicsState gs, double alpha)
  {
  }

  void stroke(GraphicsState gs)
  {
  }

  void drawRect(GraphicsState gs, double left, double bottom,
    double right, double top, double radiusX, double radiusY)
  {
  }

  void begin(GraphicsState gs)
  {
  }

  void setState(GraphicsState gs)
  {
  }

  void endText(GraphicsState gs)
  {
  }

  void beginText(GraphicsState gs)
  {
  }

  // -----------------------
  // State
  // -----------------------
  private Matrix transform, inverse;
}
