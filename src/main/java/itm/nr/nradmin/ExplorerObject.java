/*
 * Models one node of a directory-and-file tree shown in an explorer panel. Each node keeps its
 * children in two vectors, dirs and files, and copies root, protocol, panel, observer, level and
 * document settings from its parent when it is built. The panel uses draw or drawIcon to paint a
 * node's connector lines, collapse box, icon, selection marker and name. Selection spreads down to
 * descendants and up to ancestors, and save then collects the selected nodes. path2URL turns the
 * slash-joined path into a URL string.
 */
package itm.nr.nradmin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExplorerObject {
  /**
   * Order matters: codes above FIL are directory-like and go in dirs, and codes above REM (LOC,
   * TOP) are put at the front of dirs.
   */
  public static final int LNK = 1001, FIL = 1002, DIR = 1003, USR = 1004,
      REM = 1005, LOC = 1006, TOP = 1007;

  public static final String DOC = "D";

  public static final String PARA = "P";

  protected static final Color BACK_COLOR = Color.white;

  protected static final Color LINE_COLOR = Color.black;

  /**
   * Static, so every node shares one cell size: each indent level is gridwidth pixels wide and
   * each row is gridheight pixels high.
   */
  protected static int gridwidth = 20, gridheight = 20;

  /**
   * gridstart is the x where the icon begins. pxcenter and pycenter are the connector elbow, half
   * a cell left of gridstart and at the row's vertical middle.
   */
  protected int gridstart, pxcenter, pycenter;

  protected Point point = new Point(0, 0);

  protected Dimension dimension = new Dimension(0, 0);

  /**
   * partial is recomputed from hasSelectedDescendant by drawMarker and by selected(boolean), and
   * save reads it.
   */
  protected boolean collapsed = false, closed = true, selected = false,
      partial = false;

  protected int level;

  protected int type;

  protected String path, name, protocol;

  protected ExplorerObject parent, root;

  protected ImageObserver observer;

  protected ExplorerPanel panel;

  protected Vector dirs = new Vector(), files = new Vector();

  protected boolean pcase = false;

  protected String dtype = "A", rdef = ExplorerObject.DOC;

  /**
   * A child's path is the parent's path plus "/" plus name, so parent "file:" with name "docs"
   * gives "file:/docs". With a null parent these fields keep their defaults until setAsRoot runs.
   */
  public ExplorerObject(int type, String name, ExplorerObject parent) {
    this.type = type;
    this.name = name;
    this.parent = parent;

    if (parent != null) {
      root = parent.root;

      protocol = parent.protocol;

      path = new StringBuffer(String.valueOf(parent.path)).append("/").append(name).toString();

      panel = parent.panel;

      observer = parent.observer;

      level = parent.level + 1;

      // supplementary dir dtype and rdef
      pcase = parent.pcase;

      dtype = parent.dtype;

      rdef = parent.rdef;
    }
  }

  public ExplorerObject(ExplorerPanel panel) {
    setAsRoot(panel);
  }

  public ExplorerObject(String name, ExplorerPanel panel) {
    setAsRoot(name, panel);
  }

  /**
   * The child takes this node's selection state. Because LOC and TOP nodes are inserted at index
   * 0, a later local dir appears before an earlier one.
   */
  public void addChild(ExplorerObject child) {
    child.selected = this.selected;

    if (child.type > FIL) {
      if (child.type > REM) {
        // local and top dir(s)
        dirs.insertElementAt(child, 0);
      } else {
        // dir, user and remote dir(s)
        dirs.addElement(child);
      }
    } else {
      // file(s)
      files.addElement(child);
    }
  }

  /**
   * Unlike addChild, this appends without copying selection or reordering, and a null child is
   * ignored.
   */
  public void addObj(ExplorerObject child) {
    if (child == null) return;

    if (child.type > FIL) {
      // Dir
      dirs.addElement(child);
    } else {
      // File
      files.addElement(child);
    }
  }

  /**
   * Sets the record definition on this node and, recursively, on every descendant.
   */
  public void applyRDef(String rd) {
    rdef = rd;

    for (int i = 0; i < dirs.size(); i++)
      ((ExplorerObject) dirs.elementAt(i)).applyRDef(rd);
    for (int i = 0; i < files.size(); i++)
      ((ExplorerObject) files.elementAt(i)).applyRDef(rd);
  }

  public void clear() {
    dirs.removeAllElements();
    files.removeAllElements();
  }

  public void deleteChild(ExplorerObject child) {
    if (child.type > FIL) {
      dirs.removeElement(child);
    } else {
      files.removeElement(child);
    }
  }

  /**
   * measure sets gridstart to x + gridwidth * level. At level 2 with x = 0 and the default
   * 20-pixel cell, that gives gridstart 40, pxcenter 30 and pycenter y + 10. The root draws no
   * connector, and only levels above 1 need extender lines.
   */
  public void draw(int x, int y, Graphics g) {
    measure(x, y, g);

    pxcenter = (int) (gridstart - (gridwidth * 0.5));
    pycenter = (int) (y + (gridheight * 0.5));

    if (level > 0) {
      drawConnector(pxcenter, pycenter, gridstart, y, g);
    }

    if (level > 1) {
      drawExtender(pxcenter, y, g);
    }

    drawSelf(true, g);
  }

  public void draw(Graphics g) {
    draw(point.x, point.y, g);
  }

  /**
   * Only directory-like nodes get a box. A node with no subdirectories is forced back to the
   * expanded state and draws nothing. The box shows a minus sign, plus a vertical bar when
   * collapsed.
   */
  protected void drawCollapser(int pxcenter, int pycenter, Graphics g) {
    if (type <= FIL) return;

    if (!hasDirs()) {
      collapsed = false;
      return;
    }

    g.setColor(BACK_COLOR);
    g.fillRect(pxcenter - 4, pycenter - 4, 8, 8);
    g.setColor(LINE_COLOR);
    g.drawRect(pxcenter - 4, pycenter - 4, 8, 8);
    g.drawLine(pxcenter - 2, pycenter, pxcenter + 2, pycenter);
    if (collapsed) {
      g.drawLine(pxcenter, pycenter - 2, pxcenter, pycenter + 2);
    }
  }

  /**
   * Draws an elbow: a vertical line from the row top down to the centre, then a horizontal line to
   * the icon start.
   */
  protected void drawConnector(int pxcenter, int pycenter, int px1, int py1,
      Graphics g) {
    if (level > 0) {
      g.setColor(LINE_COLOR);
      g.drawLine(pxcenter, pycenter, px1, pycenter);
      g.drawLine(pxcenter, py1, pxcenter, pycenter);
    }
  }

  /**
   * For this node and then each ancestor, scans the rows drawn after it in the panel's directory
   * or file list, chosen by this node's type. The scan stops at the first row with a lower level.
   * A vertical segment is drawn in this row's column for that level while rows at the same level
   * remain. The column moves one gridwidth left per ancestor. Running past the list's end throws
   * IndexOutOfBoundsException, which ends that level's scan.
   */
  protected void drawExtender(int pxcenter, int pycenter, Graphics g) {
    ExplorerObject node = this;
    ExplorerObject row;
    int idx;
    int xx = pxcenter;

    do {
      idx = 0;
      try {
        if (type > FIL) {
          idx = panel.directory.drawnAt(node) + 1;

          row = panel.directory.drawnAt(idx);
        } else {
          idx = panel.file.drawnAt(node) + 1;

          row = panel.file.drawnAt(idx);
        }

        while (row != null) {
          if (row.level == node.level) {
            g.drawLine(xx, pycenter, xx, pycenter + gridheight);
          } else if (row.level < node.level) {
            break;
          }

          idx++;

          if (type > FIL) {
            row = panel.directory.drawnAt(idx);
          } else {
            row = panel.file.drawnAt(idx);
          }
        }
      } catch (IndexOutOfBoundsException e) {
      }

      xx -= gridwidth;
      node = node.parent;
    } while (node != null);
  }

  /**
   * Draws this node at a given spot without a collapse box, always as a closed directory, with the
   * marker centred in the cell.
   */
  public void drawFile(int px, int py, Graphics g) {
    drawBody(px, py, px, gridwidth, gridheight, px + gridwidth / 2,
        py + gridheight / 2, false, true, g);
  }

  /**
   * The type picks the image. File icons are scaled to w by h, while other images are drawn at
   * their own size. TOP gets no marker. The name, passed through ByteCruncher.URLDecode, is drawn
   * right of the icon with its baseline 7 pixels above the cell bottom.
   */
  private void drawBody(int x, int y, int cpx, int w, int h, int cpx0,
      int cpy0, boolean collapse, boolean closed, Graphics g) {
    switch (type) {
    case ExplorerObject.FIL:
      g.drawImage(panel.filImage, cpx, y, w, h, observer);
      drawMarker(cpx + w / 2, cpy0, g);
      break;
    case ExplorerObject.DIR:
    case ExplorerObject.USR:
      if (collapse) {
        drawCollapser(cpx0, cpy0, g);
      }

      if (closed) {
        g.drawImage(panel.cdirImage, cpx, y, observer);
      } else {
        g.drawImage(panel.dirImage, cpx, y, observer);
      }

      drawMarker(cpx + w / 2, cpy0, g);
      break;
    case ExplorerObject.REM:
      if (collapse) {
        drawCollapser(cpx0, cpy0, g);
      }

      g.drawImage(panel.remImage, cpx, y, observer);

      drawMarker(cpx + w / 2, cpy0, g);
      break;
    case ExplorerObject.LOC:
      if (collapse) {
        drawCollapser(cpx0, cpy0, g);
      }

      g.drawImage(panel.locImage, cpx, y, observer);

      drawMarker(cpx + w / 2, cpy0, g);
      break;
    case ExplorerObject.TOP:
      g.drawImage(panel.topImage, cpx, y, observer);
    }

    g.setColor(LINE_COLOR);
    g.setFont(new Font("Dialog", Font.PLAIN, 10));
    g.drawString(ByteCruncher.URLDecode(name), cpx + w, y + h - 7);
  }

  /**
   * Draws using the stored point.x, pxcenter and pycenter without re-measuring, so it relies on an
   * earlier measure or draw for those values.
   */
  public void drawIcon(int x, int y, Graphics g) {
    gridstart = x;
    point.y = y;

    drawSelf(false, g);
  }

  private void drawSelf(boolean drawCollapser, Graphics g) {
    drawBody(point.x, point.y, gridstart, gridwidth, gridheight, pxcenter,
        pycenter, drawCollapser, closed, g);
  }

  /**
   * A selected node gets a filled red circle. Otherwise partial is recomputed here as a side
   * effect of painting, and a partly selected node gets an outline circle.
   */
  private void drawMarker(int cpx, int cpy, Graphics g) {
    g.setColor(Color.red);
    if (selected) {
      g.fillOval(cpx - 4, cpy - 4, 8, 8);
    } else {
      partial = hasSelectedDescendant();
      if (partial) {
        g.drawOval(cpx - 4, cpy - 4, 8, 8);
      }
    }
  }

  /**
   * Two nodes match when their paths are equal. This overloads rather than overrides
   * Object.equals, so Vector.removeElement in deleteChild compares by Object.equals.
   */
  public boolean equals(ExplorerObject other) {
    if (other.path.equals(path)) {
      return true;
    }

    return false;
  }

  /**
   * Empties both child vectors when the node is finalized.
   */
  protected void finalize() {
    clear();
  }

  /**
   * Searches dirs or files, chosen by the child's type, for a node with the same path, and returns
   * its index or -1.
   */
  public int findIndex(ExplorerObject child) {
    try {
      if (child.type > FIL) {
        for (int i = 0; i < dirs.size(); i++) {
          if (child.equals((ExplorerObject) dirs.elementAt(i))) return i;
        }
      } else {
        for (int i = 0; i < files.size(); i++) {
          if (child.equals((ExplorerObject) files.elementAt(i))) return i;
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
    }

    return -1;
  }

  /**
   * Looks up a direct child by exact name, checking dirs before files, and returns null if none
   * matches.
   */
  public ExplorerObject getChild(String name) {
    ExplorerObject child;
    for (int i = 0; i < dirs.size(); i++) {
      child = (ExplorerObject) dirs.elementAt(i);
      if (child.name.equals(name)) return child;
    }
    for (int i = 0; i < files.size(); i++) {
      child = (ExplorerObject) files.elementAt(i);
      if (child.name.equals(name)) return child;
    }

    return null;
  }

  /**
   * Returns the next node in the parent's matching vector. It returns null for the root, for a
   * node not found, or for the last node, where elementAt throws and the exception is caught.
   */
  public ExplorerObject getNextSister() {
    int idx;
    ExplorerObject next = null;

    try {
      if (parent != null) {
        if ((idx = parent.findIndex(this)) >= 0) {
          if (type > ExplorerObject.FIL) {
            next = (ExplorerObject) parent.dirs.elementAt(idx + 1);
          } else {
            next = (ExplorerObject) parent.files.elementAt(idx + 1);
          }
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
    }

    return next;
  }

  public Vector getTokens(String path) {
    String url = path2URL(path);
    Vector v = new Vector();

    if (url != null) {
      StringTokenizer st = new StringTokenizer(url + "\r", "/\n\r");
      while (st.hasMoreTokens()) {
        v.addElement(st.nextToken());
      }
      return v;
    }

    return v;
  }

  public String getURL() {
    return path2URL(path);
  }

  public boolean hasDirs() {
    if (dirs.size() > 0) {
      return true;
    }
    return false;
  }

  public boolean hasFiles() {
    if (files.size() > 0) {
      return true;
    }
    return false;
  }

  private boolean hasSelectedDescendant() {
    if (selected) return true;

    try {
      for (int i = 0; i < dirs.size(); i++) {
        if (((ExplorerObject) dirs.elementAt(i)).hasSelectedDescendant())
          return true;
      }
      for (int i = 0; i < files.size(); i++) {
        if (((ExplorerObject) files.elementAt(i)).hasSelectedDescendant())
          return true;
      }
    } catch (ArrayIndexOutOfBoundsException e) {
    }

    return false;
  }

  protected boolean isPartiallySelected() {
    return partial;
  }

  private boolean isSelected() {
    return selected;
  }

  /**
   * Without font metrics the width is estimated at 15 pixels per character. For example, "docs" at
   * level 1 with x = 0 gives gridstart 20 and width 4*15+20+20 = 100.
   */
  public void measure(int x, int y, Graphics g) {
    FontMetrics fm;

    point = new Point(x, y);

    gridstart = x + gridwidth * level;

    int w = name.length() * 15 + gridstart + gridwidth;

    if (g != null) {
      fm = g.getFontMetrics();

      if (fm != null) {
        w = fm.stringWidth(name) + gridstart + gridwidth;
      }
    }

    dimension = new Dimension(w, gridheight);
  }

  protected String path2URL(String path) {
    String url = null;
    String prefix;

    // A path that does not start with the protocol gives null. A bare protocol, with up to two
    // slashes, gives protocol + "//".
    if (path != null && path.startsWith(protocol)) {
      prefix = new StringBuffer(protocol).append("//").toString();
      if (path.equals(protocol) || path.equals(protocol + "/")
          || path.equals(protocol + "//")) {
        return prefix;
      }

      if (path.indexOf((int) '|') < 0 & protocol == "file:") {
        prefix = new StringBuffer(prefix).append("/").toString();
      }

      if (path.charAt(6) == '/') {
        url = path;
      } else {
        url = new StringBuffer(prefix).append(path.substring(6)).toString();
      }
    }

    return url;
  }

  /**
   * A selected USR node adds only itself. An unselected but partly selected directory recurses
   * into its files, then its dirs. An unselected partial file just clears partial. Any other
   * selected node adds itself, and LOC and REM nodes also run save on their USR subdirectories.
   */
  public void save(Vector vec) {
    if (isSelected() && type == ExplorerObject.USR) {
      vec.addElement(this);
    } else if (!isSelected() && isPartiallySelected()) {
      if (type > ExplorerObject.FIL) {
        for (int i = 0; i < this.files.size(); i++) {
          ((ExplorerObject) files.elementAt(i)).save(vec);
        }
        for (int i = 0; i < this.dirs.size(); i++) {
          ((ExplorerObject) dirs.elementAt(i)).save(vec);
        }
      } else {
        partial = false;
        return;
      }
    } else if (isSelected()) {
      vec.addElement(this);

      if (type == ExplorerObject.LOC || type == ExplorerObject.REM) {
        for (int i = 0; i < dirs.size(); i++) {
          ExplorerObject explOBJ = (ExplorerObject) dirs.elementAt(i);

          if (explOBJ.type == ExplorerObject.USR) {
            explOBJ.save(vec);
          }
        }
      }
    } else {
      return;
    }
  }

  protected void selected() {
    selected(!selected);
  }

  /**
   * Deselecting clears selected on every ancestor, while selecting recomputes each ancestor's
   * partial flag. Directory-like nodes then apply the same value to every descendant, each of
   * which repeats the ancestor walk.
   */
  protected void selected(boolean sel) {
    selected = sel;

    ExplorerObject ancestor = parent;
    while (ancestor != null) {
      if (!this.selected) {
        ancestor.selected = false;
      } else {
        ancestor.partial = ancestor.hasSelectedDescendant();
      }
      ancestor = ancestor.parent;
    }

    if (type > FIL) {
      for (int i = 0; i < dirs.size(); i++) {
        ((ExplorerObject) dirs.elementAt(i)).selected(sel);
      }
      for (int i = 0; i < files.size(); i++) {
        ((ExplorerObject) files.elementAt(i)).selected(sel);
      }
    }
  }

  public void setAsRoot(ExplorerPanel panel) {
    setAsRoot(panel.getProtocol(), panel);
  }

  /**
   * The root is a TOP node whose name and path are the protocol at level 0, and it becomes its own
   * root for descendants to inherit.
   */
  public void setAsRoot(String protocol, ExplorerPanel panel) {
    type = TOP;
    name = protocol;
    this.protocol = protocol;
    parent = null;
    root = this;
    path = name;
    this.panel = panel;
    observer = panel.adminui_.getObserver();

    level = 0;
  }

  /**
   * A null document type is ignored and the previous value kept.
   */
  protected void setDocumentType(String dt) {
    if (dt != null) {
      this.dtype = dt;
    }
  }

  protected void setPreserveCase(boolean pc) {
    this.pcase = pc;
  }

  /**
   * A null record definition is ignored and the previous value kept.
   */
  protected void setRecordDefinition(String rd) {
    if (rd != null) {
      this.rdef = rd;
    }
  }

  /**
   * Lists this node's URL, then every descendant in preorder with dirs before files, one per line.
   */
  public String toString() {
    String str = new StringBuffer(String.valueOf(getURL())).append("\n").toString();

    for (int i = 0; i < this.dirs.size(); i++) {
      str = new StringBuffer(str).append(((ExplorerObject) dirs.elementAt(i))
          .toString()).toString();
    }

    for (int i = 0; i < this.files.size(); i++) {
      str = new StringBuffer(str).append(((ExplorerObject) files.elementAt(i))
          .toString()).toString();
    }

    return str;
  }
}
