/*
 * Checks how SearchQuery.process handles bad input against an empty index with field status set.
 * An unknown database throws PathNotFoundException carrying its name, and an unknown field throws
 * DelayedCallbackException carrying the field name. Malformed request lines, bad query syntax and
 * empty queries make process return false.
 */
package app.search;

import static org.junit.Assert.*;

import itm.nr.index3.NRIndexCatalog;
import search.util.AppSettings;
import search.util.DelayedCallbackException;
import search.util.PathNotFoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The error paths of a search request line (ClientConnection answers 7, 8 and 1 on them). */
public class SearchQueryTest {

  private static final String INDEX = "searchquerytest";

  @BeforeClass
  public static void createIndex() throws Exception {
    // Loads the server settings before the catalog is first used.
    AppSettings.load("etc/Server.cfg");
    NRIndexCatalog.getInstance().createIndex(INDEX);
    NRIndexCatalog.getInstance().getIndex(INDEX).setFieldStatus(true);
  }

  @AfterClass
  public static void removeIndex() throws Exception {
    NRIndexCatalog.getInstance().removeIndex(INDEX);
  }

  private static boolean process(String query) throws Exception {
    return new SearchQuery("NRSP/1.0 FIND RAW LOCAL DATABASE=" + INDEX + " QUERY " + query).process();
  }

  @Test
  public void unknownIndex() throws Exception {
    try {
      new SearchQuery("NRSP/1.0 FIND RAW LOCAL DATABASE=nosuchindex QUERY \"cat\"").process();
      fail();
    } catch (PathNotFoundException e) {
      assertEquals("nosuchindex", e.getMessage());
    }
  }

  @Test
  public void unknownField() throws Exception {
    // A plain word on the same index succeeds, so the exception below comes from the field name
    // alone.
    assertTrue(process("\"cat\""));
    try {
      process("\"nosuchfield=cat\"");
      fail();
    } catch (DelayedCallbackException e) {
      assertEquals("nosuchfield", e.getMessage());
    }
  }

  @Test
  public void badRequestLines() throws Exception {
    // Request lines without LOCAL, with version 2.0 or with the LIST verb are refused. So are a
    // query with no space after & and one with an unclosed parenthesis.
    assertFalse(new SearchQuery("NRSP/1.0 FIND RAW QUERY \"cat\"").process());
    assertFalse(new SearchQuery("NRSP/2.0 FIND RAW LOCAL QUERY \"cat\"").process());
    assertFalse(new SearchQuery("NRSP/1.0 LIST SIMPLE LOCAL QUERY \"cat\"").process());
    assertFalse(process("\"cat\" &\"dog\""));
    assertFalse(process("(\"cat\""));
  }

  @Test
  public void emptyQuery() throws Exception {
    assertFalse(process(""));
    // Empty parentheses count as an empty query, just like empty text.
    assertFalse(process("()"));
  }
}
