/*
 * Takes no arguments and saves the extension file through FileMapCommand.saveExtFile, replying 45
 * on an IOException and "0 OK" otherwise.
 */
package search.admin;

import java.io.IOException;
import java.io.PrintStream;

/**
 *	확장자 파일을 저장한다.
 */
class SaveExtensionCommand extends FileMapCommand implements CommandHandler {

	public SaveExtensionCommand(PrintStream output) {
		super(output, 0);
	}

	
	public void handle(NrcpRequest request)	{

		this.request = request;
		try	{
			FileMapCommand.saveExtFile();
		}
		catch (IOException ie)	{
			printResult("45 Unable to save extension");
			return;
		}
		printResult("0 OK");
	}
}
