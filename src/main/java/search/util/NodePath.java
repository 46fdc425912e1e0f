package search.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

/**
 *	Class which represents the path for a Node on the file
 *	Upper bounds for length, component value, and level
 *	have been predetermined to simplify the class 
 *
 */

public class NodePath 
{ 
	/**
	 * Starts as an empty path. 0xFF as a byte is -1, the same value as NO_LEVEL.
	 */
	public NodePath () 
		{ 
			length = 0 ; 
			level = (byte) 0xFF; 
		}

	/**
	 * Copies only the first length components; the rest of the array stays zero.
	 */
	public NodePath (NodePath aNodePath)
	{
		// copy data from passed aNodePath
		length = aNodePath.length; 
		level = aNodePath.level;
		for ( int i = 0; i < aNodePath.length; i++)
			components[i] = aNodePath.components[i]; 
	}

	/**
		* Creates a NodePath holding the components of aNodePath from beginIndex
		* through endIndex
		*
		*  @param	aNodePath : NodePath object to extract from
		*  @param   beginIndex: beginning index, inclusive
		*  @param   endIndex: ending index, inclusive; if endIndex >= aNodePath.length,
		*		the new NodePath is empty; if negative, the last component index is used
		*
		*/
		public NodePath (NodePath aNodePath, int beginIndex, int endIndex) 		
		{ 
			length = 0; 
			level = (byte) 0xFF; 
			
			// Example: with length 5, beginIndex 1 and endIndex -1, the result holds components 1
			// to 4 and has length 4. The level is never copied, so it stays NO_LEVEL.
			if (endIndex >= aNodePath.length) return;
			// set endIndex to last component index, if negative
			if (endIndex < 0) endIndex = aNodePath.length - 1;
			if ((!(endIndex >= 0)) || (!(beginIndex >= 0)) || (!(beginIndex <= endIndex))) return;
			length = (byte) (endIndex - beginIndex + 1);
			for (int i = 0; i < length; i++) 
				components[i] = aNodePath.components[beginIndex + i]; 	
		}

  /**
   *  Appends the components of the given path if the result fits
   */
	public void append(NodePath aNodePathToAppend)
	{
		// A result longer than eight components leaves this path unchanged, with no error. The
		// level is never changed.
		if (length + aNodePathToAppend.length > MAX_LENGTH)
		{
			return;
		}
		else
		{
			for (int i = 0; i < aNodePathToAppend.length; i++)
			{
				components[length + i] = aNodePathToAppend.components[i];
			}
			length = (byte) (length + aNodePathToAppend.length);
			return;
		}
	}

	/**
	 *  How many bytes can this number fit into?
	 */
	public static byte bytesNeeded (int anInteger)
	{
		int integer = anInteger;
		byte count = 1;
		// Kept as a double so that 0x100 to the fourth power does not overflow an int. Example:
		// 255 needs 1 byte, 256 needs 2 and 65536 needs 3. Negative input gives 1.
		double first = 0x100;
		// evaluate number
		while (integer >= first)
		{
			count++;
			first *= 0x100;
		}
		return (count);
	}

    /**
     *  Do the two paths match?
     */
    public boolean matches(NodePath aPath) {
		// Compares components only; the levels may differ.
		if (length != aPath.length)
		{
			return (false);
		}
		else
		{
			for (int i = 0;i < length;i++)
			{
				if (components[i] != aPath.components[i])
					return (false);
			}
			return (true);
		}
	}
	/**
	 *  Reads the next path object from file, assumes file is already
	 *  at stream location of a node entry object
	 *
	 *	@param	aFile is reference to RandomAccessFile object to read from
	 */
	public void readFrom (RandomAccessFile aFile) throws ProcessingException, EOFException, IOException { 
		// Record layout, the same one writeTo uses: a length byte, a level byte, then length
		// component bytes.
		byte newlength; 
		newlength = aFile.readByte(); 
		// a negative length marks the end of the file
		if (newlength < 0) 
		{
			throw new EOFException("EOF at first byte of path");
		} 

		// read path length and catch invalid length exceptions
		if (newlength > MAX_LENGTH) 
		{
			throw new ProcessingException("Read out of range path");
		}
		else
		{
			length = newlength;
		}
		level = aFile.readByte();

		// read path components into NodePath components bytes array
		aFile.read(components, 0, length);
	}

	/**
	 * Determines if NodePath this is 'less than' NodePath aTargetPath.
	 * Compares for each component if 'this' component is less than Target
	 * component 
	 */
	public boolean isLessThan(NodePath aTargetPath)
	{
		// compare the components of the two paths

		int minimumlength = Math.min(length, aTargetPath.length);
		for (int i = 0; i < minimumlength; i++)
		{
			if ( components[i] != aTargetPath.components[i] )
			{
				// Components compare as unsigned bytes, so 0x80 sorts after 0x7F.
				return ( FileUtil.unsignedByte(components[i]) < FileUtil.unsignedByte(aTargetPath.components[i]) );
			}
		}
		// Equal paths are not less than each other, and neither are two paths where one is a
		// prefix of the other.
		return (false);
	}

	/**
	 *  Writes the path object at the current file position
	 */
	public void writeTo(RandomAccessFile aFile) throws IOException {
		// do not write non existent path
		if (length == 0) return;
		// An empty path writes no bytes, so every record written here has a length of at least 1.
		try
		{
			aFile.writeByte(length);
			aFile.writeByte(level);
      // write path components from NodePath components bytes array
			aFile.write(components, 0, length);
		}
		catch (IOException e)
		{
			// The original exception and its message are replaced by this one.
			throw new IOException("Write path error");
		}
	}

  /**
   *  Prints the path
   */
  public void print(PrintStream aPrintStream)
  {
    aPrintStream.print("path: ");
    for (int i = 0;i < length;i++)
    {
      // Example output: "path: 1.200.3".
      aPrintStream.print(FileUtil.unsignedByte(components[i]));
      if (i < length -1)
        aPrintStream.print(".");
    }
    aPrintStream.println();
    aPrintStream.println("documentLevel: " + level);
  }

  /**
   * Stores aNumber big-endian in the first aNumberOfBytes components. Example: 258 with 2 bytes
   * gives components 1 and 2. Zero gives all-zero bytes.
   */
  public void setFromInt(int aNumber, byte aNumberOfBytes) throws ProcessingException
  {
  	byte[] temparray = new byte[MAX_INT_LENGTH];
  	int tempnumber = aNumber;
  	// check that aNumber can be stored in the indicated number of
  	// bytes
  	if (aNumberOfBytes > MAX_INT_LENGTH) throw new ProcessingException();
  	// clear temparray
  	for (int i = 0; i < aNumberOfBytes; i++) temparray[i] = 0;
  	// store aNumber into temparray
  	int i = 0;
  	while (tempnumber > 0)
  	{
  	  temparray[aNumberOfBytes - 1 - i] = (byte) ((tempnumber) & 0xFF);
  	  i++;
  	  tempnumber = tempnumber >>> 8;
  	}
  	setBytes(temparray, aNumberOfBytes);
  }
  
	public void setBytes(byte[] aByteArray, byte aLength)
	{
    // Longer input is ignored, and the path keeps its old content.
    if (aLength > MAX_LENGTH) return;
		length = aLength;
	  for (int i = 0; i < length; i++)  components[i] = aByteArray[i];
	}
	
	/**
	 * Reads the components as an unsigned big-endian number, the reverse of setFromInt. Components
	 * 1, 2 give 258, and an empty path gives 0.
	 */
	public int toInt() throws ProcessingException
	{
	  int total = 0;
	  int shifttimes = 1;
	  if (length > MAX_INT_LENGTH) throw new ProcessingException();
	  for (int i = length - 1; i >= 0; i--)
	  {
      total += FileUtil.unsignedByte(components[i]) * shifttimes;  
      shifttimes = shifttimes  << 8;
	  }
	  return (total);
	}


	// variables
  // default maximum node path length
	private static final int MAX_LENGTH = 8;
	private static final int MAX_INT_LENGTH = 4;

	/**
	 * The same value the constructors store in level as 0xFF.
	 */
	public static final byte NO_LEVEL = -1;
	public byte length;
	public byte components[] = new byte[MAX_LENGTH];
	public byte level;

} // end of class
