/*
 * Opens generated PDF files in a ViewerFrame and calls its action, key and mouse handlers
 * directly. Results are read back from the page field, the labels, the canvas image, the cursor,
 * the title and any alert dialog. Each test builds its own sample in a temporary folder, and page
 * waits for the render thread so results are read only after drawing ends. close disposes every
 * window, alerts included, after each test. Links are tried twice, once with values inline and
 * once with each value as an indirect object.
 */
package jpdf.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The reader window's own handlers; needs a display (CI runs the tests under xvfb-run). */
public class ViewerFrameTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ViewerFrame frame;

  @Before
  public void needsDisplay()
  {
    // Without a display the tests are skipped rather than failed.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
  }

  @After
  public void close()
  {
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; i++)
    {
      windows[i].dispose();
    }
  }

  /**
   * Fifteen pages of 612 x 792. Across the top of page 1, 100 points wide each: a link to page
   * 12, one to the named destination "far" (page 14), one to other.pdf and a URI link. With
   * indirect, each action and each entry of the links and actions is a separate object.
   */
  private File sample(boolean indirect) throws Exception
  {
    Vector objects = new Vector();
    // Slots 0 to 17 are objects 1 to 18, filled below; with indirect, further objects are appended
    // after them.
    objects.setSize(18);
    StringBuffer kids = new StringBuffer();
    for (int i = 0; i < 15; i++)
    {
      // Slot 3 + i holds object 4 + i, so page n is object n + 3: the link target 15 0 R is page
      // 12, and far, 17 0 R, is page 14.
      objects.setElementAt("<< /Type /Page /Parent 2 0 R /Contents 3 0 R >>", 3 + i);
      kids.append(4 + i).append(" 0 R ");
    }
    String annots = link(objects, indirect, 0, "/Dest "
      + object(objects, indirect, "[15 0 R /XYZ 0 792 null]"))
      + link(objects, indirect, 100, "/A " + object(objects, indirect, "<< /S "
        + object(objects, indirect, "/GoTo") + " /D " + object(objects, indirect, "(far)") + " >>"))
      + link(objects, indirect, 200, "/A " + object(objects, indirect, "<< /S /GoToR /F "
        + object(objects, indirect, "(other.pdf)") + " /D " + object(objects, indirect, "[0 /Fit]")
        + " >>"))
      + link(objects, indirect, 300, "/A " + object(objects, indirect, "<< /S /URI /URI "
        + object(objects, indirect, "(http://127.0.0.1/x)") + " >>"));
    // Page 1 is rewritten with its annotations, replacing the plain page set in the loop.
    objects.setElementAt("<< /Type /Page /Parent 2 0 R /Contents 3 0 R /Annots [" + annots
      + "] >>", 3);
    objects.setElementAt("<< /Type /Catalog /Pages 2 0 R /Dests << /far [17 0 R /Fit] >> >>", 0);
    objects.setElementAt("<< /Type /Pages /Kids [" + kids
      + "] /Count 15 /MediaBox [0 0 612 792] >>", 1);
    // Every page shares this content stream, which fills the whole media box blue.
    objects.setElementAt(PdfDocumentTest.stream("", "0 0 1 rg 0 0 612 792 re f"), 2);
    // Target of the GoToR link: a second file of two pages, both object 3.
    PdfDocumentTest.write(folder.newFile("other.pdf"), PdfDocumentTest.pdf(new String[] {
      "<< /Type /Catalog /Pages 2 0 R >>",
      "<< /Type /Pages /Kids [3 0 R 3 0 R] /Count 2 /MediaBox [0 0 200 200] >>",
      "<< /Type /Page /Parent 2 0 R >>" }));
    String[] all = new String[objects.size()];
    objects.copyInto(all);
    return PdfDocumentTest.write(folder.newFile("sample.pdf"), PdfDocumentTest.pdf(all));
  }

  /** The value itself, or with indirect a reference to it, added to the objects. */
  private static String object(Vector objects, boolean indirect, String value)
  {
    if (!indirect)
    {
      return value;
    }
    objects.addElement(value);
    // Object numbers start at 1, so after appending, the size is the new element's number.
    return objects.size() + " 0 R";
  }

  private static String link(Vector objects, boolean indirect, int left, String action)
  {
    // The rectangle covers the top 92 points of the page, 700 to 792, and 100 points across from
    // left.
    return "<< /Type /Annot /Subtype /Link /Rect "
      + object(objects, indirect, "[" + left + " 700 " + (left + 100) + " 792]") + " /Border "
      + object(objects, indirect, "[0 0 1]") + " " + action + " >> ";
  }

  private static Component find(Container container, Class type, String prefix)
  {
    Component[] children = container.getComponents();
    for (int i = 0; i < children.length; i++)
    {
      // A non-null prefix casts the match to Label, so it is passed only with Label as the type;
      // an empty prefix matches any label. The search is depth-first and returns the first match.
      if (type.isInstance(children[i]) && (prefix == null
          || ((Label)children[i]).getText().startsWith(prefix)))
      {
        return children[i];
      }
      if (children[i] instanceof Container)
      {
        Component found = find((Container)children[i], type, prefix);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }

  /** The page shown once the page in hand is drawn. */
  private String page() throws InterruptedException
  {
    Thread render = frame.renderThread;
    if (render != null)
    {
      // Waiting for the render thread to end makes the field show the page the last command
      // settled on.
      render.join();
    }
    return ((TextField)find(frame, TextField.class, null)).getText();
  }

  private void command(String command)
  {
    frame.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, command));
  }

  private void key(int code)
  {
    frame.keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  /** The mouse at the point of page 1 that is x points from the left and 50 from the top. */
  private MouseEvent at(int id, int x) throws InterruptedException
  {
    page();
    // the first page is shown at 86 dots per inch
    return new MouseEvent(find(frame, PageCanvas.class, null), id, 0, 0, x * 86 / 72,
      50 * 86 / 72, 1, false);
  }

  private void click(int x) throws InterruptedException
  {
    frame.mouseClicked(at(MouseEvent.MOUSE_CLICKED, x));
  }

  /** The message of the alert on the screen, if one is shown. */
  private static String alert()
  {
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; i++)
    {
      if (windows[i] instanceof Dialog && windows[i].isVisible())
      {
        // An empty prefix takes the dialog's first label.
        return ((Label)find((Dialog)windows[i], Label.class, "")).getText();
      }
    }
    return null;
  }

  private void gotoPage(String number)
  {
    TextField field = (TextField)find(frame, TextField.class, null);
    field.setText(number);
    // The event's source is the field itself, as pressing Enter in it would send.
    frame.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, number));
  }

  @Test
  public void pagingThroughTheDocument() throws Exception
  {
    frame = new ViewerFrame(sample(false).getPath());
    assertEquals("1", page());
    assertEquals("of 15", ((Label)find(frame, Label.class, "of")).getText());
    command("nextTenPage");
    assertEquals("11", page());
    command("nextTenPage");
    // From 11, ten more pages would pass the last, so the frame stops at 15, and nextPage there
    // stays at 15.
    assertEquals("15", page());
    command("nextPage");
    assertEquals("15", page());
    command("prevPage");
    assertEquals("14", page());
    command("prevTenPage");
    assertEquals("4", page());
    key(KeyEvent.VK_N);
    assertEquals("5", page());
    key(KeyEvent.VK_P);
    assertEquals("4", page());
    gotoPage("13");
    assertEquals("13", page());
    gotoPage("16");
    // Out-of-range and non-numeric entries leave the page as it was.
    assertEquals("13", page());
    gotoPage("x");
    assertEquals("13", page());
    // the page fills the canvas blue
    command("zoomIn");
    page();
    PageCanvas canvas = (PageCanvas)find(frame, PageCanvas.class, null);
    // After zoomIn the page is drawn at 104 dpi: 612 * 104 / 72 = 884 pixels wide, and 1144 once
    // rotated so the 792-point side runs across.
    assertEquals(612 * 104 / 72, canvas.getPage().getWidth());
    assertEquals(0x0000ff, canvas.getPage().getRGB(300, 300) & 0xffffff);
    command("rotateRight");
    page();
    assertEquals(792 * 104 / 72, canvas.getPage().getWidth());
  }

  @Test
  public void followingLinks() throws Exception
  {
    followLinks(sample(false));
  }

  /** Most tools write each action as an object of its own (/A 12 0 R). */
  @Test
  public void followingLinksWhoseActionsAreSeparateObjects() throws Exception
  {
    followLinks(sample(true));
  }

  private void followLinks(File sample) throws Exception
  {
    frame = new ViewerFrame(sample.getPath());
    MouseEvent overLink = at(MouseEvent.MOUSE_MOVED, 50);
    frame.mouseMoved(overLink);
    assertEquals(Cursor.HAND_CURSOR, overLink.getComponent().getCursor().getType());
    // At 450 points the mouse is past all four links, which end at 400.
    frame.mouseMoved(at(MouseEvent.MOUSE_MOVED, 450));
    assertEquals(Cursor.DEFAULT_CURSOR, overLink.getComponent().getCursor().getType());
    click(50);
    assertEquals("12", page());
    gotoPage("1");
    click(150);
    assertEquals("14", page());
    gotoPage("1");
    click(350);
    assertEquals("URI links unimplemented: http://127.0.0.1/x", alert());
    click(250);
    // The GoToR link opens other.pdf at its first page, and the title and page count switch to
    // that file.
    assertEquals("1", page());
    assertEquals("Jpdf: " + new File(folder.getRoot(), "other.pdf").getPath(), frame.getTitle());
    assertEquals("of 2", ((Label)find(frame, Label.class, "of")).getText());
  }

  @Test
  public void fileThatIsNotAPdf() throws Exception
  {
    File plain = PdfDocumentTest.write(folder.newFile("plain.pdf"), "just some text\n");
    frame = new ViewerFrame(plain.getPath());
    assertTrue(alert(), alert().endsWith("not a PDF file"));
    command("nextPage");
    // With no document loaded, paging does nothing and the count label reads zero.
    assertEquals(" of 0", ((Label)find(frame, Label.class, " of")).getText());
  }
}
