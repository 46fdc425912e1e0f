/*
 * Looks up the nrindex named by the first argument in the catalog and sends each line of its
 * FileList.int file, prefixed with the request id, between an OK status and END. A missing
 * argument or an unknown index ends the reply early with that error code and END. A file that
 * cannot be opened still gets OK, followed directly by END.
 */
package itm.nr.command;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.PathNotFoundException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * sends the lines of the file list of a nrindex.
 */
class FileListHandler extends UrlFileCommand implements CommandHandler2 {

	public FileListHandler(PrintStream out) {
		super(out, 0);
	}

	public void handle(Request request) {
		this.request = request;

		String indexName = null;

		Vector arguments = this.request.getArguments();

		try {
			indexName = (String) arguments.elementAt(0);
		} catch (ArrayIndexOutOfBoundsException e) {
			printError(ErrorCodes.SYNTAX_ERROR);
			sendEnd();
			return;
		}

		Database idx = null;
		
		try {
			idx = NRIndexCatalog.getInstance().getIndex(indexName);
		} catch (PathNotFoundException e) {
			printError(ErrorCodes.NO_SUCH_INDEX);
			sendEnd();
			return;
		}

		String filePath = idx.getPath();

		printError(ErrorCodes.OK);

		FileInputStream fis = null;

		try {
			String fileListFileName = filePath + File.separator + "FileList.int";
			fis = new FileInputStream(fileListFileName);
		} catch (IOException e) {
			sendEnd();
			return;
		}

		DataInputStream in = new DataInputStream(fis);

		try {
			String nextLine = null;

			// The loop stops when readLine returns null at end of file. A read error also ends it
			// silently, and the reply still closes with END.
			while ((nextLine = in.readLine()) != null) {
				printWithRequestId(nextLine);
			}
		} catch (IOException e) {
		}

		sendEnd();

		try {
			fis.close();
		} catch (IOException e) {
		}
	}
}
