/*
 * Decides whether a trial has expired from three numbers stored in test.dat in the working
 * directory. Three fixed-length fields, sized by the lengths of ExpiryBase's tagA, tagB and tagC,
 * are read in order. Each is decoded with PdfEof.decodeBytes and parsed as a long. A missing file,
 * a short read or an I/O error returns true.
 */
package app.resource;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class ExpiryTwo extends ExpiryBase {
  /**
   * The fields are static, so they keep the values from the last call.
   */
  static private  long firstValue = 0;
  static private  long secondValue = 0;
  static private  long checkValue = 0;

	static private String tag() {
		return "ExpireTwo";
	}
  
  public static boolean isExpiredTwo() {
    RandomAccessFile reader = null;
		String _string = null;						
		String _dString = null;						
			
		byte [] tmpa = null;
		byte [] tmpb = null;
		byte [] tmpc = null;

		byte [] dec = null;
		
    File f = new File ("test.dat");
    
	  if (!f.exists()){
      return true;
    }    
	  try {
	  	reader = new RandomAccessFile(f, "r");    	
	  	long lastpos = reader.getFilePointer();	    	
	  	reader.seek(lastpos);
			tmpa = new byte[ExpiryBase.tagA.length()];
			tmpb = new byte[ExpiryBase.tagB.length()];
			tmpc = new byte[ExpiryBase.tagC.length()];
			
    	reader.readFully(tmpa);
    	reader.readFully(tmpb);
    	reader.readFully(tmpc);
			//first value
			_string = new String(tmpa, 0);
			dec = new byte[_string.length()];
			_string.getBytes(0, _string.length(), dec, 0); 
			_dString = new String(PdfEof.decodeBytes(dec), 0);
			firstValue = Long.parseLong(_dString);			
			//second value
			_string = new String(tmpb, 0);
			dec = new byte[_string.length()];
			_string.getBytes(0, _string.length(), dec, 0);
			_dString = new String(PdfEof.decodeBytes(dec), 0);
			secondValue = Long.parseLong(_dString);
			//check value
			_string = new String(tmpc, 0);
			dec = new byte[_string.length()];
			_string.getBytes(0, _string.length(), dec, 0);
			_dString = new String(PdfEof.decodeBytes(dec), 0);
			checkValue = Long.parseLong(_dString);
			
    	reader.close();
	  }
    catch (EOFException e) {
      return true;
    }
    catch (IOException e) {
  		return true;
		}
	  // The third value must equal the sum of the first two, or the data counts as expired.
	  if ((firstValue + secondValue) != checkValue) {
  		return true;
    }
 	  Date now = new Date();
		// The expiry instant is the absolute difference in milliseconds since the epoch. For
		// example, 5000 and 2000 give 3000 ms after the epoch, which is long past.
		Date later = new Date(Math.abs(firstValue-secondValue));
	  if (later.before(now)) {      
  		return true;
	  }
		return false;
  }
}
