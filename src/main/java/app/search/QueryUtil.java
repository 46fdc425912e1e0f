package app.search;

import java.util.Vector;
import search.util.FileUtil;

public class QueryUtil {

  /**
   * Quote positions for the string last passed to setQuotes, shared by all callers. Searches take
   * only prefixes (substring(0, n)), so the positions stay valid.
   */
  static Vector quoteOffsets=null;

  /**
   * Trims only ' ', not tabs or other whitespace; an all-space string gives "".
   */
  public static String trimSpaces(String s) {
    int n=s.length();
    int b=0;
    while ((b<n)&&(s.charAt(b)==' '))
      b++;
    if (b==n)
      return "";
    int e=n-1;
    while ((e>=0)&&(s.charAt(e)==' '))
      e--;
    s=s.substring(b,e+1);
    return s;
  }

  public static boolean isBalanced(String t) {
    // Wrapping makes the string balanced exactly when the added ')' matches the added '(' at 0.
    t='('+t+')'; // add outer parens
    setQuotes(t);
    if (matchingParen(t,t.length()-1)==0) {
        return true;
      } else {
      return false;
    }
  }

  public static int matchingParen(String t,int closeParen) {
    // Find open paren exactly outside this close paren and return it's position
    // Returns 0 <= n < closeParen if found, -1 if not found
    String tmp=t.substring(0,closeParen);
    int i=FileUtil.indexOfAnyBetween(tmp,")(",quoteOffsets);
    if (i==-1) { // unbalanced if cannot find another paren
      return -1;
    } else if (t.charAt(i)=='(') {
      return i;
    }
    // Try to locate open parens by checking left consecutive close parens
    while (true){
      int openParen=matchingParen(tmp,i); // find first open paren to left of i
      if (openParen==-1) { // main outer paren missing,
        return -1;
      }
      tmp=t.substring(0,openParen);
      i=FileUtil.indexOfAnyBetween(tmp,")(",quoteOffsets);
      if (i==-1) { // number of open and close parens not balanced
        return -1;
      }
      if (t.charAt(i)=='(') { // I got what I wanted
        return i;
      }
    }
  }

  public static Vector quoteIndices(String query) {
    Vector indices = new Vector();
    int p=0;
    while (true) {
        p=query.indexOf('"',p);
        if (p<0)
            break;
        indices.addElement(new Integer(p));
        p++;
    }
    return indices;
  }

  public static int indexOfOutsideParens(String t,String targets) {
    int i=FileUtil.indexOfAnyBetween(t,targets,quoteOffsets);
    while (i!=-1) {
      if (isOutsideParens(t,i))
        return i;
      else {
        t=t.substring(0,i);
        i=FileUtil.indexOfAnyBetween(t,targets,quoteOffsets);
      }
    }
    return i;
  }

  public static boolean isOutsideParens(String t,int i) {
    // return true if i target is outside parens
    for (int n=FileUtil.indexOfAnyBetween(t.substring(0,i),")(",quoteOffsets);
         n!=-1;
         n=FileUtil.indexOfAnyBetween(t.substring(0,matchingParen(t,n)),")(",quoteOffsets))
    {
      if (t.charAt(n)=='(') {
        return false;
      }
    }
    return true;

  }

  public static String stripOuterParens(String t) {
    if ((t==null)||(t.length()==0))
       return "";
     // string outer parens & spaces within and return
    int e=t.length();
    while (true) {
        // Strips only parens that wrap the whole string. In (a) & (b) the last ')' matches the '('
        // at 6, not 0, so nothing is removed.
        if ((e==0)||(t.charAt(e-1)!=')'))
          break;
        if (matchingParen(t,e-1)!=0)
          break;
        t=t.substring(1,e-1);
        t=trimSpaces(t);
        setQuotes(t);
        e=t.length();
    }
    return t;
  }

  public static void setQuotes(String t) {
      quoteOffsets=quoteIndices(t);
    }

  public static void setQuoteOffsets(Vector v) {
    quoteOffsets=v;
  }

}
