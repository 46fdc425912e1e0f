package itm.nr.nradmin;

import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Drives the admin cards as their user does: finds their buttons, fields and lists, and sends
 * them the events that a click makes. Also keeps copies of the files that the tests change.
 */
public class Gui {
  private static CDAdminUI cdAdmin;

  /** Skips a test without a display. */
  public static void assumeDisplay() {
    assumeFalse("the admin cards need a display", GraphicsEnvironment.isHeadless());
  }

  /** The local admin as SDCDBuild builds it, in a shown frame. */
  public static CDAdminUI cdAdmin() throws Exception {
    assumeDisplay();
    if (cdAdmin == null) {
      Frame frame = new Frame("test");
      cdAdmin = new CDAdminUI("test", frame);
      cdAdmin.setClient(new LocalClient());
      cdAdmin.startup(false);
      show(frame, cdAdmin);
    }
    return cdAdmin;
  }

  static void show(Frame frame, Component ui) {
    frame.add("Center", ui);
    frame.setSize(560, 420);
    frame.setVisible(true);
    frame.validate();
  }

  /** Shows a card through the card manager, as the navigator and the cards do. */
  public static CardPanel show(AdminUI ui, CardPanel card) {
    ui.cards_.showCard(card);
    return card;
  }

  /** The n-th component of a class in a container, depth first. */
  public static Component find(Container c, Class type, int n) {
    Vector all = new Vector();
    collect(c, type, all);
    return (Component) all.elementAt(n);
  }

  private static void collect(Container c, Class type, Vector all) {
    Component[] parts = c.getComponents();
    for (int i = 0; i < parts.length; i++) {
      if (type.isInstance(parts[i])) all.addElement(parts[i]);
      if (parts[i] instanceof Container) collect((Container) parts[i], type, all);
    }
  }

  public static Button button(Container c, String label) {
    for (int i = 0; ; i++) {
      Button b = (Button) find(c, Button.class, i);
      if (b.getLabel().equals(label)) return b;
    }
  }

  public static void click(Button b) {
    b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
  }

  public static void click(Container c, String label) {
    click(button(c, label));
  }

  /** Selects the first item of a list that starts with the text, as a click on it does. */
  public static void select(List list, String text) {
    for (int i = 0; i < list.getItemCount(); i++) {
      if (list.getItem(i).trim().startsWith(text)) {
        list.select(i);
        list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, new Integer(i), ItemEvent.SELECTED));
        return;
      }
    }
    throw new AssertionError(text + " not in " + java.util.Arrays.asList(list.getItems()));
  }

  /** The lines that a receiver got, one per line. */
  public static String text(VectorReceiver r) {
    StringBuffer b = new StringBuffer();
    for (int i = 0; r.getLineAt(i) != null; i++) b.append(r.getLineAt(i)).append('\n');
    return b.toString();
  }

  public static byte[] read(String path) throws IOException {
    File f = new File(path);
    byte[] b = new byte[(int) f.length()];
    FileInputStream in = new FileInputStream(f);
    try {
      in.read(b);
    } finally {
      in.close();
    }
    return b;
  }

  public static void write(String path, byte[] b) throws IOException {
    FileOutputStream out = new FileOutputStream(path);
    try {
      out.write(b);
    } finally {
      out.close();
    }
  }
}
