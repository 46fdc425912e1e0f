/*
 * Builds small PDF files as Latin-1 text with hand-made xref tables, trailers, streams and Flate
 * data. The tests check that PdfDocument finds pages through nested page-tree nodes and resolves
 * named destinations from both the catalog dictionary and a name tree. They also check that it
 * reports the links of the page last rendered, extracts text, saves a copy, follows appended
 * updates and rejects a non-PDF file. The static helpers are also used by the other viewer tests
 * to make their samples.
 */
package jpdf.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfDocumentTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A PDF file of the given objects, numbered from 1, with its xref table; text is Latin-1. */
  static String pdf(String[] objects)
  {
    StringBuffer out = new StringBuffer("%PDF-1.2\n");
    // The subsection starts at object 0, whose free entry heads the table, so N objects give N + 1
    // entries.
    StringBuffer xref = new StringBuffer("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
    for (int i = 0; i < objects.length; i++)
    {
      // The offset is taken before the object is appended, so it points at its first char; chars
      // equal bytes only because write encodes one byte per char.
      xref.append(entry(out.length()));
      out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
    }
    int start = out.length();
    // Object 1 is always named as the root, so callers must put the catalog first; startxref is
    // the offset of the xref keyword.
    return out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
      .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n").toString();
  }

  static String entry(int offset)
  {
    String digits = "000000000" + offset;
    // Pads to ten digits: offset 9 gives 0000000009, making each entry the 20 bytes an xref entry
    // takes.
    return digits.substring(digits.length() - 10) + " 00000 n \n";
  }

  static String stream(String dict, String data)
  {
    return "<< /Length " + data.length() + " " + dict + " >>\nstream\n" + data + "\nendstream";
  }

  static String deflate(String text) throws IOException
  {
    Deflater deflater = new Deflater();
    deflater.setInput(text.getBytes("ISO-8859-1"));
    deflater.finish();
    byte[] out = new byte[1024];
    // Only what one deflate call writes into the 1024-byte buffer is kept, so the text must
    // compress to at most that.
    return new String(out, 0, deflater.deflate(out), "ISO-8859-1");
  }

  static File write(File file, String content) throws IOException
  {
    FileOutputStream out = new FileOutputStream(file);
    out.write(content.getBytes("ISO-8859-1"));
    out.close();
    return file;
  }

  private File sample() throws IOException
  {
    String page1 = "BT /F1 12 Tf 72 700 Td (Hello PDF world) Tj 0 -14 Td "
      + "[(Kern) -30 (ed) -400 (words)] TJ ET";
    // Objects by number: 1 catalog, 2 root node, 3 and 4 the pages, 6 and 7 their contents, 8 and
    // 10 links on page 1, 9 and 13 the name tree, 11 a nested node with /Rotate 90, 12 the
    // indirect /Length of stream 7.
    return write(folder.newFile("sample.pdf"), pdf(new String[] {
      "<< /Type /Catalog /Pages 2 0 R /Dests << /chap2 [4 0 R /XYZ 0 500 null] >> "
        + "/Names << /Dests 9 0 R >> >>",
      "<< /Type /Pages /Kids [3 0 R 11 0 R] /Count 2 /MediaBox [0 0 612 792] "
        + "/Resources << /Font << /F1 5 0 R >> >> >>",
      "<< /Type /Page /Parent 2 0 R /Contents 6 0 R /Annots [8 0 R 10 0 R] >>",
      "<< /Type /Page /Parent 11 0 R /Contents [7 0 R] >>",
      "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
      stream("/Filter /FlateDecode", deflate(page1)),
      "<< /Length 12 0 R >>\nstream\nBT /F1 10 Tf 100 500 Td (Second page) Tj ET\nendstream",
      "<< /Type /Annot /Subtype /Link /Rect [200 712 72 690] /Dest /chap2 >>",
      "<< /Kids [13 0 R] >>",
      "<< /Type /Annot /Subtype /Link /Rect [72 600 200 620] "
        + "/A << /S /URI /URI (http://127.0.0.1/x) >> >>",
      "<< /Type /Pages /Parent 2 0 R /Kids [4 0 R] /Count 1 /Rotate 90 >>",
      "42",
      "<< /Names [(intro) << /D [3 0 R /Fit] >>] >>" }));
  }

  @Test
  public void pageTreeAndObjects() throws Exception
  {
    PdfDocument doc = new PdfDocument(sample().getPath());
    assertEquals(2, doc.getPageCount());
    ExplicitDestination dest = doc.findDestination("chap2");
    // the second page is found through a nested node, and inherits its rotation and media box
    assertEquals(2, doc.pageIndexOf(dest.getPage()));
    PdfDictionary page = (PdfDictionary)ObjectResolver.resolve(dest.getPage());
    assertEquals("/Page", page.getValue("/Type"));
    // Geometry is chained from the parent node, object 11, reached through the page's /Parent
    // entry, down to the page itself.
    PdfPage second = new PdfPage(2, page, new PageGeometry(new PageGeometry(null,
      (PdfDictionary)ObjectResolver.resolve((FontFile)page.get("/Parent"))), page));
    assertEquals(90, second.getRotation());
    assertEquals(612.0, second.getWidth(), 0.0);
  }

  @Test
  public void namedDestinations() throws Exception
  {
    PdfDocument doc = new PdfDocument(sample().getPath());
    ExplicitDestination chap2 = doc.findDestination("chap2");
    assertEquals(ExplicitDestination.TYPE_XYZ, chap2.getType());
    assertEquals(500.0, chap2.getOrigin().y, 0.0);
    // The /XYZ array gives a top of 500 but a null zoom, so only the top counts as set.
    assertTrue(chap2.isTopSet() && !chap2.isZoomSet());
    ExplicitDestination intro = doc.findDestination("intro");
    assertEquals(1, doc.pageIndexOf(intro.getPage()));
    assertEquals(ExplicitDestination.TYPE_FIT, intro.getType());
    assertNull(doc.findDestination("missing"));
  }

  @Test
  public void linkAnnotationsOfRenderedPage() throws Exception
  {
    PdfDocument doc = new PdfDocument(sample().getPath());
    doc.render(new StreamRenderer(null, true), 1, 72, 0, false);
    // Link 8's /Rect lists its corners in reverse order, and the point 100, 700 lies between them.
    NamedLinkAction link = (NamedLinkAction)doc.getLinkAt(new Point2D(100, 700));
    assertEquals("chap2", link.getDestName());
    assertEquals(2, doc.pageIndexOf(doc.findDestination(link.getDestName()).getPage()));
    // 72, 620 is a corner of the URI link's rectangle, so a point on the edge counts as inside.
    UriLinkAction uri = (UriLinkAction)doc.getLinkAt(new Point2D(72, 620));
    assertEquals("http://127.0.0.1/x", uri.getUri());
    assertTrue(!doc.hasLinkAt(new Point2D(300, 300)));
    doc.render(new StreamRenderer(null, true), 2, 72, 0, false);
    // Once page 2 is rendered, page 1's links are no longer reported.
    assertNull(doc.getLinkAt(new Point2D(100, 700)));
  }

  @Test
  public void textOfPages() throws Exception
  {
    PdfDocument doc = new PdfDocument(sample().getPath());
    File text = folder.newFile("sample.txt");
    StreamRenderer renderer = new StreamRenderer(text.getPath(), true);
    doc.render(renderer, 1, 72, 0, false);
    doc.render(renderer, 2, 72, 0, true);
    assertEquals(2, renderer.getPageCount());
    RandomAccessFile in = new RandomAccessFile(text, "r");
    assertEquals("Hello PDF world", in.readLine());
    // The -30 kerning joins Kern and ed into one word, while the -400 gap yields a space.
    assertEquals("Kerned words", in.readLine());
    // An empty line comes between the two pages' text.
    assertEquals("", in.readLine());
    assertEquals("Second page", in.readLine());
    in.close();
  }

  @Test
  public void savedUnderAnotherName() throws Exception
  {
    PdfDocument doc = new PdfDocument(sample().getPath());
    File copy = new File(folder.getRoot(), "copy.pdf");
    doc.save(copy.getPath());
    assertEquals(2, new PdfDocument(copy.getPath()).getPageCount());
  }

  /** An update appended to the file replaces an object; its xref section points to the older one. */
  @Test
  public void updatedFileUsesNewestObjects() throws Exception
  {
    String first = pdf(new String[] {
      "<< /Type /Catalog /Pages 2 0 R >>",
      "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
      "<< /Type /Page /Parent 2 0 R >>" });
    int previous = first.lastIndexOf("\nxref") + 1;
    String update = "2 0 obj\n<< /Type /Pages /Kids [3 0 R 3 0 R] /Count 2 >>\nendobj\n";
    // Object 2's replacement sits at the end of the old file; /Prev gives the old xref's offset,
    // and startxref points past the update to the new one-entry section.
    String file = first + update + "xref\n2 1\n" + entry(first.length())
      + "trailer\n<< /Size 4 /Root 1 0 R /Prev " + previous + " >>\nstartxref\n"
      + (first.length() + update.length()) + "\n%%EOF\n";
    assertEquals(2, new PdfDocument(write(folder.newFile("updated.pdf"), file).getPath())
      .getPageCount());
  }

  @Test
  public void notAPdfFile() throws Exception
  {
    try
    {
      new PdfDocument(write(folder.newFile("plain.pdf"), "just some text\n").getPath());
      fail();
    }
    catch (PdfException e)
    {
      // indexOf greater than zero requires some text before the phrase in the message.
      assertTrue(e.getMessage().indexOf("not a PDF file") > 0);
    }
  }
}
