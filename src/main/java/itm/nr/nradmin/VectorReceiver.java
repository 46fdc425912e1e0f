package itm.nr.nradmin;

import java.util.Vector;

/**
  * <p>
  * VectorReceiver implements the NetworkReceiver interface and
  * collects the received lines in a Vector.
  *</p>
  */
  
 
public class VectorReceiver implements NetworkReceiver 
{
    /*holds lines */
    protected Vector lines = new Vector();
 /**
    * Adds given line to the lines Vector.
    *@param line Represents the line will be added.
    */
   
  public void notify(String line) 
  {
    lines.addElement(line);
  }
/**
    * returns the line in the given index
    *@param i Represents the index of the line returned.  
    *@return String Represents the line found in the given index.
    */
   
  public String getLineAt(int i) 
  {
    // A negative index makes elementAt throw ArrayIndexOutOfBoundsException, which is caught here.
    // An index past the end fails the size check. Both cases return null, so callers can read
    // until null.
    try 
    {
      if (i < lines.size())
        return (String) lines.elementAt(i);
    }
    catch(ArrayIndexOutOfBoundsException e) 
    {}
    return null;
  }
  /*removes all elements from the Vector. */
  public void clear() 
  {
    lines.removeAllElements();
  }

  /*calls clear method */    
  protected void finalize() 
  {
    clear();
  }
}
