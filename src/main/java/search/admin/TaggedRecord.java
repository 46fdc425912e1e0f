package search.admin;

/** Provides record structure for site record. Includes methods to get and set information in a Site Record.
 *
 * <P> The record supports Key, Type, Group, Value, Extra_Field.
 * 
 */

public class TaggedRecord
{

  //---------------------------Data Structure for a Record---------------------------
  
  //values are accessible via a function; the following are not to be accessed from outside this class
  private String name, type, group, value, extra;


  /**
   * Default constructor. Sets all members to nulls
   */
  public TaggedRecord() {
    // A plain holder of five strings with no checks. Any field may be null, and the default
    // constructor leaves all five null.
    name = null;
    type = null;
    group = null;
    value = null;
    extra = null;  
  }

  /**
   * Constructor, creates a Site: where name is the key and other fields have as their information the remainder of the arguments
   */
  public TaggedRecord(String key, String t, String wgroup, String v, String xtra) {
    // Arguments map in order: key to name, t to type, wgroup to group, v to value, xtra to extra.
    name = key;
    type = t;
    group = wgroup;
    value = v;
    extra = xtra;    
  }


  /**
   * getter functions
   */

  /**
   * get name (hook)
  */
  public String getName() {
    return name;
  }
  
  /**
   * get the value
   */
  public String getValue() {
    return value;
  }

  /**
   * get the Type
   */
  public String getType() {
    return type;
  }

  /** 
   * get the Group
   */
  public String getGroup() {
    return group;
  }

  /** 
   * get the Extra field
   */
  public String getExtra() {
    return extra;
  }
  

  /**
   * setter functions
   */

  /** 
   * set the key
   */
  public void setName(String key) {
    name = key;
  }

  /**
   * set the value
   */
  public void setValue(String val) {
    value = val;
  }

  /**
   * set the Type
   */
  public void setType(String t) {
    type = t;
  }

  /**
   * set the group
   */
  public void setGroup(String wgroup) {
    group = wgroup;
  }

  /**
   * set the extra
   */
  public void setExtra(String xtra) {
    extra = xtra;
  }  

}
