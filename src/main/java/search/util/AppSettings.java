/*
 * Holds the server settings in memory as the parsed lines of one configuration file and serves
 * them through typed getters that fall back to a default. load tokenizes each line, keeps comment
 * and short lines as raw text and every entry as its token Vector, and indexes entries by the name
 * in token 1. Getters read token 3, and setters write into that same Vector, which is shared by
 * lines and entries, so save writes changes back in file order. Until load succeeds, every getter
 * returns its default and save writes the default path.
 */
package search.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The server settings, read from etc/Server.cfg. Each line of that file is a group letter
 * (G general, A advanced, F fields, M not shown by the admin GUI), the quoted property name,
 * its type (STRING, INTEGER, BOOLEAN or LIST), the value and the other fields of its type, and
 * a quoted description. Lines starting with '#' are comments. SERVER_PROP GET lists the entries
 * of a group without the letter; a property missing from the file takes the default given here.
 */
public class AppSettings {

  /**
   * Path used by reload and save; it is replaced only by a load that succeeds.
   */
  private static String configFile = "etc" + File.separator + "Server.cfg";
  /** The lines of the file: a String for a comment, a Vector of tokens for an entry. */
  private static Vector lines = new Vector();
  /** Property name to its Vector of tokens. */
  private static Hashtable entries = new Hashtable();
  /** True when the loaded file names a root path. */
  public static boolean rootPreset = false;
  /**
   * The root path as it was at the last load; setRootPath does not change it, so getPresetRoot and
   * getRootPath can differ.
   */
  private static String presetRoot = "";

  /**
   * The new lines and entries are built aside and put in place only after the whole file is read,
   * so a failed open or read throws and leaves the previous settings and configFile untouched.
   */
  public static void load(String fileName) throws IOException {
    Vector newLines = new Vector();
    Hashtable newEntries = new Hashtable();
    BufferedReader in = new BufferedReader(new FileReader(fileName));
    try {
      String line;
      while ((line = in.readLine()) != null) {
        Vector tokens = Tokenizer.tokenize(line);
        // A line with fewer than 4 tokens has no value at index 3, so it is kept as text; this is
        // what lets get read index 3 without a bounds check.
        if (line.trim().startsWith("#") || tokens.size() < 4) {
          newLines.addElement(line);
        } else {
          newLines.addElement(tokens);
          // If a name appears twice, the later line wins in entries, while both stay in lines;
          // setProperty then changes only the later one, and save writes both.
          newEntries.put(tokens.elementAt(1), tokens);
        }
      }
    } finally {
      in.close();
    }
    configFile = fileName;
    lines = newLines;
    entries = newEntries;
    // Read from the new entries just assigned, so it reflects this file alone.
    presetRoot = get("Root path", "");
    rootPreset = presetRoot.length() > 0;
  }

  public static void loadConfig(String fileName) throws IOException {
    load(fileName);
  }

  public static void reload() throws IOException {
    load(configFile);
  }

  public static void save() throws IOException {
    // PrintWriter swallows write errors, so failure is detected only through checkError after
    // close.
    PrintWriter out = new PrintWriter(new FileWriter(configFile));
    for (int i = 0; i < lines.size(); i++) {
      Object o = lines.elementAt(i);
      if (o instanceof String) {
        out.println(o);
        continue;
      }
      Vector tokens = (Vector) o;
      // The group letter is written bare and every other token quoted, e.g. tokens G, Server name,
      // STRING, X give: G "Server name" "STRING" "X". Comment lines go out unchanged.
      StringBuffer sb = new StringBuffer((String) tokens.elementAt(0));
      for (int j = 1; j < tokens.size(); j++)
        sb.append(" \"").append(tokens.elementAt(j)).append('"');
      out.println(sb.toString());
    }
    out.close();
    if (out.checkError())
      throw new IOException("Unable to write " + configFile);
  }

  /** Writes the settings that the server set up at its start to its configuration file. */
  public static void applySettings() throws IOException {
    // Writes the in-memory lines as they stand; no settings are changed here.
    save();
  }

  public static void setProperty(String name, String value) throws ItemNotFoundException {
    Vector tokens = (Vector) entries.get(name);
    if (tokens == null)
      throw new ItemNotFoundException(name);
    // Index 3 is the value slot; the Vector is the one held in lines, so the next save writes the
    // new value.
    tokens.setElementAt(value, 3);
  }

  /** The entries of a group, each without its group letter. */
  public static Vector listValues(String group) {
    Vector v = new Vector();
    for (int i = 0; i < lines.size(); i++) {
      Object o = lines.elementAt(i);
      // The group must equal the first token exactly, so "g" does not match "G".
      if (o instanceof Vector && ((Vector) o).elementAt(0).equals(group)) {
        Vector tokens = (Vector) o;
        StringBuffer sb = new StringBuffer();
        for (int j = 1; j < tokens.size(); j++)
          sb.append(j > 1 ? " \"" : "\"").append(tokens.elementAt(j)).append('"');
        v.addElement(sb.toString());
      }
    }
    return v;
  }

  static String get(String name, String def) {
    Vector tokens = (Vector) entries.get(name);
    // An entry present with an empty value returns "" rather than the default.
    return tokens == null ? def : (String) tokens.elementAt(3);
  }

  static int getInt(String name, int def) {
    try {
      // A missing property gives "" and a non-numeric value fails too; both raise
      // NumberFormatException and return def. " 80 " is trimmed and gives 80.
      return Integer.parseInt(get(name, "").trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  static boolean getBoolean(String name, boolean def) {
    // Only the exact value "T" is true, so "true" or "t" read as false; a missing property yields
    // the default through its encoded "T" or "F".
    return get(name, def ? "T" : "F").equals("T");
  }

  private static void set(String name, String value) {
    try {
      setProperty(name, value);
    } catch (ItemNotFoundException e) {
      // An unknown name becomes a new entry in group M, typed STRING with an empty description,
      // appended at the end of lines so save writes it last; listValues for the admin groups never
      // shows it.
      Vector tokens = new Vector();
      tokens.addElement("M");
      tokens.addElement(name);
      tokens.addElement("STRING");
      tokens.addElement(value);
      tokens.addElement("");
      lines.addElement(tokens);
      entries.put(name, tokens);
    }
  }

  // Paths

  public static String getServerConfig() { return configFile; }
  public static String getBasePath() { return get("Base path", ""); }
  public static String getBaseDirectory() { return getBasePath(); }
  public static void setBasePath(String path) { set("Base path", path); }
  public static String getRootPath() { return get("Root path", ""); }
  public static void setRootPath(String path) { set("Root path", path); }
  /**
   * Lets callers tell the root named in the file from one set later at run time.
   */
  public static String getPresetRoot() { return presetRoot; }
  public static String getHomeDirectory() { return get("Home directory", "."); }

  /** Stores the CD path in the configuration file, so that a reload keeps it. */
  public static void setCdPath(String path) {
    set("CD path", path);
    // Saved at once; if the write fails the error is only logged and the value stays in memory, so
    // a reload would lose it.
    try {
      save();
    } catch (IOException e) {
      Log.log("AppSettings", e, "Unable to save " + configFile);
    }
  }

  public static String getCdPath() { return get("CD path", ""); }

  // The temporary folder: result pages are written there and old ones removed by the cleaner.

  public static String getTempDir() { return get("Temp directory", "temp"); }
  public static String getCleanupDirectory() { return getTempDir(); }
  public static String getResultDirectory() { return getTempDir(); }
  public static int getCleanupInterval() { return getInt("Cleanup interval", 10); }
  public static int getMaxFileAge() { return getInt("Maximum file age", 30); }
  public static int getCleanupAge() { return getMaxFileAge(); }

  // Network

  public static String getServerHost() { return get("Server host", "127.0.0.1"); }
  public static int getServerPort() { return getInt("HTTP port", 6018); }
  public static int getSearchPort() { return getInt("Search port", 6019); }
  public static int getPortNumber() { return getSearchPort(); }
  public static String getName() { return get("Server name", "Search Server"); }
  public static String getServerUrl() { return get("Server URL", "http://127.0.0.1:6018/"); }
  public static String getResultUrlBase() { return get("Result URL base", "http://127.0.0.1:6018/temp"); }
  public static void setBaseUrl(String url) { set("Result URL base", url); }
  public static String getNoResultsUrl() { return get("No results URL", "http://127.0.0.1:6018/noResults.html"); }
  public static String getEmptyResultUrl() { return getNoResultsUrl(); }
  public static void setNoResultsUrl(String url) { set("No results URL", url); }
  public static String getUrlContext() { return get("URL context", ""); }
  /**
   * An empty context counts as not set.
   */
  public static boolean isUrlContextSet() { return getUrlContext().length() > 0; }
  public static String getReplaceFrom() { return get("URL prefix - old", ""); }
  public static String getReplaceTo() { return get("URL prefix - new", ""); }
  public static boolean isRewriteEnabled() { return getBoolean("Rewrite URLs", false); }
  public static String getViewerMode() { return get("Viewer mode", "None"); }
  public static String getCgiUrl() { return get("CGI URL", ""); }
  public static String getViewerUrl() { return get("Viewer URL", ""); }
  public static String getByteServer() { return get("Byte server", ""); }
  public static int getMaxConnections() { return getInt("Maximum connections", 50); }
  public static int getSessionTime() { return getInt("Session time", 30); }
  public static boolean isCascadeEnabled() { return getBoolean("Cascade", false); }
  public static boolean isAlternateServers() { return getBoolean("Alternate servers", false); }
  public static boolean isServletMode() { return getBoolean("Servlet mode", false); }

  // Results

  public static int getHitsPerPage() { return getInt("Hits per page", 10); }
  public static int getMaxHits() { return getInt("Maximum hits", 500); }
  public static int getMaxHitsAllowed() { return getMaxHits(); }
  public static String getDefaultTitle() { return get("Default title", "Search Results"); }
  public static int getDefaultMaxResults() { return getInt("Default maximum results", 500); }
  public static int getMaxNoSortResults() { return getInt("Maximum unsorted results", 1000); }
  public static int getResultLimit() { return getInt("Result limit", 500); }
  public static int getCountLimit() { return getInt("Count limit", 10000); }
  public static int getLocalHitLimit() { return getInt("Local hit limit", 1000); }
  public static int getPublicHitLimit() { return getInt("Public hit limit", 500); }
  public static boolean isHighlighting() { return getBoolean("Highlighting", true); }
  public static boolean isHighlightEnabled() { return isHighlighting(); }
  public static boolean isHtmlHighlight() { return isHighlighting(); }
  public static boolean isJumpToHitEnabled() { return getBoolean("Jump to hit", true); }
  public static boolean isPdfSearch() { return getBoolean("PDF search", false); }

  // Indexing

  public static int getUserFieldCount() { return getInt("User fields", 3); }
  public static int getFieldCount() { return getUserFieldCount(); }
  public static int getMaxContentLength() { return getInt("Maximum content length", 256); }
  public static int getMaxTextLength() { return getInt("Maximum text length", 100000); }
  public static int getWordLimit() { return getMaxTextLength(); }
  public static int getMaxLength() { return getMaxTextLength(); }
  public static int getMaxFieldLength() { return getInt("Maximum field length", 256); }
  public static int getLineLimit() { return getInt("Line limit", 100000); }
  public static int getCharLimit() { return getInt("Maximum parse depth", 1000000); }
  public static int getMaxParseDepth() { return getCharLimit(); }
  // '#' phrases look up every two neighbouring words as a pair; 30 is the longest whose pair fits a term (62)
  public static int getShortWordLength() { return getInt("Short word length", 30); }
  public static int getMaxEntries() { return getInt("Maximum user entries", 100); }
  public static int getMaxUserEntries() { return getMaxEntries(); }
  public static int getBlockSize() { return getInt("Block size", 4096); }
  public static int getBufferLimit() { return getInt("Buffer limit", 65536); }
  public static int getMaxBufferedSize() { return getInt("Maximum buffered size", 1048576); }
  public static boolean isKeepText() { return getBoolean("Keep text", true); }
  public static boolean indexRawFieldValues() { return getBoolean("Raw field values", false); }
  public static String getRecordMode() { return get("Record mode", "None"); }
  public static boolean isPdfRecordMode() { return getBoolean("PDF record mode", false); }
  public static String getBuildType() { return get("Build type", "None"); }
  /**
   * Any value other than "None", an empty one included, turns the build type on.
   */
  public static boolean useBuildType() { return !getBuildType().equals("None"); }
}
