package itm.nr.index3;

import search.util.Tokenizer;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class FormatTemplateCatalog
implements DatabaseCatalog
{
private static final Tokenizer formatTemplates;


	static {
		// Built once when the class loads. This creates the HTML directory if it is absent and
		// maps each built-in format name to its file.
		formatTemplates = new Tokenizer();
	
		File f = new File(ContentFormats.HTML_DIR);
		if (!f.exists())
			f.mkdir();
	
		formatTemplates.put("SIMPLE", "simple.html");
		formatTemplates.put("EXPANDED", "expanded.html"); }



private static String getCatalogName()
{
	return "FormatTemplateCatalog"; }



public static void saveFormatList(String dir)
throws IOException
{
	formatTemplates.saveToFile(dir + File.separator + ContentFormats.FORMAT_LIST_FILE, ""); }



/** Returns a Vector containing the files in the HTML directory. */
public static Vector listTemplateFiles()
{
	Vector templates = new Vector();
	File f = new File(ContentFormats.HTML_DIR);
	String[] files = f.list();
	for (int n = 0; n < files.length; n++) {
		// Dot-files and subdirectories are left out.
		if (files[n].startsWith("."))
			continue;
		f = new File(ContentFormats.HTML_DIR, files[n]);
		if (!f.isDirectory())
			templates.addElement(files[n]); }

	return templates; }



/**
 * Returns the shared table itself, so changes made through it are written by later saveFormatList
 * calls.
 */
public static Tokenizer getTemplates()
{
	return formatTemplates; }



/** Returns true if and only if the specified file is in use by any of the
 *  indexes.
 */
public static boolean isTemplateInUse(String template)
{
	NRIndexCatalog catalog = NRIndexCatalog.getInstance();
	return catalog.hasMatchingIndex(template); }
}
