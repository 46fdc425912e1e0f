package search.util;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class TokenizerTest {

  @Test
  public void quotedTokenKeepsItsSpaces() {
    Vector v = Tokenizer.tokenize("  a \"b c\" \"\" d ");
    assertEquals(4, v.size());
    assertEquals("a", v.elementAt(0));
    assertEquals("b c", v.elementAt(1));
    assertEquals("", v.elementAt(2));
    assertEquals("d", v.elementAt(3));
    assertEquals(0, Tokenizer.tokenize("   ").size());
  }
}
