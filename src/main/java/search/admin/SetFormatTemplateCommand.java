/*
 * Stores template text for one output format of an index, taking the index name, the format and
 * the text as the first three arguments; fewer arguments reply 1.
 */
package search.admin;

import itm.nr.index3.IndexCatalog;
import search.util.ItemNotFoundException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * 	색인의 형식 템플릿을 설정한다.
 */
class SetFormatTemplateCommand extends ContentsWriter implements CommandHandler
{

	public SetFormatTemplateCommand(PrintStream output) {
		super(output, 0);
	}


	public void handle(NrcpRequest request)	{

		this.request = request;


		/* Get the arguments */
		Vector params = this.request.getArgs();
		String indexName = null;
		String outputFormat = null;
		String templateText = null;
		try {
			indexName = (String) params.elementAt(0);
			outputFormat = (String) params.elementAt(1);
			templateText = (String) params.elementAt(2);
			
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			printResult("1 Syntax Error");
			return;
		}

		/* Write the contents */
		try	{
			// The database's formatter stores the template; an IOException replies 21 and an
			// ItemNotFoundException replies 22.
			IndexCatalog.getInstance().getDatabase(indexName).getFormatter().setTemplate(outputFormat, templateText);
		}
		catch (IOException ie){
			printResult("21 Unable to set format template");
			return;
		}
		catch (ItemNotFoundException tnfe) {
			printResult("22 Format template does not exist");
			return;
		}
		printResult("0 OK");
	}
}
