package itm.nr.nradmin;

import java.awt.Graphics;
import java.util.Vector;

/**
 * HbPanel gives the user a number of options of how to display images
 * stored in the database. Validates that entered data is valid. Presents
 * options for user to choose from and passes on all information
 * stored in the database and obtained from user to the NRAdmin Tool.
 * <P>
 */

public class HbPanel extends EditableCardPanel implements NetworkReceiver {

  // Display image options.

  public static final String POD = "Page on demand";
  /**
   * POD, POD_CGI and POD_PORT double as property keys: notify matches the first token of a
   * SERVER_PROP line against them, and saveData writes under them.
   */
  public static final String POD_CGI = "Page on demand - CGI path";
  public static final String POD_PORT = "Page on demand - servlet port";
  public static final String NO_POD = "None";
  public static final String CGI_POD = "CGI";
  public static final String BS_POD = "Java Viewer & Byte Server";
  public static final String BSCGI_POD = "Java Viewer & CGI";

  // Current servlet port, CGI path and CGI script as last read
  // from the server.

  public static String crrntPort = "";
  /**
   * These are static, so every HbPanel shares the values last parsed by notify.
   */
  public static String crrntCgiPath = "";
  public static String crrntScript = "";

  // Values used when the stored data is cleared.

  public static final String DEF_POD_CGI = "cgi-bin/cgweb.cgi";
  public static final int DEF_POD_PORT = 7010;
  /**
   * Used by clearData as inclusive bounds for the port check.
   */
  public static final int DEF_POD_MIN_PORT = 1024;
  public static final int DEF_POD_MAX_PORT = 9999;

  // Class states.

  private String pod;          // Type option used to display image.
  private String cgiPath;      // CGI path as read from the server.
  private Vector options;      // All possible options for display image option.
  private int port;            // Servlet port number.
  /**
   * Inclusive bounds used by validatePort. Until notify reads a port line or clearData runs, both
   * stay 0, so only port 0 passes the check.
   */
  private int minPort, maxPort;

  // Class data.
  int cicle = 0;

  private DigitalPaperPanel paperPanel;

  private MadTokenizer tokenizer = new MadTokenizer();
  /**
   * Holds the last validation error. saveData returns it when isValidated fails.
   */
  private String message = "no message";
 

  public HbPanel(AdminUI ui, Vector detail) {
    super(ui, detail);
    paperPanel = new DigitalPaperPanel(this,ui);
    add(paperPanel,  CardPanel.getCS(1, 1, 1, 1, 1, 1.0, 1.0, 
                                     10, 0, 0, 0, 5));

    add(buttons, CardPanel.getTFCS(1, 2, 3));
  }
  /**
   * Check if DP port is valid and set it up for parent access.
   */
  private boolean validatePort() {
    // An empty entry, a non-number and an out-of-range number each leave their own message. With
    // bounds 1024 and 9999, "80" fails the range and "abc" fails parsing.
    boolean ok = false;
    if (paperPanel.dpport == null || paperPanel.dpport.length() == 0) {
      message = "DP Port is Empty";
    } 
    else {
       try {
         int pp = Integer.parseInt(paperPanel.dpport);
         if (minPort <= pp && pp <= maxPort) {
           ok = true;
         }
         else {
           message = "DP Port must be between "+minPort+" and "+maxPort;
         }
       }
       catch (NumberFormatException e) {
         message = "DP Port must be a number";
       }
       paperPanel.dpPortO = paperPanel.dpport;
    }
    return ok;
  }

  /**
   * Clear out stored data.
   */
  public void clearData() {
    if (options == null) options = new Vector();
    else options.removeAllElements();
    setValues(NO_POD, options, DEF_POD_CGI, DEF_POD_PORT, 
              DEF_POD_MIN_PORT, DEF_POD_MAX_PORT);
  }

  /**
   * Clear out display.
   */
  public void clearDisplay() {
    repaint();
    getToolkit().sync();
  }

  /**
   * Getting all display image properties from the server.
   */
  public NetworkResult getData() {
    // Passing this as receiver sends each reply line to notify.
    NetworkResult result = net.prop().get(getHost(), getPort(), 
                                          "M", this);
    setModified(false);
    return result;
  }

  /**
   * Returns label for help info.
   */
  public String getHelpKey() {
    return "P_DIGITALPAPER";
  }

  /**
   * Returns information text for the user.
   */
  public String getInfo() {
    return "DigitalPaper Specific Setting Options";
  }

  /**
   * Returns the name of this panel.
   */
  public String getName() {
    return "DigitalPaper";
  }

  /**
   * Getting the parent panel.
   */
  public CardPanel getParentCard() {
    return adminui_.controlpanel;
  }
  /**
   * Validation of Panel. Error messages are set if there are any.
   */
  public boolean isValidated() {
    boolean ok = false;
    // This text remains if none of the option flags below is set; ok then stays false.
    message = "??? Nothing at all..";
    // The outputs are reset to defaults before each check, so a branch that doesn't overwrite them
    // leaves these values.
    paperPanel.cgiPathO = "cgi-bin";
    paperPanel.cgiScriptO = "cgweb.cgi";
    paperPanel.dpPortO = "7010";

    // The first set flag wins, in this order: none, CGI, byte server, viewer with CGI.
    if (paperPanel.non_pod.getState()) {
      ok = true;
    }
    else if (paperPanel.cgiBinBool) {
      if (paperPanel.cgipath == null ||
          paperPanel.cgipath.length() == 0 || 
          paperPanel.cgiscript == null ||       
          paperPanel.cgiscript.length() == 0) {
        message = "CGI-PATH or CGI-SCRIPT is Empty";
      }
      else {
        paperPanel.cgiPathO = paperPanel.cgipath;
        paperPanel.cgiScriptO = paperPanel.cgiscript;
        ok = true;
      }
    }
    else if (paperPanel.javBytBool) {
      ok = validatePort();
    }
    else if (paperPanel.jvaCgiBool) {
      if (paperPanel.cgipath == null ||
          paperPanel.cgipath.length() == 0 ||
          paperPanel.cgiscript == null ||
          paperPanel.cgiscript.length() == 0) {
        message = "CGI-PATH or CGI-SCRIPT is Empty";
      }
      else {
        paperPanel.cgiPathO = paperPanel.cgipath;
        paperPanel.cgiScriptO = paperPanel.cgiscript;
        // The viewer-with-CGI option needs both CGI fields and a valid port. The CGI outputs are
        // already copied before the port is checked.
        if (validatePort()) {
          ok = true;
        }
      }
    }

    return ok;
  }

  /**
   * Method to parse the information obtaining from the Server.
   * Appropriate information is then saved to be displayed to User
   * if desired.
   */
  public void notify(String data) {
    // A line is "SERVER_PROP", one separator character, then the tokens. substring(12) skips those
    // 12 characters.
    if (data != null && data.startsWith("SERVER_PROP")) {
      String key;
      String value;
      String temp;
      String servlet_port;
      Vector optn;

      // Any exception ends this reply line silently and leaves earlier state as it was. This
      // covers a bare "SERVER_PROP" or a non-numeric port.
      try {
        // Getting the information into the correct format.
        cicle++;
        temp = data.substring(12);
        // Backslashes become slashes so a backslash path splits the same way in the POD_CGI
        // branch.
        temp = temp.replace('\\', '/');

        // Tokenize information.
        tokenizer.getArgs(temp);
        key = tokenizer.getToken(0);
        value = tokenizer.getToken(1);
        // Token 2 carries the value for all three keys, not only the port.
        servlet_port = tokenizer.getToken(2);
        // If key or value are null there is no stored information
        // to be obtained.
        if (key == null || value == null) return;
        // Token 3 is read before getTokens reuses the tokenizer. After that, the tokens are the
        // ';'-separated options.
        if (key.equals(POD)) {
          // In case the user wants to display images from
          // the server as HTML page on demand.

          String str_options = tokenizer.getToken(3);

          // Parsing out the different options available from server.

          tokenizer.getTokens(str_options, ";");
          optn = new Vector();
          for (int i = 0; i < tokenizer.getNumberOfTokens(); i++) {
            optn.addElement(tokenizer.getToken(i));
          }
          pod = servlet_port;
          options = optn;
        }
        else if (key.equals(POD_PORT)) {
          crrntPort = servlet_port;        
          // crrntPort is set before parsing, so it keeps the raw text even when a parse below
          // fails. In that case none of the three fields changes.
          int port = Integer.parseInt(servlet_port);
          int minport = Integer.parseInt(tokenizer.getToken(3));
          int maxport = Integer.parseInt(tokenizer.getToken(4));
          this.port = port;
          this.minPort = minport;
          this.maxPort = maxport;
        }
        else if (key.equals(POD_CGI)) {
          cgiPath = servlet_port;
          // Slashes become spaces before getArgs. "cgi-bin/cgweb.cgi" gives path "cgi-bin" and
          // script "cgweb.cgi".
          String newString = cgiPath.replace('/', ' ');
          tokenizer.getArgs(newString);
          crrntCgiPath = tokenizer.getToken(0);
          crrntScript = tokenizer.getToken(1);
        }
      } 
      catch (Exception e) { }
    }
  }

  /**
   * Paints whole panel.
   */
  public void paint(Graphics g) {
    if (paperPanel != null) {
      paperPanel.repaint();
      paperPanel.getToolkit().sync();
    }
  }

  /**
   * DEBUG
   */ 
  private void dumpState() {
    System.out.println("\n npod_= " + pod + ",  cgi_= " + cgiPath);
    System.out.println(" port_= " + port +
                       ",  minport_= " + minPort +
                       ",  maxport_= " + maxPort);
    System.out.println(" opt_.size()= " + (options == null ? 0 : options.size()));
    System.out.println(" opt_.elementAt(0)= " +
                       (options == null || options.isEmpty() ? null : options.elementAt(0)));
  }


  /**
   * Saving all information into the server. After clicking Ok button
   * all information will be updated to the correct properties.
   */
    public NetworkResult saveData() {
      NetworkResult nr = null;

      dumpState();

      // Sets run in order POD, POD_CGI, POD_PORT, then reload. The first failure is returned at
      // once, so later sets and the reload are skipped while earlier sets stay written.
      if (isValidated()) {
       
        String npod = paperPanel.getPOD();
        String cgi  = paperPanel.getPODCGI();
        int port = paperPanel.getPODPort();
        
        nr = net.prop().set(getHost(), getPort(), POD, npod);
        if (!nr.isOK()) return nr;
        nr = net.prop().set(getHost(), getPort(), POD_CGI, cgi);
        if (!nr.isOK()) return nr;
        nr = net.prop().set(getHost(), getPort(), POD_PORT, 
                            String.valueOf(port));
        if (!nr.isOK()) return nr;
        nr = net.prop().reload(getHost(), getPort()); 
      }
      else {
        // Invalid input makes no network call. The validation message comes back with status
        // UNKNOWN.
        nr = new NetworkResult(KNetwork.UNKNOWN, message);
      }
      return nr;
    }

  /**
   * Getting all attributes to be saved.
   */
   protected void setValues(String pod, Vector opts, String cgiPath, 
                            int port, int minPort, int maxPort) {
     this.pod = pod;
     this.options = opts;
     this.cgiPath = cgiPath;
     this.port = port;
     this.minPort = minPort;
     this.maxPort = maxPort;
   }

  /**
   * Update display panel.
   */
  public void updateDisplay() {
    repaint();
    getToolkit().sync();
  } 
}
