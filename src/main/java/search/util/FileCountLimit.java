/*
 * Compares the number of lines in the owner's index.fl with a limit that is read, encoded, from
 * the third line of etc/Parameters.sk and decoded by Decoder.decode. When the count is over the
 * limit, it deletes index.idx and returns true. A missing parameter file, or any I/O, parse or
 * argument error, is logged and also returns true, so false means the count was read and is within
 * the limit.
 */
package search.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import itm.nr.index3.Database;

public class FileCountLimit {

	/*
	 * The owner whose index directory is checked. 
	 */
	private Database owner;

	public FileCountLimit(Database owner) {
		this.owner = owner;
	}

	private static String logTag() {
		return "FilesLimit";
	}

	public boolean isOverLimit() {
		BufferedReader reader = null;
		File file = new File("etc/Parameters.sk");
		int index = 0;
		if (!file.exists()) {
			Log.log(logTag(), "File does not exist", 1);
			return true;
		}
		String coded = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			// the limit is stored encoded on the third line
			while ((coded = reader.readLine()) != null) {
				// The loop stops once the third line is read, so coded holds that line, or null if
				// the file has fewer than three lines.
				if (++index == 3)
					break;
			}
			reader.close();
			// A non-numeric result throws NumberFormatException, which the
			// IllegalArgumentException handler catches.
			int maxFiles = Integer.parseInt(new String(itm.nr.expire.Decoder.decode(coded)));
			BufferedReader dbf = new BufferedReader(new FileReader(owner.getPath() + "/" + "index.fl"));
			int nbFiles = 0;
			String line = null;
			while ((line = dbf.readLine()) != null) {
				++nbFiles;
			}
			dbf.close();
			// A count equal to the limit still passes: with a limit of 100, 100 lines give false
			// and 101 give true.
			if (nbFiles > maxFiles) {
				File f = new File(owner.getPath() + "/" + "index.idx");
				f.delete();
				return true;
			}
			return false;
		} catch (IllegalArgumentException iaE) {
			Log.log(logTag(), "IllegalArgumentException", 1);
			try {
				reader.close();
			}
			catch (IOException ioE) {}
			return true;
		}
		catch (FileNotFoundException ffE) {
			Log.log(logTag(), "FileNotFoundException", 1);
			try {
				reader.close();
			}
			catch (IOException ioE) {}
			return true;
		}
		catch (IOException ioE) {
			Log.log(logTag(), "IOException", 1);
			try {
				reader.close();
			}
			catch (IOException ioE2) {}
			return true;
		}
	}
}
