package jpdf.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PageRendererTest
{
  private static final int WHITE = 0xffffff, RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff;

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * A 200 x 100 page: text, a green box, a 2 x 2 image (red and blue, red at the top left) in
   * the square 10..50, and a blue box after it. Runs of blanks take the content stream past
   * the reader's buffer after the font and the image have been read.
   */
  private File sample() throws Exception
  {
    String blanks = new String(new char[300]).replace('\0', ' ');
    String content = "BT /F1 24 Tf 10 70 Td (HI) Tj ET" + blanks
      + "0 1 0 rg 120 10 60 30 re f q 40 0 0 40 10 10 cm /Im1 Do Q" + blanks
      + "0 0 1 rg 150 60 20 20 re f";
    return PdfDocumentTest.write(folder.newFile("page.pdf"), PdfDocumentTest.pdf(new String[] {
      "<< /Type /Catalog /Pages 2 0 R >>",
      "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
      "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R "
        + "/Resources << /Font << /F1 5 0 R >> /XObject << /Im1 6 0 R >> >> >>",
      PdfDocumentTest.stream("", content),
      "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
      PdfDocumentTest.stream("/Subtype /Image /Width 2 /Height 2 /ColorSpace /DeviceRGB "
        + "/BitsPerComponent 8", "\377\0\0\0\0\377\0\0\377\377\0\0") }));
  }

  /** At 72 dots per inch a pixel is a point, with y counted down from the top. */
  private static BufferedImage render(File file, int rotation) throws Exception
  {
    PageCanvas canvas = new PageCanvas();
    new PdfDocument(file.getPath()).render(new ViewTransform(canvas), 1, 72, rotation, true);
    return canvas.getPage();
  }

  private static int rgb(BufferedImage page, int x, int y)
  {
    return page.getRGB(x, y) & 0xffffff;
  }

  @Test
  public void pageIsDrawnWhereItsContentPutsIt() throws Exception
  {
    BufferedImage page = render(sample(), 0);
    assertEquals(200, page.getWidth());
    assertEquals(GREEN, rgb(page, 150, 75));
    assertEquals(RED, rgb(page, 20, 60));
    assertEquals(BLUE, rgb(page, 40, 60));
    assertEquals(BLUE, rgb(page, 20, 80));
    assertEquals(RED, rgb(page, 40, 80));
    assertEquals(BLUE, rgb(page, 160, 30));
    assertEquals(WHITE, rgb(page, 100, 50));
    int inked = 0;
    for (int x = 10; x < 40; x++)
    {
      for (int y = 10; y < 31; y++)
      {
        inked += (rgb(page, x, y) != WHITE) ? 1 : 0;
      }
    }
    assertTrue("text drawn: " + inked, inked > 30);
  }

  /** Turned a quarter to the right, the image's top left corner comes to its top right. */
  @Test
  public void rotatedPage() throws Exception
  {
    BufferedImage page = render(sample(), 90);
    assertEquals(100, page.getWidth());
    assertEquals(RED, rgb(page, 40, 20));
    assertEquals(BLUE, rgb(page, 40, 40));
    assertEquals(BLUE, rgb(page, 20, 20));
    assertEquals(GREEN, rgb(page, 25, 150));
  }
}
