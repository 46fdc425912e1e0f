/*
 * Parses one protocol line into its parts. The tokens are the NRCP/1.0 tag, an optional SERVER
 * name port prefix, two leading tokens, then any remaining tokens as arguments. Parsing never
 * throws. Any mismatch or missing token clears valid, and fields not reached keep their defaults.
 * stripServerPrefix uses the parsed name and port to rebuild the line without the prefix.
 */
package itm.nr.command;

import java.util.Vector;

public class Request {
    public static final String PROTOCOL_NAME = "NRCP/1.0";
    private static final String SERVER_TAG = "SERVER";
    private String command;
    private String firstArg;
    private String secondArg;
    private Vector arguments;
    private String rawLine;
    private String serverName;
    private int serverPort;
    private boolean valid;

    /**
     * Example: "NRCP/1.0 SERVER h 80 A B x y" gives command NRCP/1.0, server h, port 80, first A,
     * second B and arguments [x, y].
     */
    public Request(String line) {
        this.arguments = new Vector();
        this.serverPort = 0;
        this.serverName = "";
        this.valid = true;
        this.rawLine = line;
        Vector fields = search.util.Tokenizer.tokenize(this.rawLine);
        int index = 0;

        try {
            this.command = (String)fields.elementAt(index++);
            // With any other tag, parsing stops; the two leading tokens stay null and the
            // arguments stay empty.
            if (!this.command.equals("NRCP/1.0")) {
                this.valid = false;
                return;
            }

            // Optional routing prefix: SERVER <name> <port>
            if (fields.elementAt(index).equals("SERVER")) {
                ++index;
                this.serverName = (String)fields.elementAt(index++);
                // A non-numeric port throws NumberFormatException, which the catch below turns
                // into an invalid request.
                this.serverPort = Integer.parseInt((String)fields.elementAt(index++));
            }

            this.firstArg = (String)fields.elementAt(index++);
            // Both leading tokens are required, but the argument list may be empty.
            this.secondArg = (String)fields.elementAt(index++);
            if (index < fields.size()) {
                for(int i = index; i < fields.size(); ++i) {
                    this.arguments.addElement(fields.elementAt(i));
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a missing token or a bad port, marks the request
            // invalid. Values already parsed are kept.
            this.valid = false;
        }

    }

    public String getFirstArg() {
        return this.firstArg;
    }

    public String getSecondArg() {
        return this.secondArg;
    }

    public Vector getArguments() {
        return this.arguments;
    }

    public int getServerPort() {
        return this.serverPort;
    }

    public static String getProtocolName() {
        return "NRCP/1.0";
    }

    public String getRawLine() {
        return this.rawLine;
    }

    // Returns the raw line with the SERVER name and port removed after the protocol tag
    public String stripServerPrefix() {
        // A line without the text SERVER anywhere is returned unchanged.
        if (this.rawLine.indexOf("SERVER") < 0) {
            return this.rawLine;
        } else {
            // Example: "NRCP/1.0 SERVER h 80 X Y" gives the first occurrence of h at 16, so end is
            // 17. The port is then found at 18 and end becomes 20, and the result is "NRCP/1.0"
            // plus " X Y".
            int end = this.rawLine.indexOf(this.serverName) + this.serverName.length();
            String portText = String.valueOf(this.serverPort);
            end = this.rawLine.indexOf(portText, end) + portText.length();
            return this.command + this.rawLine.substring(end);
        }
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getCommand() {
        return this.command;
    }

    public boolean isValid() {
        return this.valid;
    }
}
