package brilavel.serve;

import app.search.ClientConnection;
import app.search.ConnectionRegistry;
import app.search.SearchState;
import app.search.SearchUtil;
import itm.nr.command.AdminService;
import itm.nr.command.ScheduledMessageSender;
import itm.nr.command.Scheduler;
import itm.nr.nradmin.KAdminUI;
import itm.nr.web.RequestHandler;
import search.util.AppSettings;
import search.util.ConnectionListener;
import search.util.ConnectionServer;
import search.util.Log;
import search.util.TokenTypes;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * The search server. Once the settings are loaded it listens on the HTTP port (the web front end),
 * on the search port (a ClientConnection per connection) and on the admin port, and sends the
 * scheduled admin messages to itself.
 */
public class NRServer implements ConnectionListener {
  /**
   * The file of scheduled admin messages, in the form Scheduler writes.
   */
  public static final String SCHEDULE_FILE = "etc" + File.separator + "Schedule.lst";

  private static NRServer server = null;

  public NRServer(int priority) throws IOException {
    server = this;
    SearchState.getInstance().setEnabled(true);
    new ConnectionServer(AppSettings.getServerPort(), new RequestHandler(), priority);
    new ConnectionServer(AppSettings.getSearchPort(), this, priority);
    new AdminService(KAdminUI.DEFAULT_PORT);
    try {
      Scheduler.loadSchedule(SCHEDULE_FILE);
    } catch (IOException e) {
      // No schedule yet; the file is written when the first message is scheduled.
      Log.log(serverName(), "No schedule in " + SCHEDULE_FILE, 2);
    }
    new ScheduledMessageSender(AppSettings.getServerHost(), KAdminUI.DEFAULT_PORT, TokenTypes.lowTry);
    Log.log(serverName(), "Listening on ports " + AppSettings.getServerPort() + ", "
            + AppSettings.getSearchPort() + " and " + KAdminUI.DEFAULT_PORT, 0);
  }

  private static String serverName() {
    return "NRServer";
  }

  public static NRServer getNRServer() {
    return server;
  }

  /**
   * A connection on the search port. While searching is disabled it is answered with
   * "3 Service unavailable".
   */
  public void onConnection(int port, Socket socket) {
    try {
      new ClientConnection(socket, SearchState.getInstance().isEnabled());
    } catch (IOException e) {
      Log.log(serverName(), e, "Search connection");
    }
  }

  /**
   * Closes the search connections and ends the program.
   */
  public static void shutdown() {
    Log.log(serverName(), "Shutting down", 0);
    ConnectionRegistry.closeAll();
    System.exit(0);
  }

  /**
   * Starts the server with the settings of etc/Server.cfg.
   */
  public static void main(String[] args) throws IOException {
    if (new SearchUtil().hasFailed())
      System.exit(1);
    new NRServer(TokenTypes.mediumNull);
  }
}
