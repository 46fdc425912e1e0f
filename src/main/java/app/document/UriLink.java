/*
 * Holds a link target taken from a TextToken; any other argument raises FormatException instead.
 */
package app.document;

class UriLink extends FileInput {

  String target;

  UriLink(Object target_) throws FormatException {
    if (target_ instanceof TextToken) {
      target = ((TextToken) target_).getText();
    }
    else throw new FormatException("Illegal URI-type link");
  }

  String getTarget() {
    return target;
  }
}
