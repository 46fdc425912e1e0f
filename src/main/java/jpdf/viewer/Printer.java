package jpdf.viewer;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Turns the text that pages show into plain text, one line per line of the page. Pieces of text
 * on one baseline are joined, with a space where a gap lies between them. With compress, runs
 * of white space become one space and empty lines are left out.
 */
class Printer
{
  private boolean compress;
  private StringBuffer text = new StringBuffer(4096);
  private StringBuffer line = new StringBuffer(256);
  /** Where the last glyph shown ends, in user space; null at the start of a line. */
  private Point2D lastEnd = null;
  private int pageCount = 0;
  private Hashtable labels = new Hashtable();

  Printer(boolean compress)
  {
    this.compress = compress;
  }

  void showText(GraphicsState gs, String shown)
  {
    Point2D start = gs.getCurrentPoint();
    Point2D height = gs.textTransform(new Point2D(0, gs.getFontSize()));
    double size = Math.sqrt(height.x * height.x + height.y * height.y);
    if (lastEnd != null)
    {
      // another baseline starts a line; a gap of more than a sixth of the size is a space
      if (Math.abs(start.y - lastEnd.y) > size / 2)
      {
        endLine();
      }
      else if (Math.abs(start.x - lastEnd.x) > size / 6)
      {
        line.append(' ');
      }
    }
    line.append(shown);
    lastEnd = start;
  }

  /** Each glyph's place and advance tell where the text shown ends. */
  void drawGlyph(GraphicsState gs, Point2D start, Point2D advance, int code)
  {
    lastEnd = new Point2D(start.x + advance.x, start.y + advance.y);
  }

  private void endLine()
  {
    String done = line.toString();
    if (compress)
    {
      StringBuffer squeezed = new StringBuffer(done.length());
      for (int i = 0; i < done.length(); i++)
      {
        char ch = done.charAt(i);
        boolean blank = Character.isWhitespace(ch);
        if (!blank || (squeezed.length() > 0 && squeezed.charAt(squeezed.length() - 1) != ' '))
        {
          squeezed.append(blank ? ' ' : ch);
        }
      }
      done = squeezed.toString().trim();
    }
    if (!compress || done.length() > 0)
    {
      text.append(done).append('\n');
    }
    line.setLength(0);
    lastEnd = null;
  }

  /** A rule ends the line. */
  void endRule()
  {
    endLine();
  }

  /** Pages are parted by an empty line. */
  void endPage()
  {
    endLine();
    text.append('\n');
    pageCount++;
  }

  /** Ends the last line, if it is still open, before the text is written. */
  void beginOutput()
  {
    if (line.length() > 0)
    {
      endLine();
    }
  }

  void writeTo(PrintStream out) throws IOException
  {
    out.print(text.toString());
    if (out.checkError())
    {
      throw new IOException("Cannot write the text");
    }
  }

  int getPageCount()
  {
    return pageCount;
  }

  /** Keeps the target of the last link of each kind: file or URL, by reference or by name. */
  boolean addLink(String url, boolean isFile, boolean byRef, Point2D pageCoord, Point2D devCoord)
  {
    labels.put(new Integer((isFile ? 1 : 0) + (byRef ? 2 : 0)), url);
    return true;
  }

  /** The target of the last link of that kind, or null. */
  String getLabel(int referenceType)
  {
    return (String)labels.get(new Integer(referenceType));
  }
}
