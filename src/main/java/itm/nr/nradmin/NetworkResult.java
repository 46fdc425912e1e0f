package itm.nr.nradmin;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class does very little more than
 * abstract the idea of a response code, the reason phrase
 * and an optional result value.
 */
public class NetworkResult implements KNetwork {
    private int statusCode;

    protected String reason_;
    /**
     * The types are 100 String, 101 Integer, 102 Vector and 103 Boolean. Only the slot for the
     * last type set is returned.
     */
    private int resultType = STRING; // default is String

    private Boolean   boolResult;
    private String  stringResult;
    private Integer integerResult;
    private Vector   vectorResult;

/**
 * Constructor can be used when the return value from the proxy is of little
 * interest.
 */
public NetworkResult() {
  this(-1,"unknown");
}

/**
 * Constructor can be used when the return value from the proxy is of little
 * interest.
 *
 * @param status_code =s the numeric status code as an int
 * @param reason =s the reason for reply code
 */
public NetworkResult(int status_code, String reason) {
  statusCode = status_code;
  reason_ = reason;

  // A fresh result holds a String type with a null value.
  clearResult();
}

/**
 * Constructor can be used when the return value from the proxy is a parsable
 * string in the form of "NRCP/1.0 200 OK" or any other string.
 *
 * @param line = is the string result of a proxy interaction
 */
public NetworkResult(String line) {
  // Same format as the client's reply lines: "NRCP/1.0 0 OK" gives status 0 and reason "OK". A
  // wrong token or a negative or non-numeric code leaves 30001 with "Bad reply: " plus the line.
  StringTokenizer st = new StringTokenizer(line, " \t");
  int status = BAD_REPLY;
  String reason = "Bad reply: " + line;
  String first = st.hasMoreTokens() ? st.nextToken() : null;
  if (first != null && first.length() != 0) {
    if (first.equals("NRCP/1.0")) {
      String code = st.hasMoreTokens() ? st.nextToken() : null;
      if (code != null && code.length() != 0) {
	try {
	  int number = Integer.parseInt(code);
	  if (number >= 0 && st.hasMoreTokens()) {
	    String text = st.nextToken();
	    while (st.hasMoreTokens())
	      text = text + " " + st.nextToken();
	    status = number;
	    reason = text;
	  }
	}
	catch (NumberFormatException nfe) { ;}
	catch (ArrayIndexOutOfBoundsException aioobe) { ;}
      }
    }
  }

  statusCode = status;
  reason_ = reason;

  clearResult();

}

	public void      clearResult() {
		resultType = STRING;  // String
		stringResult = null;
		vectorResult = null;
		integerResult = null;
		boolResult = null;
	}
/**
 * This can be used when proxy call failed and make a new instance.
 * @return String of the reason for failure
 */
public String      getReason() {
  return reason_;
}
/**
 * Returns the result value of the type last set.
 * @return Object
 */
public Object      getResult() {
	Object answer = null;
  switch (resultType) {
  case STRING:
  	answer = stringResult; break;
  case INTEGER:
	  answer = integerResult; break;
  case VECTOR:
  	answer = vectorResult; break;
  case BOOLEAN:
  	answer = boolResult; break;
	}
  return answer;	
}
/**
 * This returns true if the status code indicates that proxy call was ok.
 */
public boolean   isOK() {
  // Only status 0 counts as success, so 30000 to 30002 are failures too.
  return statusCode == OK ? true : false;
}
/**
 * Sets a Boolean result.
 */
public void      setResult(Boolean value) {
	resultType = BOOLEAN;
  boolResult = value;
}
/**
 * Sets an Integer result.
 */
public void      setResult(Integer value) {
	resultType = INTEGER;
	integerResult = value;
}
/**
 * Sets a String result.
 */
public void      setResult(String value) {
	resultType = STRING;
	stringResult = value;
}
/**
 * Sets a Vector result.
 */
public void      setResult(Vector value) {
	 // Setting one type leaves the other slots as they were. getResult ignores them.
	 resultType = VECTOR;
	 vectorResult = value;
}

}
