package app.search;

import search.util.FileUtil;

import java.util.Vector;

/**
 * All scanning methods share the static quotePositions. It must be set for the string being
 * scanned, via initQuotePositions or setQuotePositions, before they are called.
 */
public class QueryStringUtil
{
    static Vector quotePositions = null;

    /**
     * Trims only the space character, not tabs. "  a b  " gives "a b", and an all-space string
     * gives "".
     */
    public static String trimSpaces(String source)
    {       
        // scan for the first non-space
        int len = source.length();
        int first;
        for (first = 0; first < len; first++) {
            if (source.charAt(first) != ' ') {
                break;
            }
        }
        if (first == len)
            return ("");                        // all spaces, return empty string

        // At least one non-space. Scan from rear
        int last;
        for (last = len-1; last >= 0 ; last--) {
            if (source.charAt(last) != ' ') {
                break;
            }
        }
        return(source.substring(first, last+1));
    }

    /**
     * Tells if the parentheses of the query are balanced.
     */
    public static boolean isBalancedParens(String query)
    {
        String wrapped;
        int parenStart;

        // Wrap the query in parentheses; if balanced, the closing one
        // matches the opening one at index zero
        wrapped = "(" + query + ")";
        // Positions are taken from the wrapped string, because wrapping shifts every index by one.
        initQuotePositions(wrapped);
        // Example: "a)(b" wraps to "(a)(b)", whose last paren matches at 3, not 0, so the result
        // is false.
        parenStart = findOpenParen(wrapped, wrapped.length()-1);

        if (0 == parenStart)
            return(true);

        return(false);
    }

    /** For an index which is assumed to point to a close paren, find
     *  the matching left parentheses. If there is no match, returns -1.
     *
     */
    public static int findOpenParen(String sourceStr, int index)
    {
        int matchIndex;
    
        // Only the part left of index is searched. A ')' found there opens a nested pair that must
        // be skipped first.
        matchIndex = FileUtil.indexOfAnyBetween(sourceStr.substring(0, index)
                          , ")(", quotePositions);
    
        if (-1 == matchIndex)
                return(-1);
    
        // If we got a left paren, we are done
        if (sourceStr.charAt(matchIndex) ==  '(') {
            return(matchIndex);
        }
    
        // We got a right paren, recurse
        while (true)
        {
            // Finds the open paren of the nested pair, then keeps searching left of it. Returns -1
            // if any step runs out of text.
            int nextMatch = findOpenParen(sourceStr, matchIndex);
            
            if (-1 == nextMatch)
                    return(-1);
                
            matchIndex = FileUtil.indexOfAnyBetween(sourceStr.substring(0, nextMatch)
                                         , ")(", quotePositions);
                
            if (-1 == matchIndex)
                    return(-1);
                  
            // If we got a left paren, we are done
            if (sourceStr.charAt(matchIndex) ==  '(') {
                    break;
            }
        }
    
        // We have a match
        return(matchIndex);
    }

    public static Vector findQuotePositions(String query)
    {
        int parsePos = 0;
        Vector result = new Vector();

        while (true) {
            parsePos = query.indexOf('"', parsePos);
            if (parsePos < 0) {
                return(result);
            }            
            // Holds the index of every double quote, in ascending order.
            result.addElement(new Integer(parsePos));
            parsePos++;
        }    
    }

    /** For a string, searches for an instance of one of the characters
     *  from a string, starting at the right end, skipping characters
     *  which are inside parentheses
     */
    public static int indexOfOutsideParens(String field, String chars)
    {
        // Works from the right end and steps left until a match lies outside all parentheses.
        // Returns -1 if none does.
        int match = FileUtil.indexOfAnyBetween(field, chars, quotePositions);

        while (match != -1)
        {
            if (isOutsideParens(field, match))
                break;

            // We are inside parentheses here, skip to the next instance
            match = FileUtil.indexOfAnyBetween(field.substring(0, match), chars
                                , quotePositions);
        }
        return(match);
    }

    /** For a string which is assumed to have its parentheses properly
     *  balanced, tells if the position is outside all parentheses.
     */
    public static boolean isOutsideParens(String text, int testPos)
    {
        int match;

        // Scan left; an unmatched open paren means we are inside one,
        // a close paren is skipped together with its matching open paren
        match = FileUtil.indexOfAnyBetween(text.substring(0, testPos)
                                  , ")("
                                  , quotePositions);
        while (-1 != match) {
            if (text.charAt(match) == '(')
                return(false);
    
            // A close paren is skipped together with its matching open paren. With unbalanced
            // text, findOpenParen returns -1 and substring throws, hence the precondition.
            match = FileUtil.indexOfAnyBetween(text.substring(0, findOpenParen(text, match))
                                        , ")("
                                        , quotePositions);
        }
        return(true);
    }

    /** stripOuterParens()
     *
     * Strip enclosing parentheses, repeatedly, as long as the whole
     * text is wrapped in one matching pair
     *
     * @param <c>java.util.String</c> text
     * @return <c>java.util.String</c>
     */
    public static String stripOuterParens(String text)
    {
        int end = 0;

        if (null == text || 0 == text.length())
            return("");

        end = text.length();

        // last char is not a paren
        if (text.charAt(end-1) != ')')
            return(text);

        int matchIndex = findOpenParen(text, end-1);

        // Example: "(a)|(b)" is returned unchanged because its last paren matches at 4, while
        // "((a))" is reduced to "a". Inner text is trimmed before each further pass.
        if (matchIndex != 0)
            return(text);

        String inner = trimSpaces(text.substring(1, end-1));
        Vector savedPositions = quotePositions;
        initQuotePositions(inner);
        String result = QueryStringUtil.stripOuterParens(inner);
        quotePositions = savedPositions;
        return(result);

    }

    public static void initQuotePositions(String source) {
    	quotePositions = QueryStringUtil.findQuotePositions(source);
    }
    public static void setQuotePositions(Vector v) {
    	quotePositions = v;
    }
}
