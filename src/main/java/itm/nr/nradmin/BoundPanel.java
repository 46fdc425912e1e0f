/*
 * Wraps one component in a double 3-D frame, with an optional title set into its top edge; the
 * insets keep the component inside the frame and below the title.
 */
package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Draws a 3-D border around one inner component, with an optional title set into its top edge.
 */
public class BoundPanel extends Panel {
  private String title;
  private Component panel;
  private boolean raised;

  public BoundPanel(Component inner, boolean raised) {
    this(null, inner, raised);
  }

  public BoundPanel(String title, Component inner, boolean raised) {
    this.title = title;
    this.panel = inner;
    this.raised = raised;
    setLayout(new BorderLayout());
    add("Center", inner);
  }

  /** Returns the inner component. */
  public Component getPanel() {
    return panel;
  }

  public Insets insets() {
    return new Insets(title == null ? 6 : 20, 6, 6, 6);
  }

  public void paint(Graphics g) {
    Dimension d = size();
    int top = (title == null) ? 2 : 9;
    g.setColor(getBackground());
    g.draw3DRect(2, top, d.width - 5, d.height - top - 3, raised);
    // The second rectangle, one pixel inside and with the opposite raised flag, turns the frame
    // into a groove or a ridge.
    g.draw3DRect(3, top + 1, d.width - 7, d.height - top - 5, !raised);
    if (title != null) {
      FontMetrics fm = g.getFontMetrics();
      // The background fill clears the frame behind the title, 4 pixels on either side of its
      // text, which is drawn at x 12.
      g.fillRect(8, 0, fm.stringWidth(title) + 8, 18);
      g.setColor(getForeground());
      g.drawString(title, 12, top + fm.getAscent() / 2);
    }
  }
}
