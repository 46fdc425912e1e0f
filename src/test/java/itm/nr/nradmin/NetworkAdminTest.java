/*
 * Starts an admin service on a free local port, connects an AdminUI window to it through a
 * NetworkClient, and drives its panels as a user would: login, logout, build scheduling, service
 * control, password change and path maps. The window, its client and its login state are static
 * and shared by every test. Each test that needs a session therefore calls loggedIn first instead
 * of relying on test order. The password file is read before any test and written back afterward.
 */
package itm.nr.nradmin;

import static itm.nr.nradmin.Gui.click;
import static itm.nr.nradmin.Gui.find;
import static itm.nr.nradmin.Gui.select;
import static itm.nr.nradmin.Gui.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import itm.nr.command.AdminService;
import itm.nr.command.Scheduler;

import java.awt.Event;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.io.IOException;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The networked admin (AdminUI's main) on an admin port of this program, driven as its user does.
 */
public class NetworkAdminTest {
  static byte[] password;
  static AdminUI ui;
  static Frame frame;

  @BeforeClass
  public static void setUp() throws Exception {
    Gui.assumeDisplay();
    password = Gui.read("etc/Password");
    // Port 0 lets the system pick a free port; the socket is closed at once so AdminService can
    // bind that number.
    ServerSocket free = new ServerSocket(0);
    int port = free.getLocalPort();
    free.close();
    new AdminService(port);
    try {
      Scheduler.loadSchedule("target/gui-schedule.lst");
    } catch (IOException e) {
      // no schedule yet: the first event writes the file
    }
    frame = new Frame("test");
    ui = new AdminUI("127.0.0.1", port, null, "", "", "test", null, 0, frame);
    ui.setClient(new NetworkClient("127.0.0.1", port, ui));
    ui.startup(false);
    Gui.show(frame, ui);
  }

  @AfterClass
  public static void tearDown() throws Exception {
    // A setUp that stopped early, for instance for a missing display, leaves ui null, and there is
    // then nothing to close.
    if (ui == null) return;
    ui.disconnect();
    frame.dispose();
    // Restores the bytes read in setUp, undoing the change made by passwordIsChanged.
    Gui.write("etc/Password", password);
  }

  static void login(String pass) {
    UserLogin login = (UserLogin) find(ui.welcome, UserLogin.class, 0);
    login.setLogin("nradmin", pass);
    // Fires an ACTION_EVENT targeted at the login component through the welcome panel's
    // handleEvent, as pressing it would.
    ui.welcome.handleEvent(new Event(login, Event.ACTION_EVENT, null));
  }

  static void loggedIn() {
    // The stored password is trimmed, so a trailing newline in the file does not make it wrong.
    if (!ui.isLoggedIn()) login(new String(password).trim());
    assertTrue(ui.isLoggedIn());
  }

  @Test
  public void loginRefusesAWrongPasswordAndTakesTheRightOne() {
    // Showing the bye card logs out, so the wrong password is tried from a fresh login.
    if (ui.isLoggedIn()) show(ui, ui.bye);
    show(ui, ui.welcome);
    login("wrong");
    assertFalse(ui.isLoggedIn());
    assertEquals(KAdminUI.LOGIN_MODE, ui.getMode());
    loggedIn();
    assertEquals(KAdminUI.GENERAL_MODE, ui.getMode());
  }

  @Test
  public void schedulerAddsAndDeletesABuild() {
    loggedIn();
    // A database named guisched is created on the server and made current so the scheduler has a
    // build to add; it is deleted again at the end.
    ui.getNRCPClient().db().create(null, 0, "guisched");
    ui.setDatabase(new ConfigObject("guisched"));
    CardPanel c = show(ui, ui.scheduler);
    List events = (List) find(c, List.class, 0);
    click(c, "Get Time");
    click(c, "Add");
    assertEquals(1, events.getItemCount());
    assertTrue(events.getItem(0), events.getItem(0).startsWith("Build guisched"));
    select(events, "Build guisched");
    click(c, "Delete");
    assertEquals(0, events.getItemCount());
    ui.getNRCPClient().db().delete(null, 0, "guisched");
  }

  @Test
  public void serviceControlDisablesAndEnablesSearch() {
    loggedIn();
    CardPanel c = show(ui, ui.controlpanel);
    click(c, "Disable Service");
    assertEquals(Boolean.FALSE, ui.getNRCPClient().control().isEnabled(null, 0).getResult());
    click(c, "Enable Service");
    assertEquals(Boolean.TRUE, ui.getNRCPClient().control().isEnabled(null, 0).getResult());
  }

  @Test
  public void passwordIsChanged() throws Exception {
    loggedIn();
    click(show(ui, ui.controlpanel), "Change Password");
    CardPanel c = (CardPanel) find(ui.cards_, UserPanel.class, 0);
    ((TextField) find(c, TextField.class, 1)).setText(new String(password).trim());
    ((TextField) find(c, TextField.class, 2)).setText("secret1");
    ((TextField) find(c, TextField.class, 3)).setText("secret1");
    click(c, "OK");
    assertEquals("secret1", new String(Gui.read("etc/Password")).trim());
    // Writes the original password back at once, so loggedIn in later tests still matches the
    // file.
    Gui.write("etc/Password", password);
  }

  /** The path map's read-back: each line is FILE, the URL (a file: URL split in tokens), the path. */
  @Test
  public void pathMapLineGivesTheFolderAlone() {
    MapPanel map = (MapPanel) ui.dbeditor.getPanel("Path Maps");
    map.notify("FILE http://example.test/d2 /srv/d2");
    map.notify("FILE file:/srv/docs/ /srv/docs");
    // The file: URL loses its trailing slash, the path comes back quoted, and the file entry is
    // expected ahead of the http one notified before it.
    assertEquals("file:/srv/docs \"/srv/docs\"", map.getList().elementAt(0));
    assertEquals("http://example.test/d2 \"/srv/d2\"", map.getList().elementAt(1));
  }

  @Test
  public void logoutThenRelogin() {
    loggedIn();
    show(ui, ui.bye);
    assertEquals(KAdminUI.LOGOUT_MODE, ui.getMode());
    assertFalse(ui.isLoggedIn());
    // initialize brings back the login screen after logout, before loggedIn can log in again.
    ui.initialize();
    loggedIn();
  }
}
