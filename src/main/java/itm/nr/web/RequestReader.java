package itm.nr.web;

import search.util.LineDataInput;

import java.io.IOException;

/**
 * Reads an HTTP request from the client.
 */
class RequestReader {
  /**
   * Reads the request line, skipping empty lines before it, and the header lines up to the empty
   * line. A request with a Content-Length (a POST form) also has its body read; it is returned on
   * the line after the request line.
   */
  static String readRequest(LineDataInput in) throws IOException {
    String request;
    do {
      request = in.readLine();
    } while (request != null && request.trim().length() == 0);
    if (request == null)
      return "";
    int length = 0;
    String header;
    while ((header = in.readLine()) != null && header.trim().length() > 0) {
      if (header.toLowerCase().startsWith("content-length:"))
        length = Integer.parseInt(header.substring(15).trim());
    }
    if (length == 0)
      return request;
    StringBuffer body = new StringBuffer();
    int c = in.read();
    // The LF of the CRLF that ended the headers is still unread.
    if (c == '\n')
      c = in.read();
    while (c != -1) {
      body.append((char) c);
      if (body.length() == length)
        break;
      c = in.read();
    }
    return request + "\n" + body;
  }
}
