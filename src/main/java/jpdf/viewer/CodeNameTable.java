package jpdf.viewer;

import java.util.Hashtable;

/**
 * A CodeNameTable maintains both a mapping from names to codes, and a
 * mapping from codes to names.  The codes can be character codes, or any 
 * small integers.  It is possible to use a code to look up a name or a
 * name to look up a code.
 */

class CodeNameTable {
	private String[] names;        // code -> name
	private Hashtable codes;     // name -> code


	/**
	 * Create an empty CodeNameTable that can contain names for codes 0
	 * through 255.
	 */
	CodeNameTable() 
	{
		names = new String[256];
		codes = new Hashtable(280,(float)0.7);
	}


	/**
	 * Create a CodeNameTable that lists code-name pairs corresponding
	 * to the codes in a given array.  The parameter names is an array in 
	 * which names[i] specifies the name for code i.  If names[i] is null, 
	 * then no name for that code is stored.  
	 */
	CodeNameTable(String[] names) 
	{
		// The array is used directly, not copied. Its entries are replaced in place by their
		// interned forms, so the caller's array changes.
		this.names = names;
		codes = new Hashtable(280,(float)0.7);
		for (int i=0; i < names.length; i++) {
			if (names[i] != null) {
				names[i] = names[i].intern();
				indexName(i, names[i]);
			}
		}
	}


   /**
    * Store a pair (index,name) in the table.  The value of index must be 
    * between 0 and the capacity of the table.  
    */
	void setName(int index, String name) 
	{
		// If the old name's reverse mapping points at this code, it is dropped and rebuilt from
		// any other codes that still hold that name before the new name is stored.
		if (names[index] != null) {
			String old = names[index];
			names[index] = null;
			if (getCode(old) == index) {
				codes.remove(old);
				for (int i=0; i < names.length; i++) {
					if (old.equals(names[i]))
						indexName(i, old);
				}
			}
		}
		names[index] = name;
		indexName(index, name);
	}


	private void indexName(int index, String name) 
	{
		Object known = codes.get(name);
		// When a name appears at several codes, the highest code wins. For example, a name at 65
		// and 97 gives getCode 97.
		if (known == null || ((Integer)known).intValue() < index) {
			codes.put(name, new Integer(index));
		}
	}


	/**
	 * Test whether a given name is stored in the table, and return the
	 * code associated with that name if it is stored.   If the name does 
	 * not occur in the table, then -1 is returned.
	 */
	int getCode(String name)
	{
		Object code = codes.get(name);
		return (code == null) ? -1 : ((Integer)code).intValue();
	}


	/**
	 * If a name is defined for the given index, then the name is 
	 * returned;  otherwise, null is returned.
	 */
	String getName(int index) 
	{
		// Out-of-range codes return null here, whereas setName indexes the array directly.
		return (index < 0 || index >= names.length) ? null : names[index];
	}


	/**
	 * Get the capacity of the table.
	 */
	int size() 
	{
		return names.length;
	}
	
}
