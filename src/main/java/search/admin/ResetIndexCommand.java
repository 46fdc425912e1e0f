/*
 * Asks the index catalog to close its databases and replies "0 OK" in every case, since any
 * exception is swallowed.
 */
package search.admin;

import java.io.PrintStream;

/**
 * 	열린 색인 데이터베이스를 닫는다.
 */
class ResetIndexCommand extends IndexCommandTable implements CommandHandler
{

	public ResetIndexCommand(PrintStream output) {
		super(output, 0);
	}

	
	public void handle(NrcpRequest request)	{

		this.request = request;
		try {
			indexCatalog.closeDatabases();
		}
		catch (Exception e) {}
		printResult("0 OK");
	}
}
