package app.index.invert;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.ConsoleProgress;
import search.util.PathNotFoundException;

/**
* Main application for stand-alone indexing
*/
public class SAInverter
	extends JavaInverter{

	/**
	 * First argument "true" in any case turns on field indexing, anything else turns it off; the
	 * second is the database name. Missing arguments print a hint and exit with status 0.
	 */
	public static void main(String arg[])
	{
		if (arg.length < 1)
		{
			System.out.println("True/False for fields plus the database path");
			System.exit(0);
		}
		if(arg.length<2){
			System.out.println("Please specify the database name as well");
			System.exit(0);
		} 
		try
		{
			Database database = NRIndexCatalog.getInstance().getIndex(arg[1]);
			ConsoleProgress consoleprogress = new ConsoleProgress();
			boolean flag = arg[0].equalsIgnoreCase("true");
			// The parsers read the user entries of the index that is in the inverting state.
			database.setInverting();
			new JavaInverter(flag, false).start(consoleprogress,database);
			database.setComplete();
		}
		catch (PathNotFoundException dird)
		{
			System.out.println("Couldn't find a database called "+arg[1]);
		}
		catch (Exception e)
		{
			
			System.out.println(e);			
		}
	}
}
