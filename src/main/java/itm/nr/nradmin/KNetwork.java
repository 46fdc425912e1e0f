package itm.nr.nradmin;

/**
 * This interface holds all the Constants used for Network access.
 */

public interface KNetwork {

  // Network constants
  /* Status codes returned to the NR Client for each command. */
  public static final String NRCP = "NRCP/1.0";
  /**
   * Kept negative: LocalClient accepts only status codes >= 0 from a reply, so -1 can't come from
   * the reply.
   */
  public static final int UNKNOWN = -1;    // Unknown error.
  public static final int OK = 0;          // Command was executed.
  public static final int ACCESS_DENIED = 4; // If username/password do not exist or are bad
  public static final int ALREADY_LOGGED_IN = 9; // if this object has already logged on
  public static final int PROXY_FAILED = 41; // wrong host and port
  /**
   * Codes from 30000 are set on the client side; LocalClient sets BAD_REPLY for a status line it
   * can't parse.
   */
  public static final int CONNECTION_DROPPED = 30000;
  public static final int BAD_REPLY = 30001; /** Server gave bad reply. */
  public static final int NO_RESPONSE = 30002;
  
  // Types of text fields to be inputted.
  public static final int STRING = 100;
  /**
   * Field type tags, separate from the status codes above.
   */
  public static final int INTEGER = 101;
  public static final int VECTOR = 102;
  public static final int BOOLEAN = 103;
}
