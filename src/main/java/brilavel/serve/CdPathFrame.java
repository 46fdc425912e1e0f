/*
 * Finds the CD drive from a path and hands it to ServerLauncher, either at once or after the user
 * confirms through a small AWT frame. With isCdLocator set, the constructor calls verifyPath
 * directly and builds no window. Otherwise it lays out a prompt, the path and Continue and Exit
 * buttons with absolute bounds, and shows itself. Continue runs verifyPath on the shown path and
 * then disposes the frame; Exit or closing the window opens a modal ExitDialog instead. verifyPath
 * retries canonicalising the path behind a modal CdErrorDialog and cuts the result down per
 * operating system.
 */
package brilavel.serve;

import itm.nr.web.ServerLauncher;
import search.util.AppSettings;
import search.util.Log;
import search.util.TokenTypes;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

public class CdPathFrame extends Frame {
  boolean laidOut = false;
  Label titleLabel = new Label();
  Label instructionLabel = new Label();
  Label pathCaption = new Label();
  Label pathValue = new Label();
  Button continueButton = new Button();
  Button exitButton = new Button();
  public CdPathFrame(String verifyPrompt, boolean isCdLocator) {
    if (isCdLocator) {
      this.verifyPath(verifyPrompt);
    } else {
      setLayout(null);
      setSize(523, 305);
      setBackground(Color.lightGray);
      instructionLabel.setText("Insert a CD into CD drive and press continue to proceed.");
      add(instructionLabel);
      instructionLabel.setFont(new Font("Dialog", Font.PLAIN, 16));
      instructionLabel.setBounds(72, 72, 468, 36);
      pathCaption.setText("CD PATH");
      add(pathCaption);
      pathCaption.setFont(new Font("Dialog", Font.PLAIN, 14));
      pathCaption.setBounds(72, 120, 72, 24);
      add(pathValue);
      pathValue.setBounds(168, 120, 221, 26);
      // The caller's path is shown in pathValue, and Continue reads it back from there.
      pathValue.setText(verifyPrompt);
      continueButton.setLabel("Continue");
      add(continueButton);
      continueButton.setBackground(java.awt.Color.lightGray);
      continueButton.setBounds(84, 216, 159, 27);
      exitButton.setLabel("Exit");
      add(exitButton);
      exitButton.setBackground(java.awt.Color.lightGray);
      exitButton.setBounds(312, 216, 160, 25);
      this.setTitle("CD Path Verification");
      this.addWindowListener(new PathWindowAdapter(this));
      PathButtonListener lButton = new PathButtonListener(this);
      continueButton.addActionListener(lButton);
      exitButton.addActionListener(lButton);
      setVisible(true);
    }
  }
  static class PathWindowAdapter extends java.awt.event.WindowAdapter {
    private final CdPathFrame adaptee;
    PathWindowAdapter(CdPathFrame adaptee) {
      this.adaptee = adaptee;
    }
    public void windowClosing(WindowEvent e) {
      if (e.getSource() == adaptee)
        adaptee.onWindowClosing(e);
    }
  }
  void onWindowClosing(WindowEvent e) {
    this.showExitDialogOnClose(e);
  }
  /**
   * Closing the window does not close the frame; the user must confirm in ExitDialog, whose Yes
   * button ends the process.
   */
  void showExitDialogOnClose(WindowEvent e) {
    try {
      new ExitDialog(this, true).setVisible(true);
    } catch (Exception ex) {
    }
  };
  /**
   * This is the same one-time inset correction as in the dialogs: the 523x305 size and every
   * component position are offset by the frame's insets after the peer exists.
   */
  public void addNotify() {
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
  class PathButtonListener implements ActionListener {
    Frame owner;
    public PathButtonListener(Frame owner) {
      this.owner = owner;
    }
    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      if (src == exitButton) {
        onExitButton(e);
      }
      if (src == continueButton) {
        // verifyPath runs first, so the launcher has been created, or the process has exited,
        // before the frame is hidden and disposed.
        verifyPath(pathValue.getText());
        owner.setVisible(false);
        owner.dispose();
      }
    }
  }
  void onExitButton(ActionEvent e) {
    this.showExitDialog(e);
  }
  void showExitDialog(ActionEvent e) {
    try {
      new ExitDialog(this, true).setVisible(true);
    } catch (Exception ex) {
    }
  }
  /**
   * The dialog is modal, so setVisible(true) blocks until OK or the window close disposes it,
   * which pauses the retry loop in verifyPath.
   */
  void showCdErrorDialog() {
    try {
      new CdErrorDialog(this, true).setVisible(true);
    } catch (Exception ex) {
    }
  }
  void verifyPath(String prompt) {
    // Appending a child named by a single space makes the path end in a separator plus a space,
    // which the per-OS trimming below relies on.
    File f = new File(prompt," ");
    String dirPath = "";
    // This allows three attempts in all. The first two failures each show the CD dialog and the
    // third exits with status 1. The same File is retried each time.
    int counter = 2;
    while (true) {
      try {
        dirPath = f.getCanonicalPath();
        break;
      } catch (IOException exc) {
        // ask for a CD and retry; exit once the retries are used up
        Log.log(DesktopServer.className(), exc, "unable to get CD path");
        Log.toScreen(exc + " unable to get canonical CD path");
        if (counter == 0)
          System.exit(1);
        showCdErrorDialog();
        counter--;
      }
    }
    // On Windows only the drive prefix up to the colon is kept: D:\ followed by the space becomes
    // D:. A path with no colon ends the process.
    if (System.getProperty("os.name").startsWith("Win")) {
      int loc = dirPath.indexOf(':');
      if (loc > -1)
        dirPath = dirPath.substring(0, loc + 1);
      else {
        Log.toScreen(" Webroot not recognized!");
        System.exit(1);
      }
    } else if (System.getProperty("os.name").startsWith("SunOS") || System.getProperty("os.name").startsWith("Solaris")) {
      // On SunOS or Solaris the prompt is used unchanged and the canonical path is ignored.
      dirPath = prompt;
    } else {
      // path for linux, et c.
      int loc = dirPath.lastIndexOf(' ');
      // This cuts at the appended space and also drops the character before it. For a canonical
      // path of /mnt/cdrom/ followed by the space, the space is at index 11, so substring(0, 10)
      // yields /mnt/cdrom.
      if (loc > -1)
        dirPath = dirPath.substring(0, loc - 1);
    }
    // The trimmed path and the server configuration from AppSettings go to a new ServerLauncher;
    // the instance is not kept.
    new ServerLauncher(TokenTypes.mediumNull, AppSettings.getServerConfig(), dirPath);
  }
}
