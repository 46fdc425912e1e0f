/*
 * Checks that Tokenizer.tokenize splits on runs of spaces and keeps quoted text as one token
 * without its quotes. It also checks that two threads calling it at once each get their own
 * tokens.
 */
package search.util;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class TokenizerTest {

  @Test
  public void quotedTokenKeepsItsSpaces() {
    // Leading and trailing spaces add no tokens, while "" yields one empty token, giving 4.
    Vector v = Tokenizer.tokenize("  a \"b c\" \"\" d ");
    assertEquals(4, v.size());
    assertEquals("a", v.elementAt(0));
    assertEquals("b c", v.elementAt(1));
    assertEquals("", v.elementAt(2));
    assertEquals("d", v.elementAt(3));
    // Input of spaces alone gives an empty Vector.
    assertEquals(0, Tokenizer.tokenize("   ").size());
  }

  /** Tokenize is called from every connection's thread. */
  @Test
  public void twoThreadsEachGetTheirOwnTokens() throws Exception {
    // This is a one-element array so the anonymous thread can set a flag. An assert failing on
    // that thread would not fail the test.
    final boolean[] failed = new boolean[1];
    Thread other = new Thread() {
      public void run() {
        for (int i = 0; i < 20000; i++)
          if (!Tokenizer.tokenize("NRCP/1.0 ADMIN GET_VERSION").toString().equals("[NRCP/1.0, ADMIN, GET_VERSION]"))
            failed[0] = true;
      }
    };
    other.start();
    // Both threads loop 20000 times on different input, so tokens passed between them would show
    // up as a mismatch.
    for (int i = 0; i < 20000; i++)
      assertEquals("[NRCP/1.0, DATABASE, Docs, x]", Tokenizer.tokenize("NRCP/1.0 DATABASE \"Docs\" x").toString());
    // Joining before reading failed[0] waits for the other loop and makes its write visible.
    other.join();
    assertFalse(failed[0]);
  }
}
