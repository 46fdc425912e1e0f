/*
 * Base for visitors of page content operators: nearly every hook is empty, so a subclass overrides
 * only the events it handles and must supply isFilled and isClipped. It also keeps the current
 * matrix and its inverse for converting between integer and floating-point points.
 */
package app.document;

abstract class ContentVisitor
{
  private OperatorNode ctm;
  private OperatorNode inverseCtm;
  
  void showText(Page page, String s)
  {
  }
  
  void endPath(Page page) {}
  
  /**
   * Uses the inverse matrix, so setTransform must have been called first; until then inverseCtm is
   * null.
   */
  Point2D transformPoint(IntPoint x) {
    return this.inverseCtm.applyAffineFromInt(x);
  }
  
  IntPoint inverseTransform(Point2D x) { return this.ctm.applyAffineToInt(x); }
  
  void showGlyph(Page page, Point2D pos, Point2D advance, int cid)
  {
  }
  
  // by default the image data is only consumed
  void drawInlineImage(Page page, ReadableSource stream, int width, int height, ColorSpace colorSpace, boolean doDraw)
  {
    if (!doDraw) return;
    stream.rewind2();
    // Each row is padded to whole bytes: width 10 with 3 components of 8 bits is (240 + 7) / 8 =
    // 30 bytes per row, so height 4 skips 120 bytes.
    int nBytes = height * ((width * colorSpace.getComponentCount() * colorSpace.getBitsPerComponent() + 7) / 8);
    for (int i = 0; i < nBytes; i++) stream.readByte();
    stream.resetSource();
  }
  
  void drawBitmapRows(Page page, ReadableSource stream, int width, int height, boolean zeroIsBlack, boolean doDraw)
  {
    if (!doDraw) return;
    stream.rewind2();
    // One bit per pixel: width 10 gives (10 + 7) / 8 = 2 bytes per row.
    int nBytes = height * ((width + 7) / 8);
    for (int i = 0; i < nBytes; i++) stream.readByte();
    stream.resetSource();
  }
  
  void setLineDash(Point2D origin1, Point2D origin2, double width)
  {
  }
  
  void setFontName(Page page, String name) {}
  
  void endPage(Page page)
  {
  }
  
  void beginGroup(Page page) {}
  
  void newLine(Page page) {}
  
  void strokeColor(Page page) {}
  
  void fillColor(Page page) {}
  
  void setGray(Page page) {}
  
  void setCmyk(Page page) {}
  
  void beginDocument() {}
  
  void initState() {}
  
  void setLineCap(int cap, Page page) {}
  
  // keeps the matrix and its inverse
  void setTransform(OperatorNode ctm) {
    this.ctm = ctm;
    // Example: m00 = m11 = 2, m01 = m10 = 0, m02 = 10 and m12 = 20 give det 4, so the six values
    // passed are 0.5, 0, 0, 0.5, -5 and -10. A zero determinant makes det infinite in double
    // arithmetic rather than throwing.
    double det = ctm.m00 * ctm.m11 - ctm.m10 * ctm.m01;
    det = 1.0D / det;
    this.inverseCtm = new OperatorNode(ctm.m11 * det, -ctm.m10 * det, -ctm.m01 * det, ctm.m00 * det, (ctm.m01 * ctm.m12 - ctm.m11 * ctm.m02) * det, (ctm.m10 * ctm.m02 - ctm.m00 * ctm.m12) * det);
  }
  
  void setLeading(Page page, double leading)
  {
  }
  
  void visitAll(Page page) {
    // Calls nine hooks in this fixed order; all are empty here, so the effect comes only from
    // subclass overrides.
    beginPath(page);
    strokePath(page);
    setFlatness(page);
    clipPath(page);
    setDashPattern(page);
    setMiterLimit(page);
    fillPath(page);
    setWordSpacing(page);
    endTextObject(page);
  }
  
  void concatMatrix(Page page, double a, double b, double c, double d, double e, double f)
  {
  }
  
  void closePath(Page page) {}
  
  void fillPath(Page page) {}
  
  void strokePath(Page page) {}
  
  void endTextObject(Page page) {}
  
  void beginTextObject(Page page) {}
  
  void clipPath(Page page) {}
  
  void beginPath(Page page) {}
  
  void setRise(Page page) {}
  
  void setFlatness(Page page) {}
  
  void setMiterLimit(Page page) {}
  
  void setDashPattern(Page page) {}
  
  void setCharSpacing(Page page) {}
  
  void setRenderMode(Page page) {}
  
  void setWordSpacing(Page page) {}
  
  void setHorizontalScale(Page page) {}
  
  void setLineWidth(Page page) {}
  
  abstract boolean isFilled();
  
  abstract boolean isClipped();
}
