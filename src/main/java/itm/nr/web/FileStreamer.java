package itm.nr.web;

import java.io.IOException;
import java.io.PrintStream;

public class FileStreamer {
	/**
	 * Output a file to the client
	 *
	 * @param fName
	 * @param to
	 * @throws IOException
	 */
	public static void writeFileTo(final String fName, final PrintStream to)
		throws IOException {
		try {
			String fLoc = fName.substring(8).replace('|', ':');
			System.out.println("TEMP " + fLoc);
			java.io.File f = new java.io.File(fLoc);
			// Set up File Input stream and data input stream
			java.io.FileInputStream is = new java.io.FileInputStream(f);
			java.io.DataInputStream dis = new java.io.DataInputStream(is);
			try {
				int c;
				// Read data in and write to client
				while ( (c = is.read()) > -1) {
					to.write(c);
				}
			}
			finally {
				// Finished, close streams
				is.close();
				dis.close();
				to.close();
			}
		}
		catch (IOException io) {
			io.printStackTrace();
			throw io;
		}
	}
}
