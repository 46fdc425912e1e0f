package itm.nr.index3;

import search.util.DirectoryNotFoundException;
import search.util.ItemNotFoundException;
import search.util.Tokenizer;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class AltServerCatalog
{
private static final String ALT_SERVER_FILE = "Alt.srv";
private static final String ALT_CATALOG_PATH = "etc" + File.separator + "Alt.cat";

/**
 * Single-entry cache holding the server list of the last site looked up, matched by object
 * identity. updateSiteEntry and saveEntry clear it, so the next lookup rereads both files.
 */
private static Database cachedSite = null;
private static Vector cachedServers;



/**
 * Returns copies of the catalog entries whose "host:port" key appears in the site's Alt.srv.
 * Repeated calls for the same site return the same Vector, so callers should not modify it.
 */
public static Vector getServersForSite(Database site) 
throws IOException, ItemNotFoundException
{
	// A different Database object for the same site still reloads from disk.
	if (cachedSite == site)
		return cachedServers;

	String dir = site.getDirectory();
	if (dir == null)
		throw new ItemNotFoundException();

	DirectoryNotFoundException servers = new DirectoryNotFoundException();
	servers.loadFile(dir + File.separator + ALT_SERVER_FILE);

	Vector allServers = loadCatalog();
	Vector results = new Vector();
	for (int n = 0; n < allServers.size(); n++) {
		NRIndexCatalog cat = (NRIndexCatalog)allServers.elementAt(n);
		// Must match the key format written by updateSiteEntry, e.g. host "srv" and port 8080 give
		// "srv:8080".
		String key = cat.host + ":" + cat.port;
		if (servers.containsKey(key))
			results.addElement(cat.clone()); } 

	cachedSite = site;
	cachedServers = results;
	return results; }



/* Reads the alternate server catalog, and returns a Vector containing the
 * servers listed.
 */
public static Vector loadCatalog()
throws IOException
{
	DirectoryNotFoundException cat = new DirectoryNotFoundException();
	cat.loadFile(ALT_CATALOG_PATH);

	Vector results = new Vector();
	Enumeration props = cat.propertyNames();
	while (props.hasMoreElements()) {
		String key = (String)props.nextElement();
		NRIndexCatalog server = new NRIndexCatalog();

		// Keys without a colon, or with a non-numeric port, are skipped.
		int index = key.indexOf(':');
		if (index < 0)
			continue;
		server.host = key.substring(0, index);
		try {
			server.port = Integer.parseInt(key.substring(index+1)); }
		catch (NumberFormatException ex) {
			continue; }

		// The value holds "weight priority timeout flag [comment]". A missing or non-numeric field
		// among the first four drops the entry, and only "T" enables it.
		Vector props2 = Tokenizer.tokenize(cat.getProperty(key));
		try {
			server.weight = Integer.parseInt((String)props2.elementAt(0));
			server.priority = Integer.parseInt((String)props2.elementAt(1));
			server.timeout = Integer.parseInt((String)props2.elementAt(2));
			String s = (String)props2.elementAt(3);
			if (s.equals("T"))
				server.enabled = true;
			else
				server.enabled = false;
			try {
				server.comment = (String)props2.elementAt(4); }
			catch (ArrayIndexOutOfBoundsException ex) {
				server.comment = null; } }
		catch (ArrayIndexOutOfBoundsException ex) { continue; }
		catch (NumberFormatException ex) { continue; }
		results.addElement(server); }

	return results; }



/* Returns true if and only if there is a record in the server catalog for the
 * specified server.
 */
public static boolean hasEntry(String host, int port)
{
	// A missing or unreadable catalog counts as having no entry.
	DirectoryNotFoundException cat = new DirectoryNotFoundException();
	try {
		cat.loadFile(ALT_CATALOG_PATH); }
	catch (IOException ex) { return false; }

	return cat.containsKey(host + ":" + port); }



/* Adds a record for the specified site that uses the specified server. If the
 * trailing argument is true, the specified server is deleted from the list of
 * alternate servers for the site.
 */
public static void updateSiteEntry(String site, String host, int port, boolean delete) 
throws IOException, ItemNotFoundException
{
	IndexCatalog catalog = IndexCatalog.getInstance();
	Database db = catalog.getDatabase(site);
	String dir = db.getDirectory();
	if (dir == null)
		throw new ItemNotFoundException();

	DirectoryNotFoundException servers = new DirectoryNotFoundException();
	// A missing Alt.srv starts as an empty list, so the first add creates the file.
	try {
		servers.loadFile(dir + File.separator + ALT_SERVER_FILE); }
	catch (IOException ex) { }

	String key = host + ":" + port;
	if (delete)
		servers.remove(key);
	else
		servers.put(key, "");
	servers.saveToFile2(dir + File.separator + ALT_SERVER_FILE, "");
	cachedSite = null;
	cachedServers = null; }



/* Saves the specified NRIndexCatalog to the server catalog. If the trailing
 * argument is true, the entry is removed from the catalog and from every
 * site's server list instead.
 */
public static void saveEntry(NRIndexCatalog server, boolean delete)
throws IOException
{
	DirectoryNotFoundException cat = new DirectoryNotFoundException();
	try {
		cat.loadFile(ALT_CATALOG_PATH); }
	catch (IOException ex) { }

	String key = server.host + ":" + server.port;
	// Deleting also removes the server from every site's list. Sites without a directory are
	// skipped.
	if (delete) {
		cat.remove(key);
		Vector sites = IndexCatalog.getInstance().getSiteNames();
		for (int n = 0; n < sites.size(); n++) {
			try {
				updateSiteEntry((String)sites.elementAt(n),
						 server.host, server.port,
						 true); }
			catch (ItemNotFoundException ex) { } } }
	else {
		String flag;
		if (server.enabled)
			flag = "T";
		else
			flag = "F";
		// No comment is written, so saving drops any comment that loadCatalog read. Weight 5,
		// priority 1, timeout 30 and enabled give "5 1 30 T".
		cat.put(key, server.weight + " " + server.priority + " " +
			 server.timeout + " " + flag); }
	cat.saveToFile2(ALT_CATALOG_PATH, "");
	cachedSite = null;
	cachedServers = null; }
}
