package app.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handling of an "CallSearch" style string. 
 * 
 */

public class CallSearchEntry extends SearchEntry
{
    /**
     * Vector of terms, each added by addTerm. A query
     * is of the form "SERVER <servertype name>/n
     *		  TERM <wordtoken>"\n, repeated
     */
    private Vector terms = new Vector();

    /** Index into the terms vector      
     */
    private int termIndex = 0;

    /**
     * Constructor for a new unintialized query (from
     * the user)
     */
    public CallSearchEntry(DataInput in)
        throws IOException
    {
        super(in);

        String line;

        // Read up to the first TERM or END line, picking up the SERVER line.
        line = "";
        // Lines before the first TERM or END are skipped except SERVER lines. If input ends first,
        // the entry has no terms.
        while (!line.startsWith("TERM") && !line.equals("END")) {
	    line = in.readLine();
            if (null == line)
		return;
	    if (line.startsWith("SERVER"))
                parseServer(line);
        }
        // Starts with the line that ended the first loop, so the first TERM is kept. Stops at END
        // or end of input.
        while (true) {
	    if (line.equals("END"))
		break;
	    if (line.startsWith("TERM")) {
		parseTermLine(line);
	    }
	    line = in.readLine();
            if (null == line)
		break;
        }
    }

    /** Construct without reading from an input.
     *
     */
    public CallSearchEntry(String sortOption, String limit) {
    	super(sortOption, limit);
    }
    
    /** Parses a TERM line into a word and adds it.
     */
    private void parseTermLine(String line)
    {
        StringTokenizer st;

        st = new StringTokenizer(line);
        st.nextToken();
        // Keeps only the token after "TERM". A bare "TERM" line makes nextToken throw
        // NoSuchElementException.
        addTerm(st.nextToken());
    }
   
    /** Add words to a phrase
     */
    public void addTerm(String word)
    {
        terms.addElement(word);
    }

    /** Execute searches for all players
     */
    protected void handleRequest(SearchQuery query, FormatThread2 thread)
        throws IOException
    {
		// The key is set before dispatch so that it applies to this request.
		setKey(query.getQuery());
        thread.dispatch(query, this);
    }

    /** Index into the terms vector, through which
     *  our caller will iterate
     */
    public String nextTerm()
    {
        String answer;

        try
        {
            // Past the last term, elementAt throws, which is turned into a null return.
            answer = (String)terms.elementAt(termIndex);
            termIndex++;
            return(answer);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            return(null);
        }
    }

    /** Return the number of terms that we got. This is needed by our
     *  caller.
     */
    public int termCount()
    {
        return(terms.size());
    }

    /** Prepare the term interator to be called again, that is, fetch
      * the first term.
      */
    protected void rewind()
    {
        termIndex = 0;
    }        

    /* Dump object in semi-recoverable form.
     */
    public void dump(PrintStream out)
    {
        String word;

    	out.println("SERVER " + host);
        // Rewinds so all terms are printed. Afterwards the cursor stays at the end.
        rewind();
        for (int i = 0; i < termCount(); i++) {
            word = nextTerm();
	    if (null == word) {
                break;
            }
            out.println("TERM " + word);
        }
    }
}
