package itm.nr.index3;

import search.util.DirectoryNotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class CustomFormatTemplateCatalog
implements ContentFormats
{
private static final DirectoryNotFoundException templates;


	static {
		// Same setup as FormatTemplateCatalog, plus a CUSTOM entry, and it is saved with
		// saveToFile.
		templates = new DirectoryNotFoundException();
	
		File f = new File(HTML_DIR);
		if (!f.exists())
			f.mkdir();
	
		templates.put("SIMPLE", "simple.html");
		templates.put("EXPANDED", "expanded.html");
            templates.put("CUSTOM", "custom.html"); }



private static String getCatalogName()
{
	// Returns the same name as FormatTemplateCatalog.
	return "FormatTemplateCatalog"; }



public static void saveFormatList(String dir)
throws IOException
{
	templates.saveToFile(dir + File.separator + FORMAT_LIST_FILE, ""); }



/** Returns a Vector containing the files in the HTML directory. */
public static Vector listTemplateFiles()
{
	Vector files = new Vector();
	File f = new File(HTML_DIR);
	String[] htmlFiles = f.list();
	for (int n = 0; n < htmlFiles.length; n++) {
		// Dot-files and subdirectories are left out.
		if (htmlFiles[n].startsWith("."))
			continue;
		f = new File(HTML_DIR, htmlFiles[n]);
		if (!f.isDirectory())
			files.addElement(htmlFiles[n]); }

	return files; }



/**
 * Returns the shared table itself, so changes made through it reach later saveFormatList calls.
 */
public static DirectoryNotFoundException getTemplates()
{
	return templates; }



/** Returns true if and only if the specified file is in use by any of the
 *  indexes.
 */
public static boolean isTemplateInUse(String template)
{
	NRIndexCatalog catalog = NRIndexCatalog.getInstance();
	return catalog.hasMatchingIndex(template); }
}
