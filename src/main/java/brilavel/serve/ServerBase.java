/*
 * Abstract AWT frame that asks for the install folder on the hard disk and then starts the server.
 * The constructor lays out a label, the path field and a start button, and shows the frame at
 * once. A click on the button runs install, which asks the subclass to resolve the base path and
 * then configure the server. On failure the frame stays open; on success it is disposed and a
 * ServerLauncher is started.
 */
package brilavel.serve;

import itm.nr.web.ServerLauncher;
import search.util.AppSettings;
import search.util.DirectoryEntries;
import search.util.Log;
import search.util.TokenTypes;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * Frame that asks for the folder on the hard disk that the server is installed into. The start
 * button has the subclass resolve the folder and configure the server there, then starts the
 * server.
 */
public abstract class ServerBase extends Frame {
  protected String userDir;
  protected String driveLetter;
  protected String basePath;
  protected DirectoryEntries directoryEntries;
  protected String cdDrive;
  protected TextField pathField = new TextField(30);
  ImageButton startButton = new ImageButton(getToolkit().getImage("image/start.gif"));

  public ServerBase(String cddrive, String caption) {
    super(caption);
    cdDrive = cddrive;
    setLayout(new FlowLayout());
    add(new Label("Install folder"));
    add(pathField);
    add(startButton);
    startButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        install();
      }
    });
    pack();
    setVisible(true);
  }

  protected abstract String getServerName();

  protected abstract String resolveBasePath() throws IOException;

  protected abstract void configureServer() throws IOException;

  /**
   * basePath is assigned before configureServer runs, so the subclass can read it there. An
   * IOException from either step is logged with the text of pathField, and the method returns with
   * the frame still showing, so another folder can be tried.
   */
  void install() {
    try {
      basePath = resolveBasePath();
      configureServer();
    } catch (IOException e) {
      Log.log(getServerName(), e, "Unable to install in " + pathField.getText());
      return;
    }
    setVisible(false);
    dispose();
    // Runs only after configureServer succeeded; the launcher reads its config and root path from
    // AppSettings.
    new ServerLauncher(TokenTypes.mediumNull, AppSettings.getServerConfig(), AppSettings.getRootPath());
  }
}
