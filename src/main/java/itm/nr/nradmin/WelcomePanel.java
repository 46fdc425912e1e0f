package itm.nr.nradmin;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Graphics;
import java.util.Vector;

/**
 *<p>
 * WelcomePanel is the panel that implements the 'Login' panel and represents the
 * front end screen and initializes the banner, information text and login screen.
 *</p>
 */
public class WelcomePanel extends CardPanel 
{
    /* instance variables */
    private static final String titleText = "LOGIN SCREEN";
    private String panelName = titleText;
    private ImageHolder bannerImage;
    private Information infoText;
    private BoundPanel loginBox;
    private UserLogin loginPanel;
    private boolean loggedIn = false;

 /**
    * Creates WelcomePanel and initializes it with the appropriate ImageHolder,
    * information, and login screen.
    *
    *@param adminUI will be used for this panel's operation.
    *@param history will be used for this panel's operation.
    */
   
  public WelcomePanel(AdminUI adminUI, Vector history) 
  {
    super(adminUI, history);
    setLayout(new BorderLayout(2,2));

    // add image banner
    final int bannerWidth = 300;
    final int bannerHeight = 75;
    bannerImage = new ImageHolder(getImage("image/banner.gif"), 
                                  bannerWidth, bannerHeight, this);
    // The direction value is passed through to ImageHolder unchanged.
    bannerImage.setDirection(1);
    add("North", bannerImage);

    // add information screen
    infoText = new Information();
    infoText.setTitle("NetResults AdminUI 1.2");
    infoText.addLine("NetResults is a practical solution to unleashing ");
    infoText.addLine("the information potential of the Internet and ");
    infoText.addLine("intranets by providing fast and easy access to ");
    infoText.addLine("relevant information.  NetResults combines JAVA-based, ");
    infoText.addLine("cross-platform functionality; sophisticated search ");
    infoText.addLine("capabilities; multi-server indexing, search and ");
    infoText.addLine("retrieval; and customizable features and functions ");
    infoText.addLine("in a powerful, fully-integrated suite that offers ");
    infoText.addLine("site owners and information seekers alike a solution ");
    infoText.addLine("to the problem of finding relevant information ");
    infoText.addLine("on the Internet.");
    add("Center", infoText);

    // make box to login
    loginPanel = new UserLogin(this);
    loginBox = new BoundPanel(loginPanel, true);
    add("South", loginBox);
  }
  /**
   *Switches to login mode and resets the login fields.
   */    
  public void active() 
  {
    setScope();
    adminui_.loginMode();
    help("Welcome to NetResults Administration!");
    loginPanel.setLogin("","");
    loginPanel.requestFocus();
  }

    /**
     * Returns "P_WELCOME" as the HelpKey for itself.
     *
     *@return String Represents the HelpKey.
     */
  public String getHelpKey()  { return "P_WELCOME"; }
  
  /**
     * Returns "enter your UserID and Password" 
     * as the Information string for itself.
     *
     *@return String Represents the information String.
     */
  public final String getInfo() { return "enter your UserID and Password"; }

    /**
      * Returns "LOGIN SCREEN" as the name for itself.
      *
      *@return String Representing the name of the panel.
      */
   
  public final String getName() { return panelName; }

    /**
      * Tries to log in and switches to generic mode and to dest on success.
      *
      *@param dest Represents the panel used to operate.
      */
   
  public void go(CardPanel dest) 
  {
      // Each attempt starts logged out in login mode. A null destination or a rejected login
      // leaves it that way, and only a successful login switches to generic mode.
      loggedIn = false;
      adminui_.loginMode();
      if (dest != null && attemptLogin() == true) 
      {
          loggedIn = true;
          adminui_.genericMode();  // from welcome screen
          showCard(dest);
      }
    }
    
    /**
     *Handles the target Event when action is done
     *on the screen. 
     *
     *@param e Represents the event that the screen action done.
     */
    
  public boolean handleEvent(Event e) 
  {
    switch (e.id) 
    {
      case Event.ACTION_EVENT:
        // The Login button and Enter in the login panel log in, and then show the main card.
        if (e.target == loginBox.getPanel()) {
          go(adminui_.configpanel);
          return true;
        }
        break;
        
    }
    return super.handleEvent(e);
  }

    /**
     * Returns that if the user logged or not.
     * 
     *@return boolean returns true if user logged in.
     */
    
  public boolean isLoggedIn() { return loggedIn; }

    /**
     * Represents that whether the login attempt is successful or not.
     * sends a login packet and checks the result.
     *
     *@return boolean Represents the status of the operation.
     */
   
  private boolean attemptLogin() 
  {
    boolean stat = false;
    String[] userinfo = ((UserLogin) loginBox.getPanel()).getLogin();
    // A null login array means nothing usable was entered. In that case no network request is
    // made.
    if (userinfo == null)
      alert("Please enter your UserID and PassWord!");
    else 
    {
      // The user and password are stored on adminui_ before the request, so they stay set even
      // when the login is refused.
      adminui_.setUser(userinfo[0]);
      adminui_.setPassword(userinfo[1]);
      // The host is passed as null and the port as 0. The credentials are read back from adminui_
      // rather than from userinfo.
      NetworkResult network_result = net.admin().login(null, 0, adminui_.getUser(), adminui_.getPassword());
      if (network_result.isOK())  
      {
        help(adminui_.getUser() + " Login was Successful!");
        stat = true;
      }
      else  
        alert("Last login try failed: " + network_result.getReason());
    }
    return stat;
  }
    /**
     *Paints the welcome image.
     *
     *@param g Represents the Graphics component.
     */
  public void paint(Graphics g) 
  {
    if (bannerImage != null)  
    {
      bannerImage.repaint();
      // sync flushes the toolkit's pending drawing so the banner appears immediately. super.paint
      // is not called.
      bannerImage.getToolkit().sync();
    }
  }

  /**
     * Sets whether the user logged or not.
     * 
     *@param b Representing whether the user logged or not.
     */
  public void setLoggedIn(boolean b) { loggedIn = b; }
}
