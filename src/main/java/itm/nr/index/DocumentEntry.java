/*
 * Describes one document by URL, numeric document type and record definition, read from and
 * written to a line of a list file. When no type is stored, detectDocumentType derives one from
 * the URL, and for some types it sets recordDefinition to 4 depending on application settings.
 */
package itm.nr.index;

import app.doc.DocumentFormats;
import search.util.AppSettings;
import search.util.ItemNotFoundException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class DocumentEntry implements Cloneable, DocumentFormats
{
	private URL url;
	private short documentType = 0;
	/**
	 * Defaults to 1, and reset leaves it unchanged.
	 */
	private int recordDefinition = 1;
	
	public void reset() {
		url = null;
		documentType = 0;
	}

	/**
	 * The URL is rebuilt from its string, and the method returns null if parsing or cloning fails.
	 */
	public synchronized Object clone() {
		try {
			DocumentEntry copy = (DocumentEntry)super.clone();
			if (url != null) {
				copy.url = new URL (url.toString());
			} 
			copy.documentType = documentType;
			copy.recordDefinition = recordDefinition;
			return copy;
		} catch (MalformedURLException e) {
			return null;
		} catch (CloneNotSupportedException e) {
		   return null;
		}
	}
		
	public short getDocumentType() {
		return documentType;
	}
	public int getRecordDefinition(){
		return recordDefinition;
	}
	public URL getUrl() {
		return url;
	}

	public void read(DataInputStream input) throws IOException, ItemNotFoundException {
		String line = input.readLine();
		if (line == null) {
			// End of input is reported as EOFException.
			throw new EOFException();
		}
		StringTokenizer tokens = new StringTokenizer(line);
		// The line needs exactly four whitespace-separated tokens, and only the first three are
		// stored.
		if (tokens.countTokens() != 4) {
			throw new ItemNotFoundException("Missing fields in document list file " + line);
		}
		url = new URL (tokens.nextToken());
		documentType = (short)Integer.parseInt(tokens.nextToken());
		recordDefinition = Integer.parseInt(tokens.nextToken());
	}
 	
	public void write(PrintStream out) throws IOException {
		out.print(url);
		out.print(" ");
		out.print(documentType);
		out.print(" ");
		out.println(recordDefinition);
	}

	public short detectDocumentType() {
		short type = documentType;
		// A nonzero stored type is kept; url must be set when it is 0. The derived type is
		// returned but not stored.
		if (documentType == 0) {
			if (url.getProtocol().equalsIgnoreCase("http") && 
				url.getFile().equals("/")) {
				type = 1;
			} else {
				String fileName = url.toString().toLowerCase();
				if (fileName.endsWith(".html") ||
					fileName.endsWith(".htm")  ||
					fileName.endsWith(".shtml")) {
					type = 1;
				} else if (
						   fileName.endsWith(".ps") ||
						   fileName.endsWith(".gs")) {
						type = 3;
				} else if (fileName.endsWith(".pdf")) {
						type = 6;
				} else if (fileName.endsWith(".doc")) {
						type = 9;
				} else if (fileName.endsWith(".xml")) {
						type = 10;
				} else if (fileName.endsWith(".xls")) {
						type = 11;
				} else if (fileName.endsWith(".xlw")) {
						type = 12;
				} else if (fileName.endsWith(".ppt")) {
						type = 13;
				} else {
					type = 2;
				}
			}
		}
		// Runs for every result, including a kept stored type.
		updateRecordDefinition(type);
		return type;
	}

	public void dump(PrintStream out) {
		if (url != null) {
			out.println("url_: " + url.toString());
		} else {
			out.println("url_: null");
		}
		out.println("documentType_: " + documentType);
		out.println("recordDefinition_: " + recordDefinition);
	}

	public void setDocumentType(short type) {
		documentType = type;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String toString() {
		String urlStr=url.toString();
		String protocol = url.getProtocol();
		if(urlStr.startsWith(protocol+"://")){
		 return urlStr;
		} else{
		 int insertPos =  protocol.length()+1;
		 int endPos = urlStr.length();
		 return protocol+"://"+urlStr.substring(insertPos,endPos);
		}
	}

	/**
	 * Only types 5, 6 and 7 can change recordDefinition, each to 4; other types leave it as it is.
	 */
	private void updateRecordDefinition(int type){
		if(!AppSettings.getRecordMode().equals("None")&& type == 5)recordDefinition = 4;
		if(AppSettings.isPdfRecordMode()&& type == 6)recordDefinition = 4;
		if(type == 7)recordDefinition = 4;
	}
}
