package jpdf.viewer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the content stream of one page against a render target: it keeps the graphics state and
 * hands each piece of text to the target, with each glyph's place and advance.
 */
class PageRenderer
{
  private static final String FONT_KEY = "/Font".intern();

  private PdfRenderTarget target;
  private int pageNumber;
  private PdfDictionary resources;
  private GraphicsState gs;
  private Hashtable fonts = new Hashtable();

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
  }

  /** Renders a content stream, or an array of them given directly or by reference. */
  void render(Object contents)
  {
    if (contents instanceof PdfArray)
    {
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
    target.beginPage(gs);
    Object token;
    while (!((token = lex.nextToken()) instanceof PdfEof))
    {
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
    target.endPage(gs);
  }

  private static double number(Vector operands, int i)
  {
    Object value = (i < operands.size()) ? operands.elementAt(i) : null;
    return (value instanceof Number) ? ((Number)value).doubleValue() : 0.0;
  }

  private void operator(String op, Vector operands, PdfLexer lex)
  {
    int n = operands.size();
    Object last = (n > 0) ? operands.elementAt(n - 1) : null;
    if (op == "q")
    {
      gs = gs.saveState();
    }
    else if (op == "Q")
    {
      gs = gs.getBaseState();
    }
    else if (op == "cm" && n == 6)
    {
      gs.concat(number(operands, 0), number(operands, 1), number(operands, 2),
                number(operands, 3), number(operands, 4), number(operands, 5));
    }
    else if (op == "BT")
    {
      gs.setTextMatrix(1, 0, 0, 1, 0, 0);
      gs.setTextLinePosition(new Point2D(0, 0));
      target.beginText(gs);
    }
    else if (op == "ET")
    {
      target.endText(gs);
    }
    else if (op == "Tf" && n == 2)
    {
      gs.setFont(findFont(operands.elementAt(0)), number(operands, 1));
      target.setFont(gs);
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
        gs.setLeading(-number(operands, 1));
      }
      moveLine(number(operands, 0), number(operands, 1));
    }
    else if (op == "Tm" && n == 6)
    {
      gs.setTextMatrix(number(operands, 0), number(operands, 1), number(operands, 2),
                       number(operands, 3), number(operands, 4), number(operands, 5));
      gs.setTextLinePosition(new Point2D(0, 0));
    }
    else if (op == "T*")
    {
      moveLine(0, -gs.getLeading());
    }
    else if (op == "Tj" || op == "'" || op == "\"")
    {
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
    target.showText(gs, text);
    PdfFont font = gs.getFont();
    for (int i = 0; i < text.length(); i++)
    {
      int code = text.charAt(i) & 0xff;
      double width = (font != null) ? font.getWidth(code) * gs.getFontSize() : 0.0;
      double advance = (width + gs.getCharSpacing() + ((code == ' ') ? gs.getWordSpacing() : 0.0))
                       * gs.getHorizontalScale();
      target.drawSegment(gs, gs.getCurrentPoint(), gs.textTransform(new Point2D(advance, 0)),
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
      Object ref = ((PdfDictionary)fontResources).getUnresolved((String)name);
      Object dict = ((PdfDictionary)fontResources).getValue((String)name);
      if (dict instanceof PdfDictionary)
      {
        font = new PdfFont((String)name, (ref instanceof FontFile) ? (FontFile)ref : null,
                           (PdfDictionary)dict);
        fonts.put(name, font);
      }
    }
    if (font == null)
    {
      PdfErrors.report("Page " + pageNumber + ": no font " + name);
    }
    return font;
  }

  /** Skips the data of an inline image, up to the "EI" that ends it. */
  private void skipImageData(PdfLexer lex)
  {
    ByteSource data = lex.getCurrentStream();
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
