/*
 * Collects statistics for keys grouped by their first character, and estimates from them the size
 * of a structure built over those keys. addEntry adds the key length, an occurrence count and the
 * encoded lengths of two indices to arrays indexed by that character; setMemoryUsed records a
 * measured size for the same slot. getTotalSize adds the largest value in each of three measures
 * to a root size based on how many characters are in use, and dumpStats logs every character in
 * use with its measured size as a percentage of its estimate. The constructor calls clearStats,
 * which zeroes all five arrays.
 */
package app.doc;

import search.util.CompressedInt;
import search.util.Log;

public class CompressionStats implements SearchSource
{

	private long frequency [] = new long [256];
	private long maxLength [] = new long [256];
	private long totalLength [] = new long [256];
	private long compressedSize [] = new long [256];
	private int memoryUsed [] = new int [256];

	public CompressionStats()
	{
		clearStats();
	}

	public void addEntry(String key, int index, int childindex)
	{
		// The key's first character picks the slot; an empty key throws
		// StringIndexOutOfBoundsException, and codes above 255 fall outside the arrays.
		short i = (short) key.charAt(0);
		frequency[i]++;
		totalLength[i] += key.length();
		if(key.length() > maxLength[i])
            maxLength[i] = key.length();

		// Adds the byte lengths that CompressedInt would use to encode each index.
		compressedSize[i] += CompressedInt.encodedLength(index);
		compressedSize[i] += CompressedInt.encodedLength(childindex);
	}

	public long getTotalSize()
	{
		// Each term is a maximum over all characters, not a sum, so only the largest group counts
		// in each measure.
		return maxTotalLength() + maxCompressedSize() + maxFrequency() + rootSize();
	}

	private long maxCompressedSize()
	{
		long m = 0;
		for(int i = 0; i < 256; i++)
		if(compressedSize[i] > m)
		m = compressedSize[i];
		return m;
	}

	public long maxMemoryUsed()
	{
		long m = 0;
		for(int i = 0; i < 256; i++)
		if(memoryUsed[i] > m)
		m = memoryUsed[i];
		return m;
	}

	private long maxFrequency()
	{
		long m = 0;
		for(int i = 0; i < 256; i++)
		if(frequency[i] > m)
		m = frequency[i];
		return m;
	}

	private long maxTotalLength()
	{
		long m = 0;
		for(int i = 0; i < 256; i++)
		if(totalLength[i] > m)
		m = totalLength[i];
		return m;
	}

	private long rootSize()
	{
		long l = 0;
		for(int i = 0; i < 256; i++)
		if(frequency[i] != 0)
		l++;

		// One slot per character in use, one more when more than 62 are in use, plus one: 3
		// characters give 4 and 63 give 65.
		if(l > 62)
		l++;
		return l + 1;
	}

	public void clearStats()
	{
		for(int i = 0; i < 256; i++)
		{
        	// number of entries with this key letter
    		frequency[i] = 0;

        	// maximum length of any key with this character
        	// as the first character
        	maxLength[i] = 0;

        	// total encoded size of the indices
        	compressedSize[i] = 0;

        	// total length of the keys
        	totalLength[i] = 0;

        	// memory used, as set by setMemoryUsed
        	memoryUsed[i] = 0;
		}
	}

	/**
	 * Overwrites the slot rather than adding to it, so the last call for a given first character
	 * wins.
	 */
	public void setMemoryUsed(String key, int length)
	{
		int i = (short) key.charAt(0);
		memoryUsed[i] = length;
	}

	public void dumpStats()
	{
		long  root = rootSize();
		int one = 1;
		for(int i = 0; i < 256; i++)
		{
        	if(frequency[i] != 0)
        	{
               // The root size is logged again for every character in use.
               Log.log(getClass().getName(), "\r\nroot Size = " + root + "\r\n", 2);
	           // Example: a total length of 40, compressed size 12, frequency 5 and root 4 give 1
	           // + 40 + 12 + 5 + 4 = 62.
	           long useSize = one + totalLength[i] + compressedSize[i] + frequency[i] + root;
	           // memoryUsed is 0 unless setMemoryUsed was called for this character, which gives
	           // 0%.
	           float percent = (float) (((float)memoryUsed[i]/(float)useSize) * 100.0);
	           Log.log(getClass().getName(), "\r\ntotal_lengths = " +  totalLength[i] + "; freq = " +
	                   frequency[i] + "; max len = " + maxLength[i] + "; compressed sizes = " +
	                   compressedSize[i] + "\r\n" + (char) i + "(" + i + ")" +
	                   "\tuse size = " + useSize + "; actual memory used = " +
	                   memoryUsed[i] + "; percent of use size = " + Float.toString(percent) +
	                   "%\r\n", 2);
			}
		}
	}

}
