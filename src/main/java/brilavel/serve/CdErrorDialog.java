/*
 * Shows an AWT dialog asking the user to insert a CD-ROM and press OK, laid out with absolute
 * pixel bounds. The constructor builds the OK button and the message label and wires a window
 * listener and a button listener. Both of those listeners end in dispose(). addNotify corrects the
 * size and component positions for the window insets once the native peer exists, and
 * setVisible(true) places the dialog at a fixed screen point and beeps before showing it.
 */
package brilavel.serve;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public class CdErrorDialog extends Dialog {
  public CdErrorDialog(Frame owner, String title, boolean isModal) {
    this(owner, isModal);
    this.setTitle(title);
  }
  boolean laidOut = false;
  Frame owner = null;
  public CdErrorDialog(Frame owner, boolean isModal) {
    super(owner, isModal);
    this.owner = owner;
    setLayout(null);
    // These are client-area numbers; addNotify later adds the window insets on top of them.
    setSize(437, 135);
    setBackground(Color.lightGray);
    // This goes through the overridden setVisible with false, so there is no beep or relocation
    // yet. okButton and messageLabel already exist here because field initializers run before the
    // rest of the constructor body.
    setVisible(false);
    okButton.setLabel(" OK ");
    add(okButton);
    okButton.setFont(new Font("Dialog", Font.BOLD, 12));
    okButton.setBounds(170, 80, 79, 22);
    messageLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    messageLabel.setAlignment(Label.CENTER);
    messageLabel.setText("Please insert any CD-ROM in the CD-ROM drive and press OK.");
    add(messageLabel);
    messageLabel.setBounds(50, 33, 350, 23);
    this.setTitle("CD DRIVE ERROR");
    this.addWindowListener(new ErrorWindowAdapter(this));
    OkListener lOkButton = new OkListener();
    okButton.addActionListener(lOkButton);
  }
  static class ErrorWindowAdapter extends java.awt.event.WindowAdapter {
    private final CdErrorDialog adaptee;
    ErrorWindowAdapter(CdErrorDialog adaptee) {
      this.adaptee = adaptee;
    }
    public void windowClosing(WindowEvent e) {
      if (e.getSource() == adaptee)
        adaptee.onWindowClosing(e);
    }
  }
  void onWindowClosing(WindowEvent e) {
    this.closeDialog(e);
  }
  void closeDialog(WindowEvent e) {
    try {
      this.dispose();
    } catch (Exception ex) {
    }
  };
  public void addNotify() {
    // The size is read before super.addNotify, so it is still the constructor's size. With insets
    // of left 4, top 23, right 4 and bottom 4, 437x135 becomes 445x162 and the OK button moves
    // from (170,80) to (174,103).
    Dimension d = getSize();
    super.addNotify();
    // laidOut keeps the inset correction from being applied twice if addNotify runs again.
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
  Button okButton = new Button();
  Label messageLabel = new Label();
  class OkListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      if (src == okButton) {
        onOkClicked(e);
      }
    }
  }
  void onOkClicked(ActionEvent e) {
    this.closeOnOk(e);
  }
  void closeOnOk(ActionEvent e) {
    try {
      this.dispose();
    } catch (Exception ex) {
    }
  }
  public void setVisible(boolean b) {
    // Only showing triggers the fixed position and the beep; hiding passes straight through to
    // super.
    if (b) {
      this.setLocation(200, 300);
      Toolkit.getDefaultToolkit().beep();
    }
    super.setVisible(b);
  }
}
