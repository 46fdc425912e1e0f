package app.search;

/**
 * The QueryNode class is used for keeping track of the query
 * in an 'expanded' vector form. Each of the vector elements,
 * called QueryNode, are used for keeping tracck of the Boolean 
 * symbols, brackets and the words in the query. One often needs to identify
 * a boolean term and with this data structure, one has easy access
 * to all the other terms.
 */

public class QueryNode implements QueryOperators
{
    //Object which can be any of the symbols (say, AND or & ; OR or |)
    public Object value;

    /*Pointer to the succeeding node in the doubly linked vector
      required for nested expressions, and some backward stepping*/ 
    public QueryNode next = null;

    //Pointer to the preceding node
    public QueryNode previous = null;

    //count of Boolean operator clauses 
    public int count = 0;

    /**
     * Return the count of Boolean operator clauses
     */
    public int getCount()
    {
	// The field is public, so callers may also read or change the count directly.
	return(count);
    }

}
