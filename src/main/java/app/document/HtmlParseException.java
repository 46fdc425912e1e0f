/*
 * Unchecked exception, usable only inside its package, carrying a message.
 */
package app.document;

class HtmlParseException
    extends RuntimeException {

  HtmlParseException (String what) {
    super (what);
  }
}
