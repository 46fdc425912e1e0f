package itm.nr.nradmin;

/**
 * Helpers of the admin client.
 */
public class ClientUtil {

  /**
   * Returns a password as an argument of the ADMIN LOGIN and PASSWORD commands. The server
   * compares the argument with the line in etc/Password as it stands, so the text is sent as it
   * is, quoted so that the request parser keeps spaces in it.
   */
  public static String damnIt(String password) {
    return "\"" + password + "\"";
  }
}
