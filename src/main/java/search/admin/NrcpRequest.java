package search.admin;

import java.util.Vector;

/* Parse a request line and provide access to its components.
** NB: apart from the protocol identifier, this object performs no
** validation on the request line.
*/
public class NrcpRequest {
   /* Protocol version identifier.  Clients must specify this
   ** protocol identifier when connecting to a server.
   */
   public static final String PROTOCOL_VERSION = "NRCP/1.0";

   ////////////////////////////////////////
   // Private constants
   ////////////////////////////////////////
   private static final String     SERVER_KEYWORD = "SERVER";

   ////////////////////////////////////////
   // Internal state
   ////////////////////////////////////////
   private              String     line;
   /**
    * These stay at their initial values when parsing stops early. requestId and clientId remain
    * null after a protocol mismatch.
    */
   private              String     protocol;
   private              String     serverName = "";
   private              int        serverPort = 0;
   private              String     requestId;
   private              String     clientId;
   private              Vector     args = new Vector();
   private              boolean    valid = true;


   /* Create a new request using the supplied protocol request line.
   */
   public NrcpRequest(String str) {
      // Initialize local data
      line = str;

      // Expected token order: protocol, optional "SERVER name port", requestId, clientId, then any
      // trailing args.
      Vector tokens = search.util.Tokenizer.tokenize(this.line);
      try {
         int token = 0;

         // Parse the command line
         protocol = (String)tokens.elementAt(token++);
         // An exact, case-sensitive match on PROTOCOL_VERSION is required; anything else marks the
         // request invalid.
         if (!protocol.equals(PROTOCOL_VERSION)) {
            valid = false;
            return;
         }
         Object obj = tokens.elementAt(token);
         if (obj.equals(SERVER_KEYWORD)) {
            token++;
            serverName = (String)tokens.elementAt(token++);
            serverPort = Integer.parseInt((String)tokens.elementAt(token++));
         }
         requestId = (String)tokens.elementAt(token++);
         clientId  = (String)tokens.elementAt(token++);
         if (token < tokens.size()) {
            // Catch trailing args
            for(int it=token; it<tokens.size(); it++) {
               args.addElement(tokens.elementAt(it));
            }
         }
      }
      catch (Exception e) {
         // Too few tokens (ArrayIndexOutOfBoundsException) or a non-numeric port
         // (NumberFormatException) both end up here and mark the request invalid.
         valid = false;
      }
   }

   public String getRequestId() {
      return requestId;
   }

   public String getClientId() {
      return clientId;
   }

   public Vector getArgs() {
      return args;
   }

   public int getServerPort() {
      return serverPort;
   }

   public static String getProtocolVersion() {
      return PROTOCOL_VERSION;
   }

   public String getLine() {
      return line;
   }

  public String getNormalizedLine()
  {
    // Any occurrence of SERVER anywhere in the line takes the stripping path.
    if (line.indexOf(SERVER_KEYWORD) < 0)
      return line;
    else {
      // Cuts out "SERVER name port". Example: "NRCP/1.0 SERVER host 80 r1 c1" gives "NRCP/1.0" + "
      // r1 c1".
      int p = line.indexOf(serverName) + serverName.length();
      String port_num = String.valueOf(serverPort);
      int p1 = line.indexOf(port_num, p) + port_num.length();
      return protocol + line.substring(p1);
    }
  }

   public String getServerName() {
      return serverName;
   }

   public String getProtocol() {
      return protocol;
   }

   public boolean isValid() {
      return valid;
   }
}
