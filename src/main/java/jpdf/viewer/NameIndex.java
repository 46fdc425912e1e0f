package jpdf.viewer;

import java.util.Hashtable;

/**
 * An object of class NameIndex represents a mapping from String to int.  
 * The strings can be used as the names of fonts, colors, etc, and the
 * integers can be encodings, index numbers, or whatever.  This class is 
 * "package private," that is, it is not public, and should only be used 
 * within this package.
 */
class NameIndex {
	private Hashtable table;

	/**
	 * Construct a NameIndex that initially contains no mappings.
	 */
	NameIndex() 
	{
		// The table starts with room for about 280 entries at load factor 0.7 before it rehashes.
		table = new Hashtable(280, (float)0.7);
	}


	/**
	 * Construct a NameIndex form a  String array and a value.  The mappings 
	 * are in order in the array.  The parameter value gives the value that 
	 * the first name in the array maps to;  values increase by 1 for each 
	 * successive entry in the array.  A null entry in the array is ignored.
	 */
	NameIndex(String[] names, int firstCode) 
	{
		this();
		for (int i=0; i < names.length; i++) {
			String name = names[i];
			if (name != null) {
				// Codes follow array position, so gaps stay. For example, {"a", null, "b"} with
				// firstCode 32 maps a to 32 and b to 34.
				addName(i+firstCode, name);
			}
		}
	}


	/**
	 * Add a mapping from name to code.
	 */
	void addName(int code, String name) 
	{
		// A name added twice keeps only the latest code.
		table.put(name.intern(), new Integer(code));
	}


	/**
	 * Look up a mapping.  Return the code for name, or -1 if name is not
	 * one of the mappings that have been added.
	 */
	int getCode(String name) 
	{
		Object code = table.get(name);
		return (code == null) ? -1 : ((Integer)code).intValue();
	}
	
}
