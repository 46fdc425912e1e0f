package itm.nr.web;

import app.search.SearchUtil;
import brilavel.serve.NRServer;
import itm.nr.ui.MainFrame;
import search.util.AppSettings;
import search.util.Log;

import java.io.IOException;

/**
 * Starts the search server of a desktop edition with the given configuration file and root path,
 * and opens the server's window.
 */
public class ServerLauncher {
  public ServerLauncher(int priority, String config, String root) {
    try {
      if (new SearchUtil().hasFailed())
        return;
      AppSettings.load(config);
      AppSettings.setRootPath(root);
      new NRServer(priority);
      // The setup window opens with it while no CD path has been stored.
      new MainFrame(AppSettings.getCdPath().length() == 0);
    } catch (IOException e) {
      Log.log(launcherName(), e, "Unable to start the server");
    }
  }

  private static String launcherName() {
    return "ServerLauncher";
  }
}
