/*
 * Holds a link's URI text, copied from a PdfString; any other object type makes the constructor
 * throw PdfException.
 */
package jpdf.viewer;

/** Contents of a URI action/link. */

class UriLinkAction extends Destination {
  
  String uri;
  
  UriLinkAction(Object uriObj)
    throws PdfException
  { if (uriObj instanceof PdfString) {
    	uri = ((PdfString)uriObj).getValue();
    }
  	else throw new PdfException("Illegal URI-type link");
  }
	
  String getUri() { return uri; }
      
}
