/*
 * AWT button that keyboard focus traversal skips.
 */
package jpdf.viewer;

import java.awt.Button;

class ToolbarButton extends Button {

  ToolbarButton(String text) {
    super(text);
  }

  public boolean isFocusTraversable() {
    return false;
  }
}
