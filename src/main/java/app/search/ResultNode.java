package app.search;

/** Node holding a result object, linked to its neighbouring nodes.
 */
public class ResultNode implements QueryOperators {
  
  // The result doc object
  public Object payload;

  // Links to the neighbouring nodes and a counter.
  public ResultNode next = null;
  public ResultNode prev = null;
  public int        nodeType  = 0;
  
  
  public int getNodeType()
  {
    return nodeType;
  }

} // end class ResultNode
