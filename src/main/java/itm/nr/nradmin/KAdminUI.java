package itm.nr.nradmin;

/**
 * This interface holds all the Constants used for the AdminUI.
 */

public interface KAdminUI {

  // Network parameters
 
  public static final int DEFAULT_PORT = 6020;

  public static final String DEFAULT_CONTENT_FRAME = "nr_content";
  public static final String DEFAULT_HELP_FRAME = "nr_help";

  // All the Admin state values.

  public static final int LOGIN_MODE = 1;
  /**
   * Admin state values; they must stay distinct.
   */
  public static final int LOGOUT_MODE = 2;
  /** Controls window mode */
  public static final int GENERAL_MODE = 3;
}
