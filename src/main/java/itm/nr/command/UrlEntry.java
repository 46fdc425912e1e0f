package itm.nr.command;

/** Holds elements belonging to an url
* 
*/
public class UrlEntry
{
	// attributes
	// all fields are in absolute paths and URL formatted
	private String name  = null;  // file:IPaddress:/c:fname, file:IPaddress:/u:fname  http://server:port/fname
	private String path  = null;  // Path of files to be shown
	private String alias = null;  // replaces the path name in URL of the search engine
	private String url   = null;  // file or http for cached files,  only http for alias
	private String label = null;  // name of index the rule belongs to, only for exact rules
	
	// constructor
	public UrlEntry()
	{
	}
	
	/**
	 * Argument order is name, path, alias, url, label. Nothing is validated.
	 */
	public UrlEntry( String n, String p, String a, String u, String l )
	{
		name  = n;
		path  = p;
		alias = a;
		url   = u;
		label = l;
	}
	
	// public methods
	public String getName(){ return name; }
	/**
	 * Getters return null for any field that was never set, for example after the no-argument
	 * constructor.
	 */
	public String getUrl() { return url; }
	public String getPath(){ return path; }
	public String getAlias(){ return alias; }
	public String getLabel(){ return label; }
	
	public void setName( String n ){ name = n; }
	public void setUrl( String u ){ url = u; }
	public void setPath( String p ){ path = p; }
	public void setAlias( String a ){ alias = a; }
	public void setLabel( String l ){ label = l; }
	
}
