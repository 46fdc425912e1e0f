package itm.nr.nradmin;

import search.util.ItemNotFoundException;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

/**
 * The admin user interface: the navigator on the left, the cards in the centre and the help and
 * status line below them. Without a host it is the local (CD) admin with a CDNavigator; with a
 * host it is the networked admin with an NRNavigator, starting at the login card.
 */
public class AdminUI extends Panel implements KAdminUI {

  // the cards; the CD cards and the networked cards share these fields
  public CardPanel configpanel;
  public BuildPanel dbeditor;
  public CardPanel buildindex;
  public FormatEditor template;
  public CardPanel catalog;
  public CardPanel controlpanel;
  public WelcomePanel welcome;
  public CardPanel scheduler;
  public CardPanel bye;

  /** the Yes/No window of the last dialog; its answers come back with it as their source */
  public Confirmation dialog_;

  protected CardManager cards_;
  /** observers handed to every card: the navigator and the card manager */
  protected Vector panelObservers_ = new Vector();
  protected Navigator navigator_;

  private NRCPClient client;
  private InversionProgress progress_;
  private Label status_ = new Label("", Label.LEFT);
  private String host, user, password, activeHost;
  private int port, activePort;
  private URL codebase;
  private Component observer;
  private ConfigObject database;
  private int mode = GENERAL_MODE;
  private boolean debug_ = false;

  /**
   * @param host the admin server; empty for the local admin
   * @param port its admin port
   * @param codebase where an applet loads its images from; null for files of the working folder
   * @param user the user name
   * @param password the password
   * @param hash the name of this panel
   * @param activeHost the server that the commands are passed on to; null or empty for the admin
   *                   server
   * @param activePort its port
   * @param observer the component that watches image loading (an Applet when codebase is set)
   */
  public AdminUI(String host, int port, URL codebase, String user, String password,
                 String hash, String activeHost, int activePort, Component observer) {
    this.host = host;
    this.port = port;
    this.codebase = codebase;
    this.user = user;
    this.password = password;
    this.activeHost = activeHost;
    this.activePort = activePort;
    this.observer = observer;
    setName(hash);
    setBackground(Color.lightGray);
    setFont(new Font("Dialog", Font.PLAIN, 12));
    if (isLocal())
      navigator_ = new CDNavigator(this);
    else
      navigator_ = new NRNavigator(this);
    cards_ = new CardManager(this, navigator_);
    panelObservers_.addElement(navigator_);
    panelObservers_.addElement(cards_);

    setLayout(new BorderLayout());
    add("West", navigator_);
    Panel right = new Panel();
    right.setLayout(new BorderLayout());
    right.add("Center", cards_);
    right.add("South", status_);
    add("Center", right);
  }

  private boolean isLocal() {
    return host == null || host.length() == 0;
  }

  /**
   * Creates the cards once a client is set. The networked admin then shows its login card.
   * @param test whether debug lines are printed
   */
  public void startup(boolean test) throws ItemNotFoundException {
    debug_ = test;
    createTopLevelCards(test);
    if (!isLocal())
      cards_.showCard(welcome);
  }

  /**
   * Creates the login, logout and scheduler cards. The networked admin also links its main cards
   * here; the local admin links its own cards after these, so none is linked ahead of them.
   */
  protected void createTopLevelCards(boolean test) {
    welcome = new WelcomePanel(this, panelObservers_);
    bye = new ByePanel(this, panelObservers_);
    scheduler = new SchedulePanel(this, panelObservers_);
    progress_ = new InversionProgress(this);
    if (isLocal())
      return;
    configpanel = new ConfigPanel(this, panelObservers_);
    cards_.addCard(configpanel, true);
    dbeditor = new BuildPanel(this, panelObservers_);
    cards_.addCard(dbeditor, true);
    cards_.addCard(scheduler, true);
    template = new FormatEditor(this, panelObservers_);
    cards_.addCard(template, true);
    catalog = new CatalogPanel(this, panelObservers_);
    cards_.addCard(catalog, true);
    controlpanel = new ControlPanel(this, panelObservers_);
    cards_.addCard(controlpanel, true);
    cards_.addCard(bye, true);
  }

  /** Sets the client and hands this interface to it. */
  public void setClient(NRCPClient client) {
    this.client = client;
    client.adminui = this;
  }

  public NRCPClient getNRCPClient() { return client; }

  public String getHost() { return host; }
  public int getPort() { return port; }
  public String getActiveHost() { return activeHost; }
  public int getActivePort() { return activePort; }
  public void setActiveHost(String activeHost) { this.activeHost = activeHost; }
  public void setActivePort(int activePort) { this.activePort = activePort; }
  public String getUser() { return user; }
  public String getPassword() { return password; }
  public void setUser(String user) { this.user = user; }
  public void setPassword(String password) { this.password = password; }
  public String getActiveUser() { return user; }
  public String getActivePassword() { return password; }
  public URL getCodebase() { return codebase; }
  public Component getObserver() { return observer; }

  /** Polls of half a second that the network layer waits for a reply. */
  public int getReplyWaitLimit() { return 20; }

  public ConfigObject getDatabase() { return database; }

  public String getDatabaseName() {
    return database == null ? null : database.getName();
  }

  public void setDatabase(ConfigObject db) {
    database = db;
    navigator_.repaint();
  }

  public boolean isValidDatabase() {
    return getDatabaseName() != null && getDatabaseName().length() != 0;
  }

  public int getMode() { return mode; }

  private void setMode(int m) {
    mode = m;
    navigator_.repaint();
  }

  public void loginMode() { setMode(LOGIN_MODE); }

  public void byeMode() {
    welcome.setLoggedIn(false);
    setMode(LOGOUT_MODE);
  }

  public void genericMode() { setMode(GENERAL_MODE); }

  /** Goes back to the login card (RELOGIN). */
  public void initialize() {
    cards_.showCard(welcome);
  }

  public boolean isLoggedIn() {
    return welcome != null && welcome.isLoggedIn();
  }

  /** Logs out and closes the connection of a networked client. */
  public void disconnect() {
    if (client instanceof NetworkClient)
      ((NetworkClient) client).disconnect();
  }

  public void sendLight(boolean on) { navigator_.sendLight(on); }

  public void recvLight(boolean on) { navigator_.recvLight(on); }

  public void debug(Object o, String msg) {
    if (debug_)
      System.out.println(o.getClass().getName() + ": " + msg);
  }

  /** Shows a message in the help and status line. */
  public void help(String msg) {
    status_.setText(msg == null ? "" : msg);
  }

  /** Shows a message in a window with a Close button. */
  public void alert(String msg, Component parent) {
    Confirmation c = new Confirmation(this, true, parent);
    c.setText(msg);
    c.show();
  }

  /** Asks Yes or No; the parent, an ActionListener, gets the answer from dialog_. */
  public void dialog(String msg, Component parent) {
    dialog_ = new Confirmation(this, false, parent);
    dialog_.setText(msg);
    dialog_.show();
  }

  /** Repaints the navigator too, which marks the card that is shown. */
  public void repaint() {
    super.repaint();
    navigator_.repaint();
  }

  public void showInversionProgress() {
    progress_.show();
  }

  /** Shows the help page that the server names for a card's help key. */
  public void showHelp(String key) {
    NetworkResult nr = client.help().get(activeHost, activePort, key);
    if (nr.isOK() && nr.getResult() != null)
      showDocument((String) nr.getResult(), DEFAULT_HELP_FRAME);
    else
      help("No help for " + key);
  }

  public void showContent(String url) {
    showDocument(url, DEFAULT_CONTENT_FRAME);
  }

  /**
   * An applet shows the document in the named browser frame; an application shows its text in
   * a window. A relative name is read from the codebase, or else the working folder.
   */
  private void showDocument(String name, String frame) {
    try {
      URL base = codebase;
      if (base == null)
        base = new URL("file:" + System.getProperty("user.dir") + "/");
      URL url = new URL(base, name);
      if (observer instanceof Applet) {
        ((Applet) observer).getAppletContext().showDocument(url, frame);
        return;
      }
      DataInputStream in = new DataInputStream(url.openStream());
      StringBuffer text = new StringBuffer();
      String line;
      try {
        while ((line = in.readLine()) != null)
          text.append(line).append('\n');
      } finally {
        in.close();
      }
      final Frame f = new Frame(name);
      f.add("Center", new TextArea(text.toString()));
      f.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) { f.dispose(); }
      });
      f.resize(500, 400);
      f.show();
    } catch (IOException e) {
      alert("Unable to show " + name + ": " + e, this);
    }
  }

  /**
   * The networked admin: java itm.nr.nradmin.AdminUI [host [port]] (default 127.0.0.1 and
   * KAdminUI.DEFAULT_PORT).
   */
  public static void main(String[] args) throws ItemNotFoundException {
    String host = args.length > 0 ? args[0] : "127.0.0.1";
    int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
    Frame frame = new Frame("NetResults AdminUI");
    AdminUI ui = new AdminUI(host, port, null, "", "", "AdminUI", null, 0, frame);
    ui.setClient(new NetworkClient(host, port, ui));
    ui.startup(false);
    frame.add("Center", ui);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
    frame.resize(560, 420);
    frame.show();
  }
}
