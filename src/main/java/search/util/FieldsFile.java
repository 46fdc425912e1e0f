package search.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
	*	Encapsulates the fields file which contains field names
	*	and assigned numbers.
	*	<P>
	*	Field names that are added are converted to upper case to remove the 
	*	possibility of accidentally creating duplicate field names.
	*/

public class FieldsFile extends Properties
	{
		/**
		 * New fields are numbered from 39 upward, or from one past the highest number already in
		 * the file if that is larger.
		 */
		private int nextFieldNumber = 39;
		private String fileName;
		private boolean exclusive;
		/**
		 * The exclusive flag is stored as an ordinary property, "T" or "F", so it is saved in the
		 * same file as the fields.
		 */
		private static final String EXCLUSIVE_KEY = "exclusive";
		private static final String SEPARATOR_CHARS = "=: \t\n\r";

		public FieldsFile ()
			{
				// exclusive or not?
				setExclusive (false);
			}

		public FieldsFile (String aFileName)
			{
				// The name is kept even if loading fails, so writeFile can create the file later.
				fileName = aFileName;
				// read fields from file
				try
					{
						FileInputStream input = new FileInputStream (aFileName);
						load (input);
						input.close ();
						// exclusive or not?
						String exclusive = (String) get (EXCLUSIVE_KEY);
						if (exclusive == null)
							{
								setExclusive (false);
							}
						else
							{
								this.exclusive = exclusive.equals ("T");
							}
						// determine maximum field number
						Enumeration elements = elements ();
						int maximum = 1;
						int field = -1;
						while (elements.hasMoreElements ())
							{
								String value = (String) elements.nextElement ();
								// Skips the flag's value so it is not read as a field number.
								// Example: numbers up to 50 give a nextFieldNumber of 51, while
								// numbers up to 10 leave it at 39.
								if (!value.equals ("T") && !value.equals ("F"))
									{
										try
											{
												field = Integer.parseInt (value);
											}
										catch (NumberFormatException anException)
											{
												// invalid file record
												Log.log (getClass().getName(), "Unrecognizable field number in fields file " + aFileName + ": " + value, Log.ERROR);
												continue;
											}
										if (field > maximum)
											{
												maximum = field;
											}
									}
							}
						if (maximum >= nextFieldNumber)
							{
								nextFieldNumber = maximum + 1;
							}
					}
				catch (IOException anException)
					{
						// file does not exist or is unreadable: treat it as not exclusive
						setExclusive (false);
					}
			}

		public FieldsFile (String aFileName, boolean isExclusive)
			{
				this (aFileName);
				// Overrides whatever flag the file held.
				setExclusive (isExclusive);
			}

		/**
			*	Removes separator characters from the field names.  Where the stripped
			*	name already exists, a number is appended to make it unique.
			*/

		public void normalizeNames ()
			{
				// Remembers the next suffix to try for each stripped name, so repeated collisions
				// do not restart at 2.
				Hashtable nameMultiples = new Hashtable (nextFieldNumber);
				int multiple = 2;
				Object oldValue = null;
				Object oldValueCopy = null;
				Enumeration names = propertyNames ();
				while (names.hasMoreElements ())
					{
						String name = (String) names.nextElement ();
						String newName = stripSeparators (name);
						if (!newName.equals (name))
							{
								// Example: if "AB" is present, "A B" becomes "AB2" and a later
								// "A:B" becomes "AB3". Each field keeps its number.
								if (containsKey (newName))
									{
										String value = (String) get (name);
										remove (name);
										// assign new name with trailing digit such that the name does not already exist in the file
										if (!nameMultiples.containsKey (newName))
											{
												multiple = 2;
											}
										else
											{
												multiple = ((Integer) nameMultiples.get (newName)).intValue ();
												nameMultiples.remove (newName);
											}
										String appendedMultiple = Integer.toString (multiple);
										while (containsKey (newName + appendedMultiple))
											{
												++multiple;
												appendedMultiple = Integer.toString (multiple);
											}
										put (newName + appendedMultiple,value);
										Log.log (getClass().getName(), "The field name \"" + name + "\" has been changed to \"" + newName + appendedMultiple + "\"", Log.DEBUG);
										nameMultiples.put (newName, new Integer (multiple + 1));
									}
								else
									{
										String value = (String) get (name);
										remove (name);
										put (newName,value);
										Log.log (getClass().getName(), "The field name \"" + name + "\" has been changed to \"" + newName + "\"", Log.DEBUG);
									}
							}
						oldValue = null;
						oldValueCopy = null;
					}
			}

		/**
			*	If field name does not exist in file, add it as the next higher field number.
			*	Upper case all the characters to avoid accidental case incompatibilities.
			*/

		public byte getOrAddFieldNumber (String aFieldName)
			{
				String uppercaseFieldName = aFieldName.toUpperCase ();
				if (!containsKey (uppercaseFieldName))
					{
						// An exclusive file never grows, and every unknown name maps to field 1.
						if (exclusive)
							{
								// default field number for unknown fields
								return (1);
							}
						else
							{
								// Stored as a decimal string, the same form load produces.
								put (uppercaseFieldName, new Integer (nextFieldNumber).toString ());
								++nextFieldNumber;
							}
					}
				return ((byte) Integer.parseInt ((String) get (uppercaseFieldName)));
			}

		public boolean isExclusive ()
			{
				return (exclusive);
			}

		public void writeFile ()
			throws IOException
			{
				// With no file name, nothing is written and an IOException without a message is
				// thrown.
				if (fileName == null)
					{
						throw new IOException ();
					}
				// strip separator characters from the field names before saving
				normalizeNames ();
				// Names are normalized in memory before saving, so the object has changed even if
				// the write then fails.
				FileOutputStream output = new FileOutputStream (fileName);
				save (output,"");
				output.close ();
			}

		public void writeFileAs (String aFileName)
			throws IOException
			{
				// The new name replaces the old one for later writeFile calls.
				fileName = aFileName;
				writeFile ();
			}

		public void setExclusive (boolean isExclusive)
			{
				exclusive = isExclusive;
				remove (EXCLUSIVE_KEY);
				put (EXCLUSIVE_KEY, exclusive ? "T" : "F");
			}

		/**
			*	Returns an input string with the characters in SEPARATOR_CHARS removed.
			*/

		private String stripSeparators (String anInput)
			{
				// Removes '=', ':', space, tab, newline and carriage return, the characters that
				// end a key or a line in the properties format.
				int length = anInput.length();
				StringBuffer buffer = new StringBuffer (length + 1);
				char c;
				for (int i=0; i<length; i++)
					{
						c = anInput.charAt (i);
						if (SEPARATOR_CHARS.indexOf (c) == -1)
							{
								buffer.append (c);
							}
					}
				return (buffer.toString ());
			}
	}
