package app.index.invert;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.ConsoleProgress;
import search.util.PathNotFoundException;

import java.util.Date;

/**
* Main application for stand-alone indexing
*/
public class SAInverter
	extends JavaInverter{

	/**
	 * Builds the index and ends the program with the status of the build: loading the catalog
	 * starts the searcher pool of each searchable index, whose threads would keep it running.
	 */
	public static void main(String arg[])
	{
		int status = 1;
		try
		{
			status = build(arg);
		}
		catch (Throwable e)
		{
			System.out.println(e);
		}
		System.exit(status);
	}

	/**
	 * First argument "true" in any case turns on field indexing, anything else turns it off; the
	 * second is the database name. Missing arguments print a hint and give status 0; an unknown
	 * index or a failed build gives 1, a build done 0. As the admin build does, the date of the
	 * build is cleared at its start and set at its end, and the index records whether its words
	 * were indexed with their fields, which the searcher reads to look them up.
	 */
	public static int build(String arg[])
	{
		if (arg.length < 1)
		{
			System.out.println("True/False for fields plus the database path");
			return 0;
		}
		if(arg.length<2){
			System.out.println("Please specify the database name as well");
			return 0;
		} 
		try
		{
			Database database = NRIndexCatalog.getInstance().getIndex(arg[1]);
			ConsoleProgress progress = new ConsoleProgress();
			boolean indexFields = arg[0].equalsIgnoreCase("true");
			// The parsers read the user entries of the index that is in the inverting state.
			database.setInverting();
			database.setDate(null);
			new JavaInverter(indexFields, false).start(progress,database);
			database.setDate(new Date());
			database.setComplete();
			database.setFieldStatus(indexFields);
			return 0;
		}
		catch (PathNotFoundException e)
		{
			System.out.println("Couldn't find a database called "+arg[1]);
		}
		catch (Exception e)
		{
			
			System.out.println(e);			
		}
		return 1;
	}
}
