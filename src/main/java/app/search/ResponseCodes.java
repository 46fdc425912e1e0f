package app.search;

/**
 * Class containing all the public String codes used in
 * the application server responses 
 * 
 */
public class ResponseCodes
{
   /** Response code "OK"
    */
   public static final String responseOk = "0 OK";

   /** ERR 01 = Error Record: syntax error 
    */
   public static final String responseSyntaxError = "1 Syntax Error";

   /** ERR 02 = Error Record: function not supported 
    */
   public static final String responseNotSupported = "2 Not supported";

   /** ERR 03 = Error Record: service unavailable 
    */
   public static final String responseUnavailable = "3 Service unavailable";

   /** Error Record: search error 
    */
   public static final String responseSearchError = "4 Search error";

   /** Error Record: result formatting error 
    */
   public static final String responseFormatError = 
   "5 Result formatting error; Server may be configured incorrectly";

}
