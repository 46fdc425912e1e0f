/*
 * Decides whether a trial period has run out from lines five and six of etc/Parameters.sk. Line
 * six decodes to a start date and line five decodes to a number of days. It returns true when the
 * file is missing, when reading or parsing fails, or when start plus duration lies before now.
 * Every one of those paths shows a "trial expired" dialog, except the missing-file path.
 */
package app.resource;

import search.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TrialTreeCheck {
	private static String tag() {
		return "ExpireTree";
	}

  public static boolean isExpired() {
    BufferedReader reader = null;
		String line = null;
    int lineCount = 0;
		Date endDate;
		String readLine5 = null;
		String readLine6 = null;
    File f = new File ("etc/Parameters.sk");
		
	  if (!f.exists()) {
			Log.log(tag(), "File does not exist", 1);
      return true;
    }
    try {
      reader = new BufferedReader(new FileReader(f));
      while ((line = reader.readLine()) != null) {
				lineCount++;
				if (lineCount == 5) {
					readLine5 = line;
				}
				if (lineCount == 6) {
			    readLine6 = line;
					// Stops after line six, so later lines are never read.
					break;
        }
      }
      reader.close();
			//readLine5 is the duration of date
			//readLine6 is the start date
			String startText = new String(PdfEof.decodeString(readLine6));
			// An unparseable date text throws IllegalArgumentException, which the handler below
			// catches.
			Date _date = new Date(startText);
			long _start = _date.getTime();
			long _duration = Long.parseLong(new String(PdfEof.decodeString(readLine5)));
			// Days become milliseconds in a long, for example 30 × 86400 × 1000 = 2,592,000,000
			// ms.
			long millis = _duration;
			millis *= 24 * 60 * 60;
			millis *= 1000;
			long _end = _start + millis;
			endDate = new Date(_end);
    }
    catch (IllegalArgumentException e){
    	Log.log(tag(), "IllegalArgumentException", 1);
			try {
        reader.close();
			}
			catch (IOException el){}
      JOptionPane.showMessageDialog(new JFrame("Message"), "Your trial period has expired.");
			return true;
    }
    catch (FileNotFoundException e) {
			Log.log(tag(), "FileNotFoundException", 1);
      try {
        // The FileReader constructor can throw before reader is assigned, which is why reader is
        // checked for null.
        if (reader != null) {
          reader.close();
        }
      }
      catch (IOException e2) {
      }
      JOptionPane.showMessageDialog(new JFrame("Message"), "Your trial period has expired.");
      return true;
    }
    catch (IOException e) {
			Log.log(tag(), "IOException", 1);
      try {
				reader.close();
      }
      catch (IOException el){
			}
      JOptionPane.showMessageDialog(new JFrame("Message"), "Your trial period has expired.");
      return true;
    }
    Date now = new Date();
    if (endDate.before(now)) {
      JOptionPane.showMessageDialog(new JFrame("Message"), "Your trial period has expired.");
		  return true;
    }

    return false;
  }
	/**
	 * debug
	 */
	public static void main(String[] args) {
		if (TrialTreeCheck.isExpired())
			System.out.println("Expired");
		else
			System.out.println("Still Valid");		
	}
}
