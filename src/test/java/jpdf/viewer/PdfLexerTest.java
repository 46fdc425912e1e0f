/*
 * Feeds PdfLexer PDF source written to temporary files and checks each token: numbers as Integer
 * or Double, names and operators as shared strings, literal and hex strings as PdfString. End of
 * input and illegal characters come back as the PdfEof and PdfError singletons.
 */
package jpdf.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfLexerTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private RangeStream stream(String content) throws Exception
  {
    File file = PdfDocumentTest.write(folder.newFile(), content);
    return new RangeStream(new FileInput(file.getPath()), 0, -1, null);
  }

  @Test
  public void tokens() throws Exception
  {
    PdfLexer lex = new PdfLexer(stream("%comment\n12 -3.5 .5 /A#20B (a\\(b\\)\\101) <41 42 4>"
      + "[]<<>> true null Tj"));
    assertEquals(new Integer(12), lex.nextToken());
    assertEquals(new Double(-3.5), lex.nextToken());
    assertEquals(new Double(0.5), lex.nextToken());
    // assertSame needs the lexer to hand back one shared instance per name; #20 is the hex escape
    // of a space.
    assertSame("/A B", lex.nextToken());
    assertEquals("a(b)A", ((PdfString)lex.nextToken()).getValue());
    // The odd trailing hex digit 4 is read as 40, giving @.
    assertEquals("AB@", ((PdfString)lex.nextToken()).getValue());
    assertSame("[", lex.nextToken());
    assertSame("]", lex.nextToken());
    assertSame("<<", lex.nextToken());
    assertSame(">>", lex.nextToken());
    assertSame(Boolean.TRUE, lex.nextToken());
    // The null keyword yields a Java null, which is why end of input needs its own PdfEof marker.
    assertNull(lex.nextToken());
    assertSame("Tj", lex.nextToken());
    assertSame(PdfEof.INSTANCE, lex.nextToken());
  }

  /** The streams of a page's content array read as one: a token may span two of them. */
  @Test
  public void tokenAcrossStreams() throws Exception
  {
    PdfArray contents = new PdfArray();
    contents.add(stream("(ab"));
    contents.add(stream("c) 7"));
    PdfLexer lex = new PdfLexer(contents);
    assertEquals("abc", ((PdfString)lex.nextToken()).getValue());
    assertEquals(new Integer(7), lex.nextToken());
    assertSame(PdfEof.INSTANCE, lex.nextToken());
  }

  /** A line break inside a string belongs to the string. */
  @Test
  public void stringAcrossLines() throws Exception
  {
    PdfLexer lex = new PdfLexer(stream("(a\nb) 7"));
    assertEquals("a\nb", ((PdfString)lex.nextToken()).getValue());
    assertEquals(new Integer(7), lex.nextToken());
  }

  @Test
  public void illegalCharacter() throws Exception
  {
    PdfLexer lex = new PdfLexer(stream("1 } 2"));
    lex.nextToken();
    // The 1 before it is read first; the brace then yields PdfError instead of throwing.
    assertSame(PdfError.INSTANCE, lex.nextToken());
  }
}
