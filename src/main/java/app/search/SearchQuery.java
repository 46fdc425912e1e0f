package app.search;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import search.util.AppSettings;
import search.util.DelayedCallbackException;
import search.util.FieldConstants;
import search.util.FileUtil;
import search.util.PathNotFoundException;
import search.util.PropertyFile;
import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;

/**
 * Parses an NRSP/1.0 request such as NRSP/1.0 FIND RAW LOCAL MAX=10 QUERY "cat", checks the query
 * grammar and builds the processed query with field numbers in place of field names.
 */
public class SearchQuery implements SearchCommands,FieldConstants {

  private static final String OPERATORS="&|!^";

  private String query;
  private boolean parsed;
  private boolean hasError;

  // NRSP/1.0
  private String protocol;
  // Command
  private String command;
  // RAW
  private String format;
  // Scope
  // LOCAL, CASCADE or CONVERTED_LOCAL
  private String scope;
  // Query
  private String queryText;
  // Processed query
  private String processedQuery;
  // USERFILELDS
  private boolean userFields;
  // MAX query
  private int maxResults;
  // First=
  private int firstResult;
  // No sort
  private boolean noSort;

  // field list
  private PropertyFile fieldList;
  // current database
  private Database server;
  // database portion of query
  private String database;
  /**
   * These four fields are static, so every SearchQuery shares one value; a later query or setter
   * overwrites what an earlier one reads.
   */
  private static boolean ranked;
  private static String phrase;
  private int termCount;
  // Session Tracking
  private static String sessionName;
  private static String userName;

  public SearchQuery(String query) {
    this.query = query;
    parsed=false;
    // Resets the shared ranked flag for all instances, not only this one.
    ranked=false;
  }

  // This is used to parse the header for a query header
  private boolean parseHeader() {
    StringTokenizer st = new StringTokenizer(query);
    boolean noSort=false;
    boolean list=false;
    boolean raw=false;

    try {
      // The query text is taken from just after the first "QUERY " in the raw string, whatever the
      // tokens before it hold.
      int queryStart = query.indexOf("QUERY ");
      if (queryStart < 0) {
        // not a query
        return false;
      }

      String token=st.nextToken();

      // check protocol, only NRSP/1.0 version is allowed
      if (!token.equals("NRSP/1.0")) {
        return false;
      }
      protocol=token;

      // check the command
      token=st.nextToken();
      if (!token.equals("FIND") &&
          !token.equals("FUZZY")&&
          !token.equals("COUNT")&&
          !token.equals("LIST")) {
            return false;
      }

      command=token;

      if (token.equals("LIST")) {
        list=true;
      }

      // check the format
      token=st.nextToken();
      format=token;
      if (token.equals("RAW")) {
        raw=true;
      }

      // LIST is accepted only with the RAW format.
      if (list&&!raw) {
        return false;
      }

      // check scope, must be LOCAL, CASCADE or CONVERTED_LOCAL
      token=st.nextToken();
      if (!token.equals("LOCAL")&&
                         !token.equals("CASCADE")&&
                         !token.equals("CONVERTED_LOCAL")) {
        return false;
      }

      scope=token;

      // check for optional user fields
      token=st.nextToken();
      if (token.equals("USERFIELDS")) {
        userFields=true;
      } else {
        userFields=false;
      }

      // Other settings are optional
      this.noSort=false;
      // Default max
      maxResults=0;
      // default is the first result
      firstResult=1;

      String lastToken;
      // Without USERFIELDS the token already read is the first option, so it is reused instead of
      // reading another.
      if (userFields) {
        lastToken=st.nextToken();
      } else {
        lastToken=token;
      }

      // Options may come in any order, and a repeated option overwrites the earlier one. Running
      // out of tokens before DATABASE= or QUERY throws NoSuchElementException, which ends as false
      // below.
      while ((!lastToken.startsWith("DATABASE="))&&
              (!lastToken.equals("QUERY"))) {
        if (lastToken.startsWith("MAX=")) {
          String maxValue=lastToken.substring(4);
          maxResults=Integer.parseInt(maxValue);
        } else if (lastToken.equals("NOSORT")) {
          noSort=true;
          this.noSort=noSort;
        } else if (lastToken.startsWith("FIRST=")) {
          String firstValue=lastToken.substring(6);
          firstResult=Integer.parseInt(firstValue);
        } else {
          return false;
        }
        lastToken=st.nextToken();
      }

      // A first result past 1 requires NOSORT
      if ((firstResult>1)&&(!noSort)) {
        return false;
      }

      // Check for database
      database=null;

      // parsed feild indicating database to search
      if (lastToken.startsWith("DATABASE=")) {
        database=lastToken.substring(9);
        lastToken=st.nextToken();
        // Check that it is in proper syntax after the database field
        if (!lastToken.equals("QUERY"))
          return false;
      }

      // the rest is the query text, validate it
      int queryLen="QUERY".length();
      // Skips "QUERY" and the single space after it; with "QUERY " at 30 the text starts at 36.
      // The text is lower-cased as the index builder (PathIndexer) does with the words it indexes.
      queryText=query.substring(queryStart+queryLen+1).trim().toLowerCase();
      return isValidQuery(queryText);

    }

    catch (NoSuchElementException ex) {
        return false;
    }

    catch (StringIndexOutOfBoundsException ex) {
      return false;
    }

    catch (NumberFormatException ex) {
      return false;
    }

  }

  // A simple function for checking if been handed a valid query
  public static boolean isValidQuery(String query) throws StringIndexOutOfBoundsException {
    // A '#' term sets the ranked flag, and it stays set for the rest of this check, so every later
    // phrase must then be a single quoted string too.
    ranked=false;
    if (FileUtil.indexOfAnyOfFirst(query,"()")==-1) {
      return checkTerm(query);
    } else if (QueryUtil.isBalanced(query)) {
      return checkTerm(query);
    }
    return false;
  }

  // This is the root function that checks queries
  // it handles parenthesis by removing them.
  private static boolean checkTerm(String t) throws StringIndexOutOfBoundsException {
    int n = t.length();
    // QueryUtil keeps quote offsets in a static field. They must match this exact string before
    // any paren or operator search, and they are refreshed after stripping because the positions
    // shift.
    QueryUtil.setQuotes(t);
    t=QueryUtil.stripOuterParens(t);
    if (t.length()==0)
      return false;
    if (n!=t.length())
      QueryUtil.setQuotes(t);
    // Find an operator outside parens or quotes that is surrounded by
    // white space, then check the terms left and right of that position
    int opIndex=QueryUtil.indexOfOutsideParens(t,OPERATORS);
    if (opIndex==-1) // no op's before a term the only thing else we need
      return checkPhrase(t);
    else if ((Character.isWhitespace(t.charAt(opIndex-1)))&&
             (Character.isWhitespace(t.charAt(opIndex+1)))) {
      // For "a" & "b" the operator is at 4, so the left term is substring(0,3) and the right one
      // starts at 6.
      String leftTerm=t.substring(0,opIndex-1).trim();
      if (!checkTerm(leftTerm))
        return false;
      // The right term resets the quote offsets itself, so offsets left by the left term's check
      // do no harm.
      String rightTerm=t.substring(opIndex+2).trim();
      return checkTerm(rightTerm);
    } else { // operator not surrounded by white space
      return false;
    }
  }

  // Checks for phrases and summative and proximity queries
  private static boolean checkPhrase(String t)
              throws StringIndexOutOfBoundsException, NoSuchElementException {
    // GRAMMAR //
    // <GRPHRASE>=PHRASE |~ PHRASE |# PHRASE |SUMMATIVE-LIST
    // <PHRASE>="TEXT"
    // <SUMMATIVE-LIST>="TERM-1" "TERM-2" "TERM-3"

    // allow whitespace before phrase inside parens
    t=t.trim();

    // process PROXIMITY token if exists
    if ((t.charAt(0)=='~')||(t.charAt(0)=='#')) {
      if (t.charAt(0)=='#')
        ranked=true;
      // A bare '~' or '#' leaves no second character and throws StringIndexOutOfBoundsException
      // instead of returning false.
      if (t.charAt(1)!=' ') // need space after ~
        return false;
      // strip away ~ and space after
      t=t.substring(2).trim();
    }

    // check phrase/summative query
    if ((t.charAt(0)=='"')&&(t.charAt(t.length()-1)=='"')) {
      Vector indices=new Vector();
      int p=0;
      while (true) {
        p=t.indexOf('"',p);
        if (p<0)
          break;
        indices.addElement(new Integer(p));
        p++;
      }

      // Quotes must come in pairs
      if (indices.size()==0)
        return false;
      if (indices.size()%2!=0)
        return false;

      if (ranked) {
        // A ranked phrase must be exactly one quoted string; its inner text is kept in the shared
        // phrase field.
        if (indices.size()!=2) {
          return false;
        }
        else {
          phrase=t.substring(1,t.length()-1);
          return true;
        }
      }

      // Only whitespace may lie between consecutive quoted parts
      for (int i=1;i<indices.size()-1;i+=2) {
        int partEnd=Integer.parseInt(indices.elementAt(i).toString());
        int nextStart=Integer.parseInt(indices.elementAt(i+1).toString());
        String between=t.substring(partEnd+1,nextStart).trim();
        if (between.length()!=0)
          return false;
      }
      return true;
     }

    return false;
  }

  private boolean parse() throws PathNotFoundException,DelayedCallbackException {

    if (!parseHeader()) {
      return false;
    }

    try {
      if (database!=null) {
        server=NRIndexCatalog.getInstance().getIndex(database);
      } else {
        server=NRIndexCatalog.getInstance().getDefaultIndex();
      }
    } catch(PathNotFoundException ex) {
      throw ex;
    }

    // Only a database indexed with fields supplies a fields file; one without, or an IOException,
    // leaves the query text unchanged.
    try {
      if (server.hasFieldStatus()) {
        fieldList=server.getFieldList();
      } else {
        fieldList=null;
      }
    } catch (IOException ex) {
      fieldList=null;
    }

    if ((fieldList==null)||(command.equals("FUZZY"))) {
      processedQuery=queryText;
      return true;
    }
    return substituteFields(queryText);
  }

  public String convertCascadeToLocal() {

    // Needs a parsed query: before parsing, scope is null and this throws NullPointerException.
    if (!getScope().equals("CASCADE"))
      return query;

    // Replaces only the first occurrence of CASCADE in the raw request.
    int cp=query.indexOf("CASCADE");
    String before=query.substring(0,cp);
    int afterCascade=cp+"CASCADE".length();
    String after=query.substring(afterCascade);

    String result=before+"CONVERTED_LOCAL"+after;

    return result;
  }

  // Expands a ranked phrase into a conjunction of adjacent term pairs
  private String expandTerms(String q) {
    String ret=null;
    boolean first=false;
    StringTokenizer st=new StringTokenizer(q," ");
    String word=st.nextToken();
    String previous;
    // fieldChar is the leading character of the first word. After substituteFields that is the
    // field-number character, so on a database with fields every later word gets the same field. For a b
    // c the result is "a!b" & "b!c" with termCount 3; a single word is returned unquoted.
    Character fieldChar=new Character(word.charAt(0));
    ret=word;
    termCount= 1;
    while (st.hasMoreTokens()) {
      previous=word;
      word=st.nextToken();
      termCount++;
      try {
        if (server.hasFieldStatus()) {
          word=new StringBuffer(fieldChar.toString()).append(word).toString();
        }
      } catch (IOException ex) {
      }
      if (!first) {
         ret="\""+previous+"!"+word+"\"";
         first=true;
      } else {
         ret=ret+" & \""+previous+"!"+word+"\"";
      }
    }
    return ret;
  }

  public boolean hasFieldStatus() throws IOException {
    return server.hasFieldStatus();
  }



  public boolean hasFieldList() {
    return (fieldList!=null);
  }

  public boolean isRaw() {
    return format.equals("RAW");
  }

  public String getQueryText() {
    return queryText;
  }

  public String getDatabase() {
    return database;
  }

  // The result pages' "search within results" form sends the query text as its terms, the
  // command as its method, and joins the new terms to the old ones with AND.
  public String getTerms() {
    return queryText;
  }

  public String getOptionalOperator() {
    return " & ";
  }

  public String getMethod() {
    return command;
  }

  public boolean getNoSort() {
    return noSort;
  }

  public String getPhrase() {
    return phrase;
  }

  public int getTermCount() {
    return termCount;
  }

  public int getFirstResult() {
    return firstResult;
  }

  public String getFormat() {
    return format;
  }

  public int getEffectiveMaxResults() {
    // A MAX outside 1 to the limit, including the default 0, falls back to the limit; NOSORT
    // queries use their own limit.
    if (noSort) {
      if (maxResults>=1&&maxResults<=AppSettings.getMaxNoSortResults()) {
        return maxResults;
      } else {
        return AppSettings.getMaxNoSortResults();
      }
    } else {
      if (maxResults>=1&&maxResults<=AppSettings.getDefaultMaxResults()) {
        return maxResults;
      } else {
        return AppSettings.getDefaultMaxResults();
      }
    }
  }

  public int getMaxResults() {
    return maxResults;
  }

  public String getCommand() {
    return command;
  }

  public String getUserName() {
    return userName;
  }

  public static String getProtocolVersion() {
    return "NRSP/1.0";
  }

  public String getProcessedQuery() {
    return processedQuery;
  }

  public String getQuery() {
    return query;
  }

  public String getScope() {
    return scope;
  }

  public Database getServer() {
    return server;
  }

  public String getProtocol() {
    return protocol;
  }

  public String getSessionName() {
    return sessionName;
  }

  public boolean isUserFields() {
    return userFields;
  }

  public boolean isRanked() {
    return ranked;
  }

  public boolean isNoSort() {
    return noSort;
  }

  public boolean process() throws PathNotFoundException,DelayedCallbackException {

    parsed=parse();
    getProcessedQuery();

    if (parsed) {
      if (ranked) {
        // The ranked phrase starts three characters after '#' (the '#', the space and the opening
        // quote) and runs to its closing quote; any text after that quote is kept; for # "a b"
        // the phrase is a b.
        int ap=processedQuery.indexOf('#');
        int aq=processedQuery.indexOf('"',ap+3);
        if (ap==0) {
          phrase=processedQuery.substring(3,aq);
          processedQuery=expandTerms(phrase)+processedQuery.substring(aq+1);
        }
        else {
          phrase=processedQuery.substring(ap+3,aq);
          processedQuery=processedQuery.substring(0,ap)+
                expandTerms(phrase)+processedQuery.substring(aq+1);
        }
        getProcessedQuery();
      }
      return true;
    } else {
      return false;
    }
  }

  // Replaces each quoted term's field name with its field number character
  private boolean substituteFields(String query) throws StringIndexOutOfBoundsException,
    NoSuchElementException, DelayedCallbackException {
    // hasError is set only when a field lookup throws DelayedCallbackException; a bad quote count returns
    // false with it clear.
    hasError=false;
    int i;
        Vector indices=new Vector();
        int p=0;
        while (true) {
            p=query.indexOf('"',p);
            if (p<0)
                break;
            indices.addElement(new Integer(p));
            p++;
      }

      // Quotes must come in pairs
      if (indices.size()==0)
        return false;
      if (indices.size()%2!=0)
        return false;

      // Initialize pointers and string buffer for new query
      int termStart,termEnd;
      StringBuffer sb=new StringBuffer();

      int pos=0;

      // before still holds the opening quote, and pos stops on the closing quote, so that quote is
      // copied with the next stretch.
      for (i=0;i<indices.size();i+=2) {
          // Get start of term quote
        termStart=Integer.parseInt(indices.elementAt(i).toString())+1;
        // Get end term quote
        termEnd=Integer.parseInt(indices.elementAt(i+1).toString());

        // Append stuff before this terms
        String before=query.substring(pos,termStart);
        // Get the term itself
        String term=query.substring(termStart,termEnd);

        // See if it has a field
        int fieldIndicator=term.indexOf('=');
        byte fieldNumber;
        String text;
        if (fieldIndicator!=-1) {
          String fieldName=term.substring(0,fieldIndicator).trim();
          text=term.substring(fieldIndicator+1,term.length()).trim();
          fieldNumber=fieldList.getFieldNumber(fieldName);
          // Unnamed terms get field number 1, so a named field resolving to 1 is reported through
          // DelayedCallbackException with the field name. If title is field 3, "title=cat" becomes the
          // character with code 3 followed by cat, still in quotes.
          if (fieldNumber==1) {
            hasError=true;
            throw new DelayedCallbackException(fieldName);
          }
        } else {
          fieldNumber=1;
          text=term.trim();
        }
        sb.append(before)
          .append((char)fieldNumber)
          .append(text);

        pos=termEnd;

      }

      // Append the end of the query
      sb.append(query.substring(pos));

      processedQuery=sb.toString();

      return true;

  }

  public void setProcessedQuery(String processedQuery) throws DelayedCallbackException {
    // With a fields file the new text goes through field substitution; if its quotes do not pair
    // up, processedQuery keeps its old value.
    if (fieldList!=null) {
      substituteFields(processedQuery);
    } else {
      this.processedQuery = processedQuery;
    }
  }

  public void setUserName(String userName) {
    // Static, so this sets the user name seen by every SearchQuery.
    SearchQuery.userName = userName;
  }

  public void setSessionName(String sessionName) {
    SearchQuery.sessionName = sessionName;
  }

  public boolean hasError() {
    return hasError;
  }
}
