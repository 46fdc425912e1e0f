/*
 * Reads an index's stop-term list line by line and hands each line to tokenize. The index name and
 * the list name are the first two arguments, and saveToFile turns the list name into a file name
 * inside the index directory.
 */
package search.admin;

import itm.nr.index3.Database;
import itm.nr.index3.IndexCatalog;
import search.util.FileNotDirectoryDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 *	색인 디렉토리의 stopTerm 목록 파일을 읽어 한 줄씩 처리한다.
 */
class LoadStopTermsCommand extends StopTermAdminHandler implements CommandHandler {

	public LoadStopTermsCommand(PrintStream output) {
		super(output, 0);
	}

	public void handle(NrcpRequest request)	{

		String indexName = null;
		String origWlName = null;
		Database database;
		String indexDir;
		String filename;
		FileInputStream p = null;
		DataInputStream f = null;

		this.request = request;
		// The OK status is sent first, so every later failure is reported with printHandlerError
		// followed by printEnd.
		printResult("0 OK");

		/* check parameters */
		Vector params = this.request.getArgs();
		try {
			indexName = (String) params.elementAt(0);
			origWlName = (String) params.elementAt(1);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			printHandlerError("1 Syntax Error");
			printEnd();
			return;
		}

		// elementAt can return a null element, which is rejected in the same way as a missing
		// argument.
		if (indexName == null) {
			printHandlerError("1 Syntax Error");
			printEnd();
			return;
		}

		/* Get the directory that holds  the index's URLs */
		try {
			database = IndexCatalog.getInstance().getDatabase(indexName);
		} catch (FileNotDirectoryDialog tnfe) {
			printHandlerError("12 No such NRindex");
			printEnd();
			return;
		}
		indexDir = database.getDirectory();

		/* Open the stop term file for this index */
		filename = saveToFile(origWlName, "Crawler_Url_StopTerm_List");
		try {
			p = new FileInputStream(indexDir + File.separator + filename);
		} catch (FileNotFoundException fe) {
			printHandlerError("58 Empty File");
			printEnd();
			return;
		}


		f = new DataInputStream(p);
		String line = null;

		try {
			while (true) {
				try {
					// A read error is treated like end of file, so processing stops after the
					// lines already read, and printEnd is sent in both cases.
					line = f.readLine();
				} catch (IOException ie) {
					line = null;
				}
				if (line == null) {
					printEnd();
					break;
				}
				tokenize(line);
			}
		} finally {
			// Runs even if tokenize throws; closing p is enough because f only wraps it.
			try {
			p.close();
			} catch (IOException ie) {}
		}
	}
}
