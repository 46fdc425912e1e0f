/*
 * Interprets page content: run reads tokens, gathers operands until an operator and passes both to
 * operator, which updates the graphics state gs and calls the matching PdfRenderTarget method. The
 * constructor sets the device transform and prepares the page, and render wraps one run in
 * beginPage and endPage. A form XObject goes through drawObject back into run with its own
 * resources and font table, and the page's are put back afterwards. Text operators move the text
 * point through showString, which reports the place and advance of each glyph to the target.
 */
package jpdf.viewer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the content stream of one page against a render target: it keeps the graphics state and
 * hands each piece of text to the target, with each glyph's place and advance, and each path,
 * color, image and form that the page paints.
 */
class PageRenderer
{
  private static final String FONT_KEY = "/Font".intern();
  private static final String XOBJECT_KEY = "/XObject".intern();
  private static final String COLOR_SPACE_KEY = "/ColorSpace".intern();
  private static final String RESOURCES_KEY = "/Resources".intern();
  private static final String MATRIX_KEY = "/Matrix".intern();
  private static final String SUBTYPE_KEY = "/Subtype".intern();
  private static final String FORM_NAME = "/Form".intern();
  private static final String IMAGE_MASK_KEY = "/ImageMask".intern();
  private static final String DECODE_KEY = "/Decode".intern();
  private static final String INTERPOLATE_KEY = "/Interpolate".intern();

  private PdfRenderTarget target;
  private int pageNumber;
  private PdfDictionary resources;
  private GraphicsState gs;
  /**
   * Fonts already read, by resource name; a form with its own resources gets a fresh table so that
   * its names cannot pick up page fonts.
   */
  private Hashtable fonts = new Hashtable();
  /** Set by W and W*: the path clips once it has been painted. */
  private boolean clipping = false;

  PageRenderer(PdfRenderTarget target, int pageNumber, PdfDictionary resources, int scale,
               Point2D mediaBoxMin, Point2D mediaBoxMax, boolean isCropped,
               Point2D cropBoxMin, Point2D cropBoxMax, int rotation)
  {
    this.target = target;
    this.pageNumber = pageNumber;
    this.resources = resources;
    // the device shows the crop box, if any, with y growing downwards
    gs = new GraphicsState(scale, isCropped ? cropBoxMin : mediaBoxMin,
                           isCropped ? cropBoxMax : mediaBoxMax, rotation, true);
    target.setTransform(gs.getCtm());
    // the target starts the page, which shows blank when it has no content
    target.preparePage(0, gs);
  }

  /** Renders a content stream, or an array of them given directly or by reference. */
  void render(Object contents)
  {
    target.beginPage(gs);
    run(contents);
    target.endPage(gs);
  }

  private void run(Object contents)
  {
    if (contents instanceof PdfArray)
    {
      // References in a contents array are resolved so that the lexer is given the streams
      // themselves.
      PdfArray streams = new PdfArray();
      for (int i = 0; i < ((PdfArray)contents).size(); i++)
      {
        Object stream = ((PdfArray)contents).get(i);
        streams.add((stream instanceof FontFile) ? ObjectResolver.resolve((FontFile)stream) : stream);
      }
      contents = streams;
    }
    PdfLexer lex = new PdfLexer(contents);
    Vector operands = new Vector();
    Object token;
    while (!((token = lex.nextToken()) instanceof PdfEof))
    {
      // A bare word that is not a name and does not open an array or dictionary is an operator;
      // anything else, including a whole array or dictionary, is an operand. Operands are cleared
      // after each operator, so an operator sees only those read since the one before it.
      if (token instanceof String && !((String)token).startsWith("/")
          && token != "[" && token != "<<")
      {
        operator((String)token, operands, lex);
        operands.removeAllElements();
      }
      else
      {
        operands.addElement(ObjectResolver.readValue(lex, token, null));
      }
    }
    lex.close();
  }

  private static double number(Vector operands, int i)
  {
    // A missing or non-numeric operand reads as 0, so "l" with a single operand draws to (x, 0).
    return number((i < operands.size()) ? operands.elementAt(i) : null);
  }

  private static double number(Object value)
  {
    return (value instanceof Number) ? ((Number)value).doubleValue() : 0.0;
  }

  private static Point2D point(Vector operands, int i)
  {
    return new Point2D(number(operands, i), number(operands, i + 1));
  }

  private static double[] numbers(Vector operands)
  {
    double[] values = new double[operands.size()];
    for (int i = 0; i < values.length; i++)
    {
      values[i] = number(operands, i);
    }
    return values;
  }

  private void operator(String op, Vector operands, PdfLexer lex)
  {
    int n = operands.size();
    Object last = (n > 0) ? operands.elementAt(n - 1) : null;
    if (op == "q")
    {
      // Q returns to the state that getBaseState gives, the one that was current when q made the
      // new state.
      gs = gs.saveState();
      target.saveState(gs);
    }
    else if (op == "Q")
    {
      gs = gs.getBaseState();
      target.restoreState(gs);
    }
    else if (op == "cm" && n == 6)
    {
      // cm and Tm act only with all six operands; the target updates the font since text drawing
      // depends on the current matrix.
      gs.concat(number(operands, 0), number(operands, 1), number(operands, 2),
                number(operands, 3), number(operands, 4), number(operands, 5));
      target.updateFont(gs);
    }
    else if (op == "m")
    {
      gs.moveTo(point(operands, 0));
    }
    else if (op == "l")
    {
      gs.lineTo(point(operands, 0));
    }
    else if (op == "c")
    {
      gs.curveTo(point(operands, 0), point(operands, 2), point(operands, 4));
    }
    else if (op == "v")
    {
      // v takes the current point as its first control point; y repeats the end point as its
      // second.
      gs.curveTo(gs.getCurrentPoint(), point(operands, 0), point(operands, 2));
    }
    else if (op == "y")
    {
      gs.curveTo(point(operands, 0), point(operands, 2), point(operands, 2));
    }
    else if (op == "h")
    {
      gs.restartPath();
    }
    else if (op == "re")
    {
      // "0 0 10 5 re" gives the corners (0,0), (10,0), (10,5) and (0,5), closed by restartPath.
      double x = number(operands, 0), y = number(operands, 1);
      double width = number(operands, 2), height = number(operands, 3);
      gs.moveTo(new Point2D(x, y));
      gs.lineTo(new Point2D(x + width, y));
      gs.lineTo(new Point2D(x + width, y + height));
      gs.lineTo(new Point2D(x, y + height));
      gs.restartPath();
    }
    else if (op == "S" || op == "s" || op == "f" || op == "F" || op == "f*" || op == "B"
             || op == "B*" || op == "b" || op == "b*" || op == "n")
    {
      // s, b and b* close the path first; every operator here but S, s and n fills, and S, s and
      // the B and b forms stroke, so n only ends the path or applies a pending clip.
      if (op == "s" || op == "b" || op == "b*")
      {
        gs.restartPath();
      }
      if (op != "S" && op != "s" && op != "n" && target.canFill())
      {
        target.fill(gs);
      }
      if ((op == "S" || op == "s" || op.startsWith("B") || op.startsWith("b"))
          && target.canStroke())
      {
        target.stroke(gs);
      }
      // The clip from W or W* is applied after painting, so it does not limit the paint of its own
      // path.
      if (clipping)
      {
        target.clip(gs);
        clipping = false;
      }
      gs.resetPath();
    }
    else if (op == "W" || op == "W*")
    {
      clipping = true;
    }
    else if (op == "i")
    {
      gs.setFlatness((int)number(operands, 0));
    }
    else if (op == "g" || op == "rg" || op == "k" || op == "sc" || op == "scn")
    {
      // g, rg and k give gray, RGB or CMYK values; sc and scn pass every operand on to the current
      // fill color space.
      if (op == "g")
        gs.setFillGray(number(operands, 0));
      else if (op == "rg")
        gs.setFillRgb(number(operands, 0), number(operands, 1), number(operands, 2));
      else if (op == "k")
        gs.setFillCmyk(number(operands, 0), number(operands, 1), number(operands, 2),
                       number(operands, 3));
      else
        gs.setFillColor(numbers(operands));
      target.setFillColor(gs);
    }
    else if (op == "G" || op == "RG" || op == "K" || op == "SC" || op == "SCN")
    {
      if (op == "G")
        gs.setStrokeGray(number(operands, 0));
      else if (op == "RG")
        gs.setStrokeRgb(number(operands, 0), number(operands, 1), number(operands, 2));
      else if (op == "K")
        gs.setStrokeCmyk(number(operands, 0), number(operands, 1), number(operands, 2),
                         number(operands, 3));
      else
        gs.setStrokeColor(numbers(operands));
      target.setStrokeColor(gs);
    }
    else if (op == "cs" || op == "CS")
    {
      try
      {
        // The last operand names the space; on an error the space stays as it was and the problem
        // is reported with that name.
        if (op == "cs")
          gs.setFillColorSpace(colorSpace(last));
        else
          gs.setStrokeColorSpace(colorSpace(last));
      }
      catch (PdfException e)
      {
        PdfErrors.report("Page " + pageNumber + ": " + e.getMessage() + " " + last);
      }
    }
    else if (op == "Do")
    {
      drawObject(last);
    }
    else if (op == "BT")
    {
      // Each text object starts with an identity text matrix and the line at the origin.
      gs.setTextMatrix(1, 0, 0, 1, 0, 0);
      gs.setTextLinePosition(new Point2D(0, 0));
      target.beginText(gs);
      target.updateFont(gs);
    }
    else if (op == "ET")
    {
      target.endText(gs);
    }
    else if (op == "Tf" && n == 2)
    {
      // findFont may return null; glyph widths then count as 0 in showString.
      gs.setFont(findFont(operands.elementAt(0)), number(operands, 1));
      target.setFont(gs);
      target.updateFont(gs);
    }
    else if (op == "Tc")
    {
      gs.setCharSpacing(number(operands, 0));
    }
    else if (op == "Tw")
    {
      gs.setWordSpacing(number(operands, 0));
    }
    else if (op == "Tz")
    {
      gs.setHorizontalScale(number(operands, 0));
      target.updateFont(gs);
    }
    else if (op == "TL")
    {
      gs.setLeading(number(operands, 0));
    }
    else if (op == "Ts")
    {
      gs.setRise(number(operands, 0));
    }
    else if (op == "Tr")
    {
      gs.setRenderMode((int)number(operands, 0));
    }
    else if (op == "Td" || op == "TD")
    {
      if (op == "TD")
      {
        // TD also sets the leading to minus its y operand, so "0 -14 TD" gives a leading of 14 for
        // later T* lines.
        gs.setLeading(-number(operands, 1));
      }
      moveLine(number(operands, 0), number(operands, 1));
    }
    else if (op == "Tm" && n == 6)
    {
      gs.setTextMatrix(number(operands, 0), number(operands, 1), number(operands, 2),
                       number(operands, 3), number(operands, 4), number(operands, 5));
      gs.setTextLinePosition(new Point2D(0, 0));
      target.updateFont(gs);
    }
    else if (op == "T*")
    {
      moveLine(0, -gs.getLeading());
    }
    else if (op == "Tj" || op == "'" || op == "\"")
    {
      // The " operator sets word spacing then character spacing from its first two operands; it
      // and ' move to the next line before showing the string, which is the last operand.
      if (op == "\"")
      {
        gs.setWordSpacing(number(operands, 0));
        gs.setCharSpacing(number(operands, 1));
      }
      if (op != "Tj")
      {
        moveLine(0, -gs.getLeading());
      }
      if (last instanceof PdfString)
      {
        showString(((PdfString)last).getValue());
      }
    }
    else if (op == "TJ" && last instanceof PdfArray)
    {
      PdfArray parts = (PdfArray)last;
      for (int i = 0; i < parts.size(); i++)
      {
        Object part = parts.get(i);
        if (part instanceof PdfString)
        {
          showString(((PdfString)part).getValue());
        }
        else if (part instanceof Number)
        {
          // a number moves back by thousandths of the font size
          gs.moveTextBy(-((Number)part).doubleValue() * 0.001 * gs.getFontSize()
                        * gs.getHorizontalScale());
        }
      }
    }
    else if (op == "ID")
    {
      // Inline image bytes are read straight from the underlying stream instead of as tokens.
      skipImageData(lex);
    }
  }

  private void moveLine(double x, double y)
  {
    Point2D line = gs.getTextLinePosition();
    gs.setTextLinePosition(new Point2D(line.x + x, line.y + y));
  }

  /** Shows a string at the current text point and moves the point past each glyph. */
  private void showString(String text)
  {
    // The target gets the whole string first, then each glyph; each character's low byte is its
    // code.
    target.showText(gs, text);
    PdfFont font = gs.getFont();
    for (int i = 0; i < text.length(); i++)
    {
      int code = text.charAt(i) & 0xff;
      double width = (font != null) ? font.getWidth(code) * gs.getFontSize() : 0.0;
      // With a width of 0.5, font size 10, character spacing 1 and word spacing 2, a space
      // advances (5 + 1 + 2) * 1 = 8 units at scale 1.
      double advance = (width + gs.getCharSpacing() + ((code == ' ') ? gs.getWordSpacing() : 0.0))
                       * gs.getHorizontalScale();
      target.drawGlyph(gs, gs.getCurrentPoint(), gs.textTransform(new Point2D(advance, 0)),
                         code);
      gs.moveTextBy(advance);
    }
  }

  /** The font that a /Font resource of the page names; each is read once per page. */
  private PdfFont findFont(Object name)
  {
    PdfFont font = (PdfFont)fonts.get(name);
    Object fontResources = (resources != null) ? resources.getValue(FONT_KEY) : null;
    if (font == null && name instanceof String && fontResources instanceof PdfDictionary)
    {
      // The unresolved reference is kept for the font along with its resolved dictionary; a value
      // that is not a dictionary makes no font.
      Object ref = ((PdfDictionary)fontResources).getUnresolved((String)name);
      Object dict = ((PdfDictionary)fontResources).getValue((String)name);
      if (dict instanceof PdfDictionary)
      {
        font = new PdfFont((String)name, (ref instanceof FontFile) ? (FontFile)ref : null,
                           (PdfDictionary)dict);
        fonts.put(name, font);
      }
    }
    // A null result is not stored, so a missing font is reported again each time it is selected.
    if (font == null)
    {
      PdfErrors.report("Page " + pageNumber + ": no font " + name);
    }
    return font;
  }

  /** A color space given by name, or the one that the /ColorSpace resources give that name. */
  private ColorSpace colorSpace(Object name) throws PdfException
  {
    Object spaces = (resources != null) ? resources.getValue(COLOR_SPACE_KEY) : null;
    Object named = (spaces instanceof PdfDictionary && name instanceof String)
                   ? ((PdfDictionary)spaces).getValue((String)name) : null;
    // A name that the resources do not list is passed to ColorSpace as it stands.
    return new ColorSpace((named != null) ? named : name);
  }

  /**
   * Paints the /XObject resource of that name: an image fills the unit square of user space,
   * a form runs its own content under its /Matrix and with its own resources.
   */
  private void drawObject(Object name)
  {
    Object objects = (resources != null) ? resources.getValue(XOBJECT_KEY) : null;
    Object object = (objects instanceof PdfDictionary && name instanceof String)
                    ? ((PdfDictionary)objects).getValue((String)name) : null;
    PdfDictionary dict = (object instanceof ByteSource) ? ((ByteSource)object).getDictionary()
                                                        : null;
    if (dict == null)
    {
      PdfErrors.report("Page " + pageNumber + ": no XObject " + name);
    }
    else if (dict.getValue(SUBTYPE_KEY) == FORM_NAME)
    {
      // The page's state, resources and font table are kept aside and restored after the form has
      // run, so the page continues as if the form had not changed them.
      GraphicsState saved = gs;
      PdfDictionary pageResources = resources;
      Hashtable pageFonts = fonts;
      gs = gs.saveState();
      target.saveState(gs);
      Object matrix = dict.getValue(MATRIX_KEY);
      if (matrix instanceof PdfArray)
      {
        PdfArray m = (PdfArray)matrix;
        gs.concat(number(m.get(0)), number(m.get(1)), number(m.get(2)), number(m.get(3)),
                  number(m.get(4)), number(m.get(5)));
      }
      // A form without a /Resources dictionary uses the caller's resources and font table.
      if (dict.getValue(RESOURCES_KEY) instanceof PdfDictionary)
      {
        resources = (PdfDictionary)dict.getValue(RESOURCES_KEY);
        fonts = new Hashtable();
      }
      // The form's own stream, not its dictionary, is run as content.
      run(object);
      resources = pageResources;
      fonts = pageFonts;
      gs = saved;
      target.restoreState(gs);
    }
    else if (dict.getValue(IMAGE_MASK_KEY) == Boolean.TRUE)
    {
      // a mask paints its 0 samples in the fill color, or its 1 samples with /Decode [1 0]
      Object decode = dict.getValue(DECODE_KEY);
      // Inverts only when the first /Decode entry equals the Integer 1.
      boolean invert = (decode instanceof PdfArray)
                       && new Integer(1).equals(((PdfArray)decode).get(0));
      target.drawMask(gs, (ByteSource)object, intValue(dict, "/Width"),
                      intValue(dict, "/Height"), invert,
                      dict.getValue(INTERPOLATE_KEY) == Boolean.TRUE);
    }
    else
    {
      try
      {
        // A missing /Width, /Height or /BitsPerComponent reads as 0; a bad color space reports the
        // image and skips it.
        ImageColorSpec spec = new ImageColorSpec(colorSpace(dict.getValue(COLOR_SPACE_KEY)),
                                                 intValue(dict, "/BitsPerComponent"));
        target.drawImage(gs, (ByteSource)object, intValue(dict, "/Width"),
                         intValue(dict, "/Height"), spec,
                         dict.getValue(INTERPOLATE_KEY) == Boolean.TRUE);
      }
      catch (PdfException e)
      {
        PdfErrors.report("Page " + pageNumber + ": image " + name + ": " + e.getMessage());
      }
    }
  }

  private static int intValue(PdfDictionary dict, String key)
  {
    Object value = dict.getValue(key);
    return (value instanceof Number) ? ((Number)value).intValue() : 0;
  }

  /** Skips the data of an inline image, up to the "EI" that ends it. */
  private void skipImageData(PdfLexer lex)
  {
    ByteSource data = lex.getCurrentStream();
    // previous starts as a space so that an "EI" at the very start of the data ends it; elsewhere
    // "EI" ends the data only after whitespace, and the read stops at the end of the stream if
    // none is found.
    int previous = ' ';
    int ch;
    while (data != null && (ch = data.read()) != -1)
    {
      if (PdfLexer.isWhitespace(previous) && ch == 'E' && data.peek() == 'I')
      {
        data.read();
        return;
      }
      previous = ch;
    }
  }
}
