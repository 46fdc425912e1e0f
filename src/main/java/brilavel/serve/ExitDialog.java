/*
 * Asks the user to confirm leaving the application in a small AWT dialog with Yes and No buttons
 * and an absolute layout. One listener routes both buttons. Yes hides and disposes the owner
 * frame, disposes the dialog and exits the JVM with status 0. No, like closing the window, only
 * disposes the dialog. addNotify grows the window by its insets once and shifts the components to
 * match, and setVisible(true) centres the dialog over its parent and beeps.
 */
package brilavel.serve;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public class ExitDialog extends Dialog {
  public ExitDialog(Frame owner, String title, boolean isModal) {
    this(owner, isModal);
    this.setTitle(title);
  }
  boolean laidOut = false;
  Frame owner = null;
  public ExitDialog(Frame owner, boolean isModal) {
    super(owner, isModal);
    this.owner = owner;
    setLayout(null);
    setSize(337, 135);
    // This runs the overridden setVisible with false, so there is no centring or beep yet; the
    // buttons and label exist because field initializers have already run.
    setVisible(false);
    yesButton.setLabel(" Yes ");
    add(yesButton);
    yesButton.setFont(new Font("Dialog", Font.BOLD, 12));
    yesButton.setBounds(72, 80, 79, 22);
    noButton.setLabel("  No  ");
    add(noButton);
    noButton.setFont(new Font("Dialog", Font.BOLD, 12));
    noButton.setBounds(185, 80, 79, 22);
    messageLabel.setText("Do you want to exit BrilaVel?");
    messageLabel.setAlignment(Label.CENTER);
    add(messageLabel);
    messageLabel.setBounds(78, 33, 180, 23);
    this.setTitle("BrilaVel - Exit");
    this.addWindowListener(new ExitWindowAdapter(this));
    ExitButtonListener lButton = new ExitButtonListener();
    // One listener instance serves both buttons and tells them apart by the event source.
    noButton.addActionListener(lButton);
    yesButton.addActionListener(lButton);
  }
  static class ExitWindowAdapter extends java.awt.event.WindowAdapter {
    private final ExitDialog adaptee;
    ExitWindowAdapter(ExitDialog adaptee) {
      this.adaptee = adaptee;
    }
    public void windowClosing(WindowEvent e) {
      if (e.getSource() == adaptee)
        adaptee.onWindowClosing(e);
    }
  }
  void onWindowClosing(WindowEvent e) {
    this.closeOnWindowClose(e);
  }
  void closeOnWindowClose(WindowEvent e) {
    try {
      this.dispose();
    } catch (Exception ex) {
    }
  };
  public void addNotify() {

    // The size is read before the peer exists, so it is still 337x135 without insets.
    Dimension d = getSize();
    super.addNotify();
    if (laidOut)
      return;
    setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
    // allow for menubar when setting component positions
    java.awt.Component components[] = getComponents();
    for (int i = 0; i < components.length; i++) {
      java.awt.Point p = components[i].getLocation();
      p.translate(getInsets().left, getInsets().top);
      components[i].setLocation(p);
    }
    laidOut = true;
  }
  Button yesButton = new Button();
  Button noButton = new Button();
  Label messageLabel = new Label();
  class ExitButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      if (src == yesButton) {
        onYesClicked(e);
      } else if (src == noButton) {
        onNoClicked(e);
      }
    }
  }
  void onNoClicked(ActionEvent e) {
    this.closeDialog(e);
  }
  void closeDialog(ActionEvent e) {
    try {
      this.dispose();
    } catch (Exception ex) {
    }
  }
  public void setVisible(boolean b) {
    if (b) {
      Rectangle parentBounds = getParent().getBounds();
      Rectangle bounds = getBounds();
      // The dialog is centred on the parent by integer halving. A parent at (100,100) sized
      // 523x305 with this dialog at 337x135 gives (100 + 186/2, 100 + 170/2) = (193,185). On a
      // first showing, this size is taken before super.setVisible creates the peer, so it excludes
      // insets.
      this.setLocation((parentBounds.x + ((parentBounds.width - bounds.width) / 2)), (parentBounds.y + ((parentBounds.height - bounds.height) / 2)));
      Toolkit.getDefaultToolkit().beep();
    }
    super.setVisible(b);
  }
  void onYesClicked(ActionEvent e) {
    this.exitApplication(e);
  }
  void exitApplication(ActionEvent e) {
    try {
      // close the parent window
      owner.setVisible(false);
      owner.dispose();
      // close the dialog
      this.dispose();
      // The JVM ends here. An exception thrown before this call is swallowed, and the application
      // keeps running.
      System.exit(0);
    } catch (Exception ex) {
    }
  }
}
