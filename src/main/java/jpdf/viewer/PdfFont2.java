package jpdf.viewer;

import java.awt.Font;
import java.awt.geom.AffineTransform;

import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;

/**
 * A PDF font at one size and slant on the device: the AWT font that draws its glyphs, and the
 * character that each code of the font shows. Glyph names become characters through the Adobe
 * glyph list of the pdfbox package.
 */
class PdfFont2
{
  private PdfFont font;
  private Font awtFont;

  private PdfFont2(PdfFont font, Font awtFont)
  {
    this.font = font;
    this.awtFont = awtFont;
  }

  /**
   * The device font for text whose glyph space maps onto the device by (a b c d), y upwards in
   * the glyph space and downwards on the device; null when its glyphs are too small to show.
   */
  static PdfFont2 create(PdfFont font, double a, double b, double c, double d)
  {
    double size = Math.sqrt(Math.abs(a * d - b * c));
    if (size < 1.0)
    {
      return null;
    }
    String name = (font.getBaseFontName() != null) ? font.getBaseFontName() : "";
    String family;
    if (font.isFixedPitch() || name.indexOf("Courier") >= 0)
    {
      family = "Monospaced";
    }
    else if (name.indexOf("Times") >= 0 || (font.isSerif() && name.indexOf("Helvetica") < 0
                                            && name.indexOf("Arial") < 0))
    {
      family = "Serif";
    }
    else
    {
      family = "SansSerif";
    }
    int style = Font.PLAIN;
    if (font.isForceBold() || name.indexOf("Bold") >= 0)
    {
      style |= Font.BOLD;
    }
    if (name.indexOf("Italic") >= 0 || name.indexOf("Oblique") >= 0)
    {
      style |= Font.ITALIC;
    }
    Font awtFont = new Font(family, style, (int)(size + 0.5));
    // what is left of the matrix once the size is taken out: slant, rotation, horizontal scale
    awtFont = awtFont.deriveFont(new AffineTransform(a / size, b / size, -c / size, -d / size,
                                                     0, 0));
    return new PdfFont2(font, awtFont);
  }

  /** The character of a code: the one its glyph name stands for, or the code itself. */
  char charForCode(int code)
  {
    String name = font.getNameForCode(code);
    String text = (name != null) ? GlyphList.getAdobeGlyphList().toUnicode(name.substring(1))
                                 : null;
    return (text != null && text.length() == 1) ? text.charAt(0) : (char)code;
  }

  Font toAwtFont()
  {
    return awtFont;
  }
}
