package search.admin;

import search.util.Tokenizer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/*
 * A handler to deal with the stop term file requests.
 *
 * STOP_TERM:GET_DEFAULT
 * STOP_TERM:GET
 * STOP_TERM:NEW
 * STOP_TERM:SET
 * STOP_TERM:SAVE
 *
 */
public class StopTermHandler extends CrawlerHandler implements StopWordFiles {
	protected static FileOutputStream stopTermStream;
	protected static PrintStream stopTermWriter;
	private static int pendingTermCount;
	private static String stopTermDir;
	public StopTermHandler(PrintStream out) {
		super(out);
		
		handlers = new Hashtable();
		handlers.put("GET_DEFAULT", new StopWordListHandler(out));
		handlers.put("GET", new StopWordCommand(out));
		handlers.put("NEW", new StopTermCommand(out));
		handlers.put("SAVE", new SaveStopTermsCommand(out));
		handlers.put("SET", new SetStopTermsHandler(out));
	}

	public StopTermHandler(PrintStream out, int flag) {
		super(out);
	}

	protected static void commitStopTerms() throws IOException {
		if (stopTermWriter == null) {
			throw new IOException();
		}

		// Close files
		stopTermWriter.flush();
		stopTermWriter.close();
		try {
			stopTermStream.close();
		}
		catch (IOException e) {}
		stopTermWriter = null;
		stopTermStream = null;
		if (pendingTermCount == 0) {
			// No terms: remove the old file and the empty tmp file.
			File testFile = new File(new StringBuffer(String.valueOf(stopTermDir)).append(File.separator)
				.append("StopWord.lst").toString());
			if (!testFile.delete()) {
				(new File(new StringBuffer(String.valueOf(stopTermDir)).append(File.separator)
					.append("StopWord.tmp").toString())).delete();
				throw new IOException();
			}
			if (!(new File(new StringBuffer(String.valueOf(stopTermDir)).append(File.separator)
				.append("StopWord.tmp").toString())).delete()) {
				throw new IOException();
			}
		}
		else {
			pendingTermCount = 0;
			
			// Did a file exist?
			File lst = new File(new StringBuffer(String.valueOf(stopTermDir)).append(File.separator)
				.append("StopWord.lst").toString());
			if (lst.exists()) {
				// Drop old file
				if (!lst.delete()) {
					throw new IOException();
				}
			}
				
			// Rename.
			if (!(new File(new StringBuffer(String.valueOf(stopTermDir)).append(File.separator)
				.append("StopWord.tmp").toString()))
				.renameTo(lst)) {
				throw new IOException();
			}
		}
	}

	protected void loadStopTerms(String listFile) {
		// Send each stop term to the output.
		FileInputStream tstf;
		try {
			tstf = new FileInputStream(listFile);
		}
		catch (IOException e) {return;}

		DataInputStream textStream = new DataInputStream(tstf);

		String textLine;
		Vector fields;
		try {
			while ((textLine = textStream.readLine()) != null) {
				// Tokenise
				fields = Tokenizer.tokenize(textLine);
				if (fields.size() != 0) {
					StringBuffer sbuf = new StringBuffer();
					sbuf.append("\"").append(fields.elementAt(0)).
						append("\"");

					printCaseLine(sbuf.toString());
				}
			}
		}
		catch (IOException e) {}

		// clean up
		try {
			tstf.close();
		}
		catch (IOException e) {}
	}

	protected static void openStopTerms(String directory) throws IOException {
		// Discard any temp file that may be kicking around
		discardStopTerms();
			
		// Create the temp file stuff
		stopTermDir = directory;
		stopTermWriter = null;
		stopTermStream = null;
		pendingTermCount = 0;

		// First check that the current stop word file is writable so we can 
		// catch errors right away
		File lst = new File(new StringBuffer(String.valueOf(stopTermDir)).append(File.separator)
			.append("StopWord.lst").toString());
		if (lst.exists()) {
			// fail if not writable
			if (!lst.canWrite()) {
				throw new IOException();
			}
		}
			
		// create the temp file
		stopTermStream = new FileOutputStream(new StringBuffer(String.valueOf(stopTermDir)).append(
			File.separator).append("StopWord.tmp").toString());
		stopTermWriter = new PrintStream(stopTermStream);
	}

	public static void discardStopTerms() {
		if (stopTermWriter == null) {
			return;
		}
		(new File(new StringBuffer(String.valueOf(stopTermDir)).append(File.separator).append(
			"StopWord.tmp").toString())).delete();
	}

	protected static void writeStopTerm(String term) throws IOException {
		if (stopTermWriter == null) {
			throw new IOException();
		}
		stopTermWriter.println(new StringBuffer("\"").append(term).append("\" 1 1").toString());
		pendingTermCount++;
	}

}
