/*
 * Drives the admin cards on the index "guiedit", whose file map points at target/gui-cd, through
 * one admin UI and client built once in setUp. Each test shows a card, fills its fields and lists
 * through the Gui helpers, clicks its buttons, and then reads the result back through the client's
 * commands or AppSettings. Server.cfg, Alt.cat and custom.html are read into memory first and
 * written back in tearDown, which also deletes the index and reloads the settings. Fields and
 * lists are found by class and position, so a change in a card's layout order shifts which
 * component a test types into.
 */
package itm.nr.nradmin;

import static itm.nr.nradmin.Gui.click;
import static itm.nr.nradmin.Gui.find;
import static itm.nr.nradmin.Gui.select;
import static itm.nr.nradmin.Gui.show;
import static itm.nr.nradmin.Gui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import search.util.AppSettings;

/**
 * The cards of the local admin (SDCDBuild's), driven as their user does, on an index of their
 * own; each job is checked through the admin commands.
 */
public class CDAdminUITest {
  static final String DB = "guiedit";
  /**
   * Each path in KEPT has its saved bytes at the same position in kept.
   */
  static final String[] KEPT = { "etc/Server.cfg", "etc/Alt.cat", "HTML/custom.html" };
  static byte[][] kept = new byte[KEPT.length][];
  static CDAdminUI ui;
  static NRCPClient net;
  static File cd = new File("target/gui-cd").getAbsoluteFile();
  static String cdUrl = "file://" + cd.getPath();

  /**
   * Without a display, Gui.cdAdmin skips the whole class before net is set.
   */
  @BeforeClass
  public static void setUp() throws Exception {
    ui = Gui.cdAdmin();
    net = ui.getNRCPClient();
    for (int i = 0; i < KEPT.length; i++) kept[i] = Gui.read(KEPT[i]);
    new File(cd, "sub").mkdirs();
    Gui.write(cd + "/alpha.html", "<html><body>zebra crossing</body></html>\n".getBytes());
    // Deletes first so that an index left by an earlier run does not make create fail.
    net.db().delete(null, 0, DB);
    assertTrue(net.db().create(null, 0, DB).isOK());
    net.files().open(null, 0, DB);
    net.files().set(null, 0, cdUrl, cd.getPath());
    net.files().close(null, 0);
    ui.setDatabase(new ConfigObject(DB));
  }

  @AfterClass
  public static void tearDown() throws Exception {
    // net is null when setUp was skipped or failed early, and then there is nothing to restore.
    if (net == null) return;
    net.db().delete(null, 0, DB);
    for (int i = 0; i < KEPT.length; i++) Gui.write(KEPT[i], kept[i]);
    // Reloads so the in-memory settings match the Server.cfg just written back.
    AppSettings.load("etc/Server.cfg");
  }

  /**
   * Gives the list as "[a, b]", used both for the contains checks and as the failure message.
   */
  static String listed(List list) {
    return Arrays.asList(list.getItems()).toString();
  }

  /**
   * Selects the test index again on each call, because a test may select another one, as
   * alternateServerCardWithoutAnIndex does.
   */
  static CardPanel editor(String button) {
    ui.setDatabase(new ConfigObject(DB));
    return show(ui, ui.dbeditor.getPanel(button));
  }

  @Test
  public void indexManagerCreatesClonesAndDeletesAfterYes() throws Exception {
    ConfigPanel p = (ConfigPanel) show(ui, ui.configpanel);
    ((TextField) find(p, TextField.class, 0)).setText("guia");
    click(p, "Create");
    select(p.displayed_, "\"guia\"");
    ((TextField) find(p, TextField.class, 2)).setText("guib");
    click(p, "Clone");
    assertTrue(listed(p.displayed_), listed(p.displayed_).contains("\"guib\""));
    for (int i = 0; i < 2; i++) {
      // "ab".charAt(i) yields "guia" and then "guib"; each delete needs the dialog's OK.
      select(p.displayed_, "\"gui" + "ab".charAt(i) + "\"");
      click(p, "Delete");
      click(ui.dialog_.ok);
    }
    assertFalse(listed(p.displayed_), listed(p.displayed_).matches(".*\"gui[ab]\".*"));
  }

  @Test
  public void commentIsSaved() {
    CardPanel c = editor(BuildPanel.COMMENT);
    ((TextField) find(c, TextField.class, 1)).setText("Manuals of the year");
    click(c, "OK");
    assertEquals("Manuals of the year", net.db().getComment(null, 0, DB).getResult());
  }

  @Test
  public void virtualCDPathSetsTheMapAndTheOldUrlPrefix() {
    CardPanel c = editor(BuildPanel.CDPATH);
    ((TextField) find(c, TextField.class, 0)).setText(cd.getPath());
    click(c, "OK");
    VectorReceiver r = new VectorReceiver();
    net.files().get(null, 0, DB, r);
    assertTrue(text(r), text(r).contains(cd.getPath()));
    // Saving the CD path also sets AppSettings' replaceFrom to the folder's URL.
    assertEquals(cdUrl, AppSettings.getReplaceFrom());
  }

  @Test
  public void fileFilterAddsAnExtension() {
    CardPanel c = editor(BuildPanel.FILTER);
    ((TextField) find(c, TextField.class, 0)).setText(".md");
    select((List) find(c, List.class, 1), "Text");
    click(c, "Add");
    click(c, "OK");
    VectorReceiver r = new VectorReceiver();
    net.files().getExtension(null, 0, DB, r);
    assertTrue(text(r), text(r).contains(".md \"Text\""));
  }

  @Test
  public void fileSelectionSavesTheFolderPicked() throws Exception {
    ExplorerPanel c = (ExplorerPanel) editor(BuildPanel.URL);
    ExplorerObject node = c.findNode("file:" + cd.getPath());
    // The node's place is known only once it has been drawn; waits up to 30 seconds in 100 ms
    // steps.
    for (int i = 0; i < 300 && !c.directory.drawn.contains(node); i++) Thread.sleep(100);
    // The x lands one pixel into the node's row: gridwidth times the node's level, plus the tree's
    // x offset, plus 1.
    int x = ExplorerObject.gridwidth * node.level + c.directory.getX() + 1;
    c.directory.dispatchEvent(new MouseEvent(c.directory, MouseEvent.MOUSE_PRESSED, 0,
        InputEvent.CTRL_MASK, x, node.point.y + 1, 1, false));
    click(c, "OK");
    VectorReceiver r = new VectorReceiver();
    net.url().get(null, 0, DB, r);
    assertTrue(text(r), text(r).contains(cdUrl));
  }

  @Test
  public void stopWordIsAdded() {
    CardPanel c = editor(BuildPanel.TERM);
    ((TextField) find(c, TextField.class, 0)).setText("zebra");
    click(c, "Add");
    click(c, "OK");
    VectorReceiver r = new VectorReceiver();
    net.terms().get(null, 0, DB, r);
    assertTrue(text(r), text(r).contains("zebra"));
  }

  @Test
  public void alternateServerIsTakenFromTheCatalog() {
    // The catalog must hold the server before the card opens, so it can be moved into the index's
    // list with ">>".
    net.altsrv().setCatalog(null, 0, "127.0.0.1", 16019, 16020, 10, 10, true);
    CardPanel c = editor(BuildPanel.ALT);
    select((List) find(c, List.class, 0), "127.0.0.1");
    click(c, ">>");
    VectorReceiver r = new VectorReceiver();
    net.altsrv().get(null, 0, DB, r);
    assertTrue(text(r), text(r).contains("127.0.0.1"));
  }

  /** With no index chosen the card fetches nothing, and says so by a null result. */
  @Test
  public void alternateServerCardWithoutAnIndex() {
    ServerPanel c = (ServerPanel) editor(BuildPanel.ALT);
    ui.setDatabase(new ConfigObject(""));
    // getData is called while the empty index is selected, and the test index is selected again
    // before the null check.
    NetworkResult result = c.getData();
    ui.setDatabase(new ConfigObject(DB));
    assertNull(result);
  }

  @Test
  public void formatStyleGetsAnotherTemplate() {
    CardPanel c = editor(BuildPanel.FORMAT);
    select((List) find(c, List.class, 0), "CUSTOM");
    select((List) find(c, List.class, 1), "expanded.html");
    click(c, "Change");
    VectorReceiver r = new VectorReceiver();
    net.format().get(null, 0, DB, r);
    assertTrue(text(r), text(r).contains("CUSTOM \"expanded.html\""));
  }

  @Test
  public void formatStyleChangeWithoutANameKeepsTheStyle() {
    CardPanel c = editor(BuildPanel.FORMAT);
    select((List) find(c, List.class, 0), "CUSTOM");
    ((TextField) find(c, TextField.class, 0)).setText("");
    click(c, "Change");
    VectorReceiver r = new VectorReceiver();
    net.format().get(null, 0, DB, r);
    assertTrue(text(r), text(r).contains("CUSTOM \""));
  }

  @Test
  public void fieldIsAdded() {
    CardPanel c = editor(BuildPanel.FIELDS);
    ((TextField) find(c, TextField.class, 0)).setText("title");
    ((TextField) find(c, TextField.class, 1)).setText("TITLE");
    click(c, "Add");
    click(c, "OK");
    VectorReceiver r = new VectorReceiver();
    // Fields are asked for under the "HTML" type.
    net.udfields().get(null, 0, DB, "HTML", r);
    assertTrue(text(r), text(r).contains("title"));
  }

  @Test
  public void templateIsEditedAndSaved() throws Exception {
    FormatEditor c = (FormatEditor) show(ui, ui.template);
    select(c.displayed, "custom.html");
    click(c, "Add|View|Edit");
    Frame[] frames = Frame.getFrames();
    // Takes the most recently created Frame as the editor that the click opened.
    TextEditor editor = (TextEditor) frames[frames.length - 1];
    ((TextArea) find(editor, TextArea.class, 0)).append("<!-- edited -->\n");
    click(editor, "Save!");
    assertTrue(new String(Gui.read("HTML/custom.html")).contains("<!-- edited -->"));
    editor.dispose();
  }

  @Test
  public void serverCatalogAddsAServer() {
    CardPanel c = show(ui, ui.catalog);
    ((TextField) find(c, TextField.class, 0)).setText("127.0.0.1");
    ((TextField) find(c, TextField.class, 1)).setText("16119");
    ((TextField) find(c, TextField.class, 2)).setText("16120");
    ((Checkbox) find(c, Checkbox.class, 0)).setState(true);
    click(c, "Add");
    VectorReceiver r = new VectorReceiver();
    net.altsrv().getCatalog(null, 0, r);
    assertTrue(text(r), text(r).contains("127.0.0.1 16119 16120"));
  }

  /** A repaint while a held server is edited keeps what has been typed. */
  @Test
  public void serverEditedOverARepaintIsChanged() throws Exception {
    net.altsrv().setCatalog(null, 0, "127.0.0.1", 16219, 16220, 10, 10, true);
    final CatalogPanel c = (CatalogPanel) show(ui, ui.catalog);
    final ServerEditor editor = (ServerEditor) find(c, ServerEditor.class, 0);
    // on the event thread, where the editor's own repaints run too
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        // getData fills the list before the selection, and painting before and after the typing
        // checks that a repaint keeps the typed port; the 16219 entry is expected back as 16319
        // with 16220 unchanged.
        c.getData();
        select((List) find(c, List.class, 0), "127.0.0.1:16220,16219");
        editor.paint(editor.getGraphics());
        ((TextField) find(c, TextField.class, 1)).setText("16319");
        editor.paint(editor.getGraphics());
        click(c, "Change");
      }
    });
    VectorReceiver r = new VectorReceiver();
    net.altsrv().getCatalog(null, 0, r);
    assertTrue(text(r), text(r).contains("127.0.0.1 16319 16220"));
  }

  @Test
  public void serviceControlShowsStatisticsAndSetsAProperty() {
    CardPanel c = show(ui, ui.controlpanel);
    assertTrue(((Vector) net.stat().get(null, 0).getResult()).toString().contains("memory"));
    click(c, "Properties");
    // The Properties card is taken as the last component added to the card container.
    CardPanel props = (CardPanel) c.getParent().getComponent(c.getParent().getComponentCount() - 1);
    select((List) find(props, List.class, 0), "Default title");
    ((TextField) find(props, TextField.class, 1)).setText("Found on the CD");
    click(props, "OK");
    // The OK click writes the chosen property into AppSettings' default title.
    assertEquals("Found on the CD", AppSettings.getDefaultTitle());
  }
}
