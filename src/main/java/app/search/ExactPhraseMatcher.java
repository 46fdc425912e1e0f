package app.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handling of an "exact phrase" style string. Specifically, for a definition
 * of an exact phrase string 
 *		"this is a phrase"
 * this routine fetches term tokens, consisting of single word. The
 * input lines are:
 *
 *		"SERVER <servertype>
 *		 TERM <wordtoken>
 *		 END
 * <p>  An END record may or may not be included.
 *
 */  

public class ExactPhraseMatcher extends SearchBase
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
    public ExactPhraseMatcher(DataInput in)
        throws IOException
    {
        super(in);

        String line;

        // Read up to the first TERM or END line, picking up the SERVER line.
        line = "";
        // Lines before the first TERM or END are skipped except SERVER lines. If input ends before
        // either appears, the query has no terms.
        while (!line.startsWith("TERM") && !line.equals("END")) {
	    line = in.readLine();
            if (null == line)
		return;
	    if (line.startsWith("SERVER"))
                parseKind(line);
        }
        // Starts with the line that ended the first loop, so the first TERM is not lost. Other
        // lines are ignored until END or end of input.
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
    public ExactPhraseMatcher(String sortOption, String limit) {
    	super(sortOption, limit);
    }
    
    /** Parses a TERM line into a word and adds it.
     */
    private void parseTermLine(String s)
    {
        StringTokenizer st;

        // Skips the "TERM" keyword and keeps only the next token. A line holding only "TERM" makes
        // the second nextToken throw NoSuchElementException.
        st = new StringTokenizer(s);
        st.nextToken();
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
    protected void search(AbstractSearcher c, PartitionedSearcher result)
        throws IOException
    {
        setName(c.getQuery());
        result.searchSingle(c, this);
    }

    /** Index into the terms vector, through which
     *  our caller will iterate
     */
    public String nextTerm()
    {
        String answer;

        try
        {
            // Past the last term, elementAt throws ArrayIndexOutOfBoundsException, which is turned
            // into a null return.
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
    protected void prepare()
    {
        termIndex = 0;
    }        

    /* Dump object in semi-recoverable form.
     */
    public void dump(PrintStream out)
    {
        String word;

    	out.println("SERVER " + kind);
        // Rewinds first, so every term is printed. The cursor is left at the end, and other
        // callers must call prepare again.
        prepare();
        for (int i = 0; i < termCount(); i++) {
            word = nextTerm();
	    if (null == word) {
                break;
            }
            out.println("TERM " + word);
        }
    }
}
