package jpdf.viewer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.fontbox.afm.AFMParser;
import org.apache.fontbox.afm.CharMetric;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;
import org.apache.pdfbox.pdmodel.font.encoding.MacRomanEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.StandardEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

/**
 * The 14 standard fonts that a PDF file may use without embedding them: the built-in encoding
 * and glyph widths of each, and the three standard text encodings. Glyph names keep the slash
 * of PDF names. The metrics and encodings come from the pdfbox package.
 */
class StandardFonts
{
  private static final String AFM_FOLDER = "/org/apache/pdfbox/resources/afm/";
  private static final String[] NAMES = {
    "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique",
    "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique",
    "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic", "Symbol", "ZapfDingbats" };

  static final CodeNameTable standard = table(StandardEncoding.INSTANCE);
  static final CodeNameTable winAnsi = table(WinAnsiEncoding.INSTANCE);
  static final CodeNameTable macRoman = table(MacRomanEncoding.INSTANCE);

  private static Hashtable fonts = new Hashtable();

  /**
   * Widths by standard-encoding code for fonts that give none: fixed pitch from 0, sans serif
   * from 4, serif from 8, each plain, plain, bold and bold for symbolic and non-symbolic fonts.
   */
  static final short[][] builtinWidths = new short[12][];
  static
  {
    for (int i = 0; i < 12; i++)
    {
      StandardFonts font = find("/" + NAMES[(i / 4) * 4 + ((i & 2) == 0 ? 0 : 1)]);
      builtinWidths[i] = (font != null) ? font.widths : new short[256];
    }
  }

  /** The font's own encoding, and the width of each of its codes in 1/1000 of the size. */
  CodeNameTable encoding = new CodeNameTable();
  short[] widths = new short[256];

  private static CodeNameTable table(Encoding source)
  {
    CodeNameTable result = new CodeNameTable();
    Iterator entries = source.getCodeToNameMap().entrySet().iterator();
    while (entries.hasNext())
    {
      Map.Entry entry = (Map.Entry)entries.next();
      int code = ((Integer)entry.getKey()).intValue();
      if (code >= 0 && code < 256)
      {
        result.setName(code, ("/" + entry.getValue()).intern());
      }
    }
    return result;
  }

  /** Returns the standard font of that name, slash included, or null for any other font. */
  static synchronized StandardFonts find(String baseFontName)
  {
    if (baseFontName == null)
    {
      return null;
    }
    StandardFonts font = (StandardFonts)fonts.get(baseFontName);
    for (int i = 0; font == null && i < NAMES.length; i++)
    {
      if (baseFontName.equals("/" + NAMES[i]))
      {
        try
        {
          font = new StandardFonts(AFM_FOLDER + NAMES[i] + ".afm");
          fonts.put(baseFontName, font);
        }
        catch (IOException e)
        {
          PdfErrors.report("Cannot read the metrics of " + baseFontName + ": " + e.getMessage());
        }
      }
    }
    return font;
  }

  private StandardFonts(String resource) throws IOException
  {
    InputStream in = StandardFonts.class.getResourceAsStream(resource);
    if (in == null)
    {
      throw new IOException(resource + " not found");
    }
    try
    {
      List metrics = new AFMParser(in).parse().getCharMetrics();
      for (int i = 0; i < metrics.size(); i++)
      {
        CharMetric metric = (CharMetric)metrics.get(i);
        int code = metric.getCharacterCode();
        if (code >= 0 && code < 256)
        {
          encoding.setName(code, ("/" + metric.getName()).intern());
          widths[code] = (short)metric.getWx();
        }
      }
    }
    finally
    {
      in.close();
    }
  }
}
