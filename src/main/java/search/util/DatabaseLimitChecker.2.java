package search.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import itm.nr.index3.Database;

public class DatabaseLimitChecker {

	/*
	 * The owner whose index directory is checked. 
	 */
	private Database owner;

	public DatabaseLimitChecker(Database owner) {
		this.owner = owner;
	}

	private static String logTag() {
		return "DatabaseLimit";
	}

	/**
	 * Returns true on any failure: a missing parameter file, an unreadable or undecodable limit,
	 * or a missing catalog. Paths are relative to the working directory.
	 */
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
			// the limit is stored encoded on the fourth line
			while ((coded = reader.readLine()) != null) {
				if (++index == 4)
					break;
			}
			reader.close();
			// If the file has fewer than four lines, coded is null. NumberFormatException is an
			// IllegalArgumentException, so a non-numeric limit lands in the first catch.
			int maxLinks = Integer.parseInt(new String(itm.nr.expire.Decoder.decode(coded)));
			BufferedReader dbcat = new BufferedReader(new FileReader("database/db.cat"));
			int nbRecords = 0;
			String line = null;
			// Lines starting with '#' are not counted as records.
			while ((line = dbcat.readLine()) != null) {
				if (!line.startsWith("#")) {
					nbRecords++;
				}
			}
			dbcat.close();
			// Equal to the limit is allowed. Exceeding it deletes index.idx in the owner's index
			// directory.
			if (nbRecords > maxLinks) {
				File f = new File(owner.getIndexDirectory() + "/" + "index.idx");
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
