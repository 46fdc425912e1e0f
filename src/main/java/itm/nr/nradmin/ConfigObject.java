package itm.nr.nradmin;

/**
 * This class contains information about a server configuration.
 * This contains the configuration name, and the state of the
 * configuration.
 */

public class ConfigObject {
    
  /** State is being edited */
  public static final String         EDIT = "Still being Edited";
  /** State is being inverted */
  public static final String         INVERT = "Indexing in Progress";
  /** State is completed */
  public static final String         COMPLETE = "Completed";
  /** State is available */
  public static final String         AVAILABLE = "Enabled";
  /** State is active */
  public static final String         ACTIVE = "Default Index";
  /** Unknown State */
  public static final String         UNKNOWN = null;
  private String         name;
  /**
   * state starts as null, which equals UNKNOWN.
   */
  private String         state;
  
  public ConfigObject (String _name) {
    name = _name;
  }
  
  public String getName() {
    return name;
  }
  
  public String getState() {
    return state;
  }
  
  public void setState (String str) {
    state = str;
  }
  
  public String toString() {
    String space = " ";
    // Names shorter than 20 characters are padded so state always starts at column 23. For
    // example, a 5-character name gets 16 spaces: 2 quotes + 5 + 16 = 23. Longer names get a
    // single space, and a null name throws.
    for (int i=name.length(); i<20; i++) { space = space + " "; }
    return ("\"" + name + "\"" + space + state);
  }
  
}
