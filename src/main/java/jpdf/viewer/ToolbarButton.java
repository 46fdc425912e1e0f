package app.document;

import java.awt.Button;

class FocusFreeButton extends Button {

  FocusFreeButton(String text) {
    super(text);
  }

  public boolean isFocusTraversable() {
    return false;
  }
}
