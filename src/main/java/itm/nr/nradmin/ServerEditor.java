/*
 * Shows a form for one ServerObject: host, search port, admin port, connect and read timeouts, and
 * an enabled flag. set() stores the object and clears the shown flag. The next paint copies the
 * object into the widgets once. get() later writes the widget values back into that same object. A
 * shared TabKeyListener moves focus through the fields in a fixed order and ends on the parent
 * card.
 */
package itm.nr.nradmin;

import java.awt.Checkbox;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class ServerEditor extends Panel
{
  /**
   * Slider bounds in seconds; Slider.setValues clamps a server's stored timeout into them, so 5 is
   * shown and later read back as 10.
   */
  public static final int CONNECT_MINIMUM = 10;
  public static final int CONNECT_MAXIMUM = 60;
  public static final int READ_MINIMUM = 10;
  public static final int READ_MAXIMUM = 60;
  public static final String UNIT = "seconds";

  private CardPanel parentCard;
  private ServerObject server;
  /**
   * True once the held server has been copied into the widgets; set() resets it so the next paint
   * refills the form.
   */
  private boolean shown;

  private TextField hostField;
  private TextField adminPortField;
  private TextField searchPortField;
  private Slider connectSlider;
  private Slider readSlider;
  private Checkbox enabledCheckbox;

  public ServerEditor(CardPanel parent)
  {
    setBackground(parent.getBackground());
    setFont(new Font("Dialog", Font.BOLD, 12));

    parentCard = parent;
    // The panel gets its own listener too, but keyPressed acts only when the source is one of the
    // five inputs, so keys on the panel itself do nothing.
    addKeyListener(new TabKeyListener(this));

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    setLayout(layout);

    Label label1 = new Label("Host Name:");
    hostField = new TextField();
    enabledCheckbox = new Checkbox("Enabled");
    enabledCheckbox.setState(true);

    Label label2 = new Label("Search Port:", Label.LEFT);
    searchPortField = new TextField();

    Label label3 = new Label("Admin Port:", Label.LEFT);
    adminPortField = new TextField();

    Label label4 = new Label("Connect Timeout:");
    // Both sliders start at their minimum until paint loads a server's values.
    connectSlider = new Slider(CONNECT_MINIMUM, CONNECT_MINIMUM,
        CONNECT_MAXIMUM, UNIT);

    Label label5 = new Label("Read Timeout:");
    readSlider = new Slider(READ_MINIMUM, READ_MINIMUM, READ_MAXIMUM, UNIT);

    TabKeyListener tabListener = new TabKeyListener(this);
    hostField.addKeyListener(tabListener);
    searchPortField.addKeyListener(tabListener);
    adminPortField.addKeyListener(tabListener);
    connectSlider.addKeyListener(tabListener);
    readSlider.addKeyListener(tabListener);

    // Host Name
    layout.setConstraints(label1, CardPanel.getCS(1, 1));
    add(label1);
    // Labels sit in column 1 and inputs in column 2; weightx 1.0 with HORIZONTAL fill lets each
    // input take the spare width.
    constraints = CardPanel.getCS(2, 1, 0, 1, GridBagConstraints.HORIZONTAL,
        1.0, 0.0, GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
    layout.setConstraints(hostField, constraints);
    add(hostField);

    // Search Port
    layout.setConstraints(label2, CardPanel.getCS(1, 2));
    add(label2);
    constraints = CardPanel.getCS(2, 2, 0, 1, GridBagConstraints.HORIZONTAL,
        1.0, 0.0, GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
    layout.setConstraints(searchPortField, constraints);
    add(searchPortField);

    // Admin Port
    layout.setConstraints(label3, CardPanel.getCS(1, 3));
    add(label3);
    constraints = CardPanel.getCS(2, 3, 0, 1, GridBagConstraints.HORIZONTAL,
        1.0, 0.0, GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
    layout.setConstraints(adminPortField, constraints);
    add(adminPortField);

    // Connect Timeout
    layout.setConstraints(label4, CardPanel.getCS(1, 4));
    add(label4);
    constraints = CardPanel.getCS(2, 4, 0, 1, GridBagConstraints.HORIZONTAL,
        1.0, 0.0, GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
    layout.setConstraints(connectSlider, constraints);
    add(connectSlider);

    // Read Timeout
    layout.setConstraints(label5, CardPanel.getCS(1, 5));
    add(label5);
    constraints = CardPanel.getCS(2, 5, 0, 1, GridBagConstraints.HORIZONTAL,
        1.0, 0.0, GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
    layout.setConstraints(readSlider, constraints);
    add(readSlider);

    // Enabled
    constraints = CardPanel.getCS(1, 6, 0, 1, 0, 0.0, 0.0,
        GridBagConstraints.SOUTH, 0, 0, 0, 0);
    layout.setConstraints(enabledCheckbox, constraints);
    add(enabledCheckbox);
  }

  /**
   * With server null, the next get() builds a new ServerObject from the host text, and paint skips
   * refilling. The sliders keep their last values.
   */
  public synchronized void clear()
  {
    server = null;
    hostField.setText("");
    adminPortField.setText("");
    searchPortField.setText("");
    enabledCheckbox.setState(false);
  }

  /**
   * Reads the form into the held server object, creating one from the host text when none is set,
   * so edits change the object passed to set() in place. Returns null when a port is not an
   * integer or when the host field is empty.
   */
  public ServerObject get()
  {
    try
    {
      String newHost = hostField.getText();
      // Both ports are parsed before the host check, so a non-numeric port returns null even when
      // a host is typed.
      int newAdmin = Integer.parseInt(adminPortField.getText());
      int newSearch = Integer.parseInt(searchPortField.getText());
      int newConnect = connectSlider.getValue();
      int newRead = readSlider.getValue();

      // This tests the newly typed host.
      if(newHost==null || newHost.length()==0) return null;
      // The constructor parses the host text as a server line, but every field is overwritten on
      // the lines that follow.
      if(server==null) server = new ServerObject(newHost);
      server.server = newHost;
      server.adminport = newAdmin;
      server.searchport = newSearch;
      server.connect = newConnect;
      server.read = newRead;
      server.enabled = enabledCheckbox.getState();
      return server;
    }
    catch(NullPointerException e){}
    catch(NumberFormatException e){}
    return null;
  }

  /**
   * The first repaint after set() copies the held server into the widgets; later ones keep what
   * has been typed since.
   */
  public void paint(Graphics g)
  {
    if(server != null && !shown)
    {
      shown = true;
      hostField.setText(server.server);
      adminPortField.setText(String.valueOf(server.adminport));
      searchPortField.setText(String.valueOf(server.searchport));
      // setValues clamps server.connect into 10..60 before the slider draws it.
      connectSlider.setValues(server.connect, CONNECT_MINIMUM, CONNECT_MAXIMUM,
          UNIT);
      connectSlider.repaint();
      connectSlider.getToolkit().sync();
      readSlider.setValues(server.read, READ_MINIMUM, READ_MAXIMUM, UNIT);
      readSlider.repaint();
      connectSlider.getToolkit().sync();
      enabledCheckbox.setState(server.enabled);
    }
  }

  /**
   * Focus on the editor goes to the host field, the start of the tab chain.
   */
  public void requestFocus()
  {
    hostField.requestFocus();
  }

  /**
   * Only stores the object; the widgets change at the next paint, so callers need a repaint to see
   * the new values.
   */
  public synchronized void set(ServerObject newServer)
  {
    server = newServer;
    shown = false;
  }

  /**
   * Tab moves host → search port → admin port → connect → read → parent card. The checkbox is not
   * in the chain, and any key other than Tab is ignored.
   */
  static class TabKeyListener extends KeyAdapter
  {
    private final ServerEditor owner;

    TabKeyListener(ServerEditor owner)
    {
      this.owner = owner;
    }

    public void keyPressed(KeyEvent event)
    {
      if(event.getKeyCode() == KeyEvent.VK_TAB)
      {
        if(owner.hostField == event.getSource()) owner.searchPortField
            .requestFocus();
        else if(owner.searchPortField == event.getSource()) owner.adminPortField
            .requestFocus();
        else if(owner.adminPortField == event.getSource()) owner.connectSlider
            .requestFocus();
        else if(owner.connectSlider == event.getSource()) owner.readSlider
            .requestFocus();
        else if(owner.readSlider == event.getSource()) owner.parentCard
            .requestFocus();
      }
    }
  }
}
