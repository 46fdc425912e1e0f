/*
 * Clicks, from a background thread, the first showing button whose text equals the given text,
 * checking every open window every 100 ms for up to 100 rounds (about ten seconds). The
 * constructor starts the thread at once, so it should be made just before the code under test
 * opens its dialog. The click runs on the Swing event thread, and the thread ends after one click,
 * on interrupt, or when the rounds run out.
 */
package com.rentario.tooltray;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Presses the button of the given text on the next dialog that the code under
 * test opens, as its user would.
 */
public class DialogButton extends Thread {
  private String text;

  public DialogButton(String text) {
    this.text = text;
    // Daemon, so a dialog that never appears does not keep the JVM alive.
    setDaemon(true);
    start();
  }

  public void run() {
    for (int i = 0; i < 100; i++) {
      Window[] windows = Window.getWindows();
      for (int j = 0; j < windows.length; j++) {
        final AbstractButton button = windows[j].isShowing() ? find(windows[j]) : null;
        if (button != null) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              button.doClick();
            }
          });
          return;
        }
      }
      try {
        sleep(100);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /**
   * Depth-first search of the component tree; a button in an earlier branch wins over one in a
   * later branch.
   */
  private AbstractButton find(Container container) {
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof AbstractButton && text.equals(((AbstractButton)components[i]).getText()))
        return (AbstractButton)components[i];
      if (components[i] instanceof Container) {
        AbstractButton button = find((Container)components[i]);
        if (button != null)
          return button;
      }
    }
    return null;
  }
}
