package jpdf.viewer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 *  This channel sends text to a stream.
 */
public class StreamRenderer
extends PdfRenderTarget
{
  // ========================
  // Constructor
  // ========================

  /**
   *  Construct a stream writer.  Null name means no output,
   *  "-" means system out.
   */
  public StreamRenderer(String streamName, boolean compress)
  throws IOException
  {
    // A null name leaves out null. Rendering still feeds the writer, but finish() prints nothing.
    if (streamName != null)
    { if (streamName.equals("-"))
      { out = System.out;
      }
      else
      { out = new PrintStream(new FileOutputStream(streamName)); }
    }
    else
    { out = null; }
    // The writer exists whatever the output target is, so the rendering methods never see a null
    // writer.
    writer = new Printer(compress);
  }

  // ========================
  // Rendering methods
  // ========================
  /**
   *  Show an area of text.
   */
  void showText(GraphicsState gs, String text)
  { writer.showText(gs, text);
  }

  /**
   *  Draw a glyph.
   */
  void drawGlyph(GraphicsState gs, Point2D startPoint, Point2D endPoint,
    int segmentIndex)
  { writer.drawGlyph(gs, startPoint, endPoint, segmentIndex);
  }

  /**
   *  Finish with this PDF file.
   */
  void finish()
  { writer.beginOutput();
    // With no output stream, beginOutput() still runs but nothing is written.
    if (out != null)
    { try
      { writer.writeTo(out);
        out.println();
        // A form feed on its own line, between blank lines, separates this output from whatever
        // follows on the same stream.
        out.println("\f");
        out.println();
      }
      catch(IOException e)
      { PdfErrors.report(e.getMessage()); }
      if (out != System.out)
      { out.close(); }
    }
  }

  /**
   *  End a page.
   */
  void endPage(GraphicsState gs)
  { writer.endPage();
  }

  /**
   *  Pass a link to the writer and return its result.
   */
  boolean addLink(String url, boolean isFile, boolean byRef,
    Point2D pageCoord, Point2D devCoord)
  { return writer.addLink(url, isFile, byRef, pageCoord, devCoord);
  }

  /**
   *  Get the page count.
   */
  public int getPageCount()
  { return writer.getPageCount();
  }

  /**
   *  Get a label from the writer.
   */
  public String getLabel(int referenceType)
  { return writer.getLabel(referenceType);
  }

  /**
   *  Prepare a new page.
   */
  void preparePage(int pass, GraphicsState gs)
  { writer.endRule();
  }

  /**
   *  Tell if this output can support stroking.
   */
  boolean canStroke()
  { return true; }

  /**
   *  Tell if this output can support filling.
   */
  boolean canFill()
  { return true; }

  // ========================
  // State
  // ========================
  private PrintStream out;
  boolean ready = false;
  // A PDF output stream translator
  Printer writer = null;
}
