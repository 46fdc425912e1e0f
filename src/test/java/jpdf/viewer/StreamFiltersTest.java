package jpdf.viewer;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamFiltersTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Decodes data with the filter that the name gives, as a stream's /Filter entry does. */
  private String decode(String data, Object filter, PdfDictionary parms) throws Exception
  {
    File file = PdfDocumentTest.write(folder.newFile(), data);
    ByteSource stream = ObjectResolver.decode(
      new RangeStream(new FileInput(file.getPath()), 0, -1, null), filter, parms);
    stream.open();
    StringBuffer out = new StringBuffer();
    int c;
    while ((c = stream.read()) != -1)
    {
      out.append((char)c);
    }
    return out.toString();
  }

  @Test
  public void flate() throws Exception
  {
    assertEquals("BT (flate) Tj ET", decode(PdfDocumentTest.deflate("BT (flate) Tj ET"),
      "/FlateDecode", null));
  }

  @Test
  public void lzw() throws Exception
  {
    String codes = "\200\013\140\120\042\014\014\205\001";
    assertEquals("-----A---B", decode(codes, "/LZWDecode", null));
  }

  @Test
  public void asciiHexAndAscii85InOrder() throws Exception
  {
    PdfArray filters = new PdfArray();
    filters.add("/ASCIIHexDecode");
    filters.add("/ASCII85Decode");
    // the hex digits spell the ASCII85 text, which ends with "~>"
    StringBuffer hex = new StringBuffer();
    String ascii85 = "87cURD_*#-6q/=~>";
    for (int i = 0; i < ascii85.length(); i++)
    {
      hex.append(Integer.toHexString(ascii85.charAt(i))).append(' ');
    }
    assertEquals("Hello, PDF!", decode(hex + ">", filters, null));
    assertEquals("\u0000\u0000\u0000\u0000T", decode("z<+~>", "/ASCII85Decode", null));
    assertEquals("\u00ab\u00c0", decode("ab c>ff", "/ASCIIHexDecode", null));
  }

  @Test
  public void runLength() throws Exception
  {
    assertEquals("Hello!!!!", decode("\u0004Hello\u00fd!\u0080more", "/RunLengthDecode", null));
  }

  @Test
  public void ccittFax() throws Exception
  {
    PdfDictionary parms = new PdfDictionary();
    parms.setEntry("/Columns", new Integer(16));
    // a white row, then white 4, black 4 and white to the end of the row
    assertEquals("\u00ff\u00ff\u00f0\u00ff", decode("\u00aa\u00dc\u00c0", "/CCITTFaxDecode", parms));
    parms.setEntry("/EncodedByteAlign", Boolean.TRUE);
    assertEquals("\u00ff\u00ff\u00f0\u00ff", decode("\u00a8\u00b7\u0030", "/CCITTFaxDecode", parms));
    // the same rows in two dimensions, and tagged: the first row in one, the second in two
    parms = new PdfDictionary();
    parms.setEntry("/Columns", new Integer(16));
    parms.setEntry("/K", new Integer(-1));
    assertEquals("\u00ff\u00ff\u00f0\u00ff", decode("\u009b\u0070", "/CCITTFaxDecode", parms));
    parms.setEntry("/K", new Integer(1));
    assertEquals("\u00ff\u00ff\u00f0\u00ff", decode("\u00d4\u0036\u00e0", "/CCITTFaxDecode", parms));
  }
}
