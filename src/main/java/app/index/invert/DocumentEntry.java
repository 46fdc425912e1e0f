package app.index.invert;

import app.document.AdminListener;
import search.util.ItemNotFoundException;
import search.util.Settings;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * DocumentEntry.
 */
public class DocumentEntry implements Cloneable, AdminListener {
	private URL      url;
	private short	 documentType     = 0;
	private int	 recordDefinition = 1;

	/**
	 * recordDefinition is left unchanged.
	 */
	public void reset() {
		url = null;
		documentType = 0;        	
	}

	/**
	 * Returns a deep copy of this object.
	 *
	 * @return  a copy of this object
	 */
	public synchronized Object clone() {
		try {
	    		// The URL is copied by reparsing its string. Any failure yields null rather than
	    		// an exception.
	    		DocumentEntry entry = (DocumentEntry) super.clone();

	    		if (url != null)
				entry.url = new URL(url.toString());

			entry.documentType = documentType;
			entry.recordDefinition = recordDefinition;
			return entry;
		} catch (MalformedURLException muEx) {
			return null;
		} catch (CloneNotSupportedException cnsEx) {
			return null;
		}
	}

	/**
	 * Returns the type tag of a document as a short integer.
	 *
	 * @return  the document type tag
	 */        
	public short getDocumentType() {
		return documentType;
	}

	/**
	* Returns the record definition code
	*
    	* @return  the record definition
    	*/
   	public int getRecordDefinition() {
		return recordDefinition;
   	}

	/**
	 * Returns the URL of the document.
	 *
	 * @return  the URL of the document
         */        
	public URL getUrl() {
		return url;
	}

	/**
	 * Reads a document table entry from a CT, initializing
	 * the URL, document type and record definition.
	 * An exception is thrown unless the line holds
	 * exactly four fields.
	 *
         * @param inStream  the stream to read
	 */        
	public void readEntry(DataInputStream inStream)
	    throws IOException, ItemNotFoundException {
		String entry = inStream.readLine();
		if (entry == null) {
		    throw new EOFException();
		}

		StringTokenizer tokenizer = new StringTokenizer(entry);

		// The line must hold exactly four fields
		if (tokenizer.countTokens() != 4) {
		    throw new ItemNotFoundException(
			"Missing fields in document list file " + entry);
		}

		// Only the first three fields are used, and the fourth is ignored. A bad number or URL
		// throws.
		url = new URL(tokenizer.nextToken());
		documentType = (short)Integer.parseInt(tokenizer.nextToken());
		recordDefinition = Integer.parseInt(tokenizer.nextToken());
	}

	/**
	* Writes a document table entry to a list or file,
	* providing properly separated terms to a CT.
	*
	* @param outStream  the stream to write to
	*/        
	public void write(PrintStream outStream) throws IOException {
		outStream.print(url);
		outStream.print(" ");
		outStream.print(documentType);
		outStream.print(" ");
		outStream.println(recordDefinition);        	
   	}

	/**
	* Resolves and returns a default document type
	* for documents with an unspecified ("0") type tag
    	*
    	* @return  the resolved document type
    	*/
	public short resolveDocumentType() {
		// Resolution applies only to type 0, and then url must be non-null. The result is returned
		// but not stored in documentType.
		short dt = documentType;
	
		if (documentType == 0) {
		    // An http URL whose path is exactly "/" counts as HTML.
		    if (url.getProtocol().equalsIgnoreCase("http")
			&& url.getFile().equals("/")) {
		    	dt = 1; // HTML file
		    } else {
		    	// Suffixes are matched case-insensitively against the whole URL, so a trailing
		    	// query string leads to the default, 2.
		    	String urlString = url.toString().toLowerCase();

		    if (urlString.endsWith(".html") || 
			    urlString.endsWith(".htm") || 
			    urlString.endsWith(".shtml")) {
			dt = 1; // HTML file 
		   } else if (urlString.endsWith(".ps") || 
			    urlString.endsWith(".gs")) {
			dt = 3; // Postscript file
		   } else if (urlString.endsWith(".pdf")) {
			dt = 6; // PDF file 
		   } else if (urlString.endsWith(".doc")) {
			dt = 9; // DOC file 
		   } else if (urlString.endsWith(".xml")) {
			dt = 10; // XML file 
		   } else if (urlString.endsWith(".xls")) {
			dt = 11; // XLS file
		   } else if (urlString.endsWith(".xlw")) {
			dt = 12; // XLW file
		   } else if (urlString.endsWith(".ppt")) {
			dt = 13; // PPT file
		   } else {
		    	dt = 2;
		   }
	  }
	}

	// Set the recordDefinition based on type
	adjustRecordDefinition((int)dt);

	return dt;
    }

    public void dump(PrintStream out) {
		if (url != null)
	    		out.println("url_: " + url.toString());
		else
	    		out.println("url_: null");
    	out.println("documentType_: " + documentType);
		out.println("recordDefinition_: " + recordDefinition);
    }

	public void setDocumentType(short documentType) {
		this.documentType = documentType;
	}

	public void setUrl(URL url) {
		this.url = url;
	}
		
	/**
	 * Returns the URL, making sure "://" follows the protocol.
	 */
	public String toString() {
		if (url == null)
			return "null";
		String str = url.toString();
		String proto = url.getProtocol();

		if (str.startsWith(proto + "://"))
			return str;
		int begin = proto.length() + 1; // Advance past ':'
		int end = str.length();
		return proto + "://" + str.substring(begin, end);
	}

	/**
	 * recordDefinition can only be raised to 4 here. Once set to 4, later calls never lower it.
	 */
	private void adjustRecordDefinition(int t) {

		// Some document types switch to record definition 4.

		if (!Settings.getRecordMode().equals("None")
		&& t == 5)
			recordDefinition = 4;

		if (Settings.isPdfRecordMode() && t == 6)
			recordDefinition = 4;

		if (t == 7)
			recordDefinition = 4;
	}
}
