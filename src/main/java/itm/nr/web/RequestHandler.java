package itm.nr.web;

import app.search.CallSearchController;
import app.search.SearchQuery;
import app.search.SearchState;
import search.util.AppSettings;
import search.util.ConnectionListener;
import search.util.HttpConstants;
import search.util.ItemNotFoundException;
import search.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The web front end on the HTTP port. A search form (the fields of the result pages' "search
 * within results" form: method, format, scope, nosort, database, terms and opt_terms) is run on the
 * in-process searcher and answered with the first result page, or with the no-results page. The
 * pages after the first and the no-results URL are served on the same port.
 */
public class RequestHandler implements ConnectionListener, HttpConstants {
  private static final String OK_HEADER = "HTTP/" + HTTP_VERSION + " 200 OK" + CRLF
      + "Content-Type: " + MIME_TEXT_HTML + CRLF + CRLF;

  private static String handlerName() {
    return "RequestHandler";
  }

  /**
   * Each connection is read and answered by a RequestWorker of its own.
   */
  public void onConnection(int port, Socket socket) {
    new RequestWorker(socket, this);
  }

  /**
   * Answers a GET /?... or POST request read by RequestReader.
   */
  public void handle(String request, Socket socket) {
    try {
      PrintStream to = new PrintStream(socket.getOutputStream());
      // While searching is disabled the search is refused, as the search port refuses a connection.
      if (!SearchState.getInstance().isEnabled()) {
        refuse(to, "503 Service unavailable");
        return;
      }
      to.print(OK_HEADER);
      String page = search(toSearchRequest(request));
      if (page == null)
        new NoResultsPage(to);
      else
        FileStreamer.writeFileTo(page, to);
      socket.close();
    } catch (IOException e) {
      Log.log(handlerName(), e, "Answering " + request);
      try {
        socket.close();
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Answers a GET of a page that the searches link to: a result page of the result directory, named
   * under the folder of the result URLs or bare (as the links of the first page name it), or the
   * no-results page. Anything else is not found.
   */
  public void serve(String request, Socket socket) {
    try {
      PrintStream to = new PrintStream(socket.getOutputStream());
      StringTokenizer st = new StringTokenizer(request);
      st.nextToken();
      String path = st.hasMoreTokens() ? st.nextToken() : "";
      String folder = path.substring(0, path.lastIndexOf('/') + 1);
      File page = new File(AppSettings.getResultDirectory(), path.substring(folder.length()));
      if (path.equals(new URL(AppSettings.getNoResultsUrl()).getPath())) {
        to.print(OK_HEADER);
        new NoResultsPage(to);
      } else if (page.isFile() && (folder.equals("/")
                 || folder.equals(new URL(AppSettings.getResultUrlBase()).getPath() + "/"))) {
        to.print(OK_HEADER);
        FileStreamer.writeFileTo("file:///" + page.getPath(), to);
      } else
        refuse(to, "404 Not Found");
      socket.close();
    } catch (IOException e) {
      Log.log(handlerName(), e, "Answering " + request);
      try {
        socket.close();
      } catch (IOException ignored) {
      }
    }
  }

  /**
   * Answers with the status alone and closes the connection.
   */
  private static void refuse(PrintStream to, String status) {
    to.print("HTTP/" + HTTP_VERSION + " " + status + CRLF + "Content-Type: " + MIME_TEXT_PLAIN
             + CRLF + CRLF + status + CRLF);
    to.close();
  }

  /**
   * Builds the NRSP request of the form fields, which come after "/?" on the request line and, for a
   * POST, on the line after it. For example terms="cat" gives
   * NRSP/1.0 FIND SIMPLE LOCAL QUERY "cat".
   */
  static String toSearchRequest(String request) throws IOException {
    int start = request.indexOf("/?") + 2;
    int end = request.indexOf(' ', start);
    int eol = request.indexOf('\n');
    if (end < 0 || (eol >= 0 && eol < end))
      end = eol < 0 ? request.length() : eol;
    String query = request.substring(start, end);
    if (eol >= 0)
      query += "&" + request.substring(eol + 1).trim();
    Hashtable fields = new Hashtable();
    StringTokenizer st = new StringTokenizer(query, "&");
    while (st.hasMoreTokens()) {
      String field = st.nextToken();
      int eq = field.indexOf('=');
      if (eq > 0)
        fields.put(field.substring(0, eq).toLowerCase(),
                   URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
    }
    StringBuffer sb = new StringBuffer(SearchQuery.getProtocolVersion());
    sb.append(' ').append(field(fields, "method", "FIND"));
    sb.append(' ').append(field(fields, "format", "SIMPLE"));
    sb.append(' ').append(field(fields, "scope", "LOCAL"));
    if (field(fields, "nosort", "false").equals("true"))
      sb.append(" NOSORT");
    if (fields.get("database") != null)
      sb.append(" DATABASE=").append(fields.get("database"));
    String terms = field(fields, "terms", "");
    String optTerms = field(fields, "opt_terms", "");
    sb.append(" QUERY ").append(terms);
    if (terms.length() > 0 && optTerms.length() > 0)
      sb.append(' ');
    sb.append(optTerms);
    return sb.toString();
  }

  private static String field(Hashtable fields, String name, String def) {
    String value = (String) fields.get(name);
    return value == null || value.length() == 0 ? def : value;
  }

  /**
   * Runs the request on the searcher and returns the first result page as a file URL, or null when
   * nothing was found or the request failed.
   */
  static String search(String line) {
    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    SearchQuery query = new SearchQuery(line);
    try {
      if (!query.process() || !new CallSearchController(new PrintStream(reply)).search(query))
        return null;
    } catch (ItemNotFoundException e) {
      Log.log(handlerName(), e, line);
      return null;
    }
    StringTokenizer lines = new StringTokenizer(reply.toString(), "\r\n");
    while (lines.hasMoreTokens()) {
      StringTokenizer tokens = new StringTokenizer(lines.nextToken());
      if (tokens.countTokens() < 3 || !tokens.nextToken().equals("URL"))
        continue;
      tokens.nextToken();
      String url = tokens.nextToken();
      if (url.equals(AppSettings.getEmptyResultUrl()))
        return null;
      // The page was written to the result directory under the last part of its URL.
      return "file:///" + AppSettings.getResultDirectory() + url.substring(url.lastIndexOf('/'));
    }
    return null;
  }
}
