/*
 * Builds a static 256-entry character map when the class loads, and tests whole words against a
 * node structure that starts in the inherited accelBuffer and continues in data, the part of the
 * file after its header. The static block reads an 8-byte header from standard.val whose bytes say
 * where runs of mappingTable entries are placed in charMap; if loading throws IOException, charMap
 * becomes a full copy of mappingTable instead. The constructor seeks treeFile past headerLength
 * and fills data, which matches reads once an address node sends it out of accelBuffer. matches
 * feeds the word one character at a time to matchNode, checks the top two bits of node bytes for
 * address, term and encoded-value markers, and stores any encoded value it passes in
 * lastEncodedValue.
 */
package app.doc;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import search.util.CompressedInt;

public class CharTable extends DocumentParser
{
  /**
   * Sized from the inherited fileLength; the constructor fills it only from headerLength onward,
   * so only the first dataLength bytes hold file content.
   */
  private byte[] data = new byte[(int)fileLength];
  /**
   * Bytes the constructor actually read; matches passes it to matchNode as the search bound inside
   * data.
   */
  private int dataLength;
  /**
   * Indexed by character code. The static block copies selected entries into charMap, or all 256
   * of them when loading fails.
   */
  private static byte[] mappingTable = {
    32,32,32,32,32,32,32,32,32,32,10,32,32,13,32,32,
    32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,
    32,32,32,32,32,32,38,39,32,32,32,32,44,45,46,32,
    48,49,50,51,52,53,54,55,56,57,58,32,32,32,32,32,
    32,97,98,99,100,101,102,103,104,105,106,107,108,109,110,111,
    112,113,114,115,116,117,118,119,120,121,122,32,32,32,32,95,
    32,97,98,99,100,101,102,103,104,105,106,107,108,109,110,111,
    112,113,114,115,116,117,118,119,120,121,122,32,32,32,32,32,
    32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,
    32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,
    32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,
    32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,32,
    97,97,97,97,97,97,97,99,101,101,101,101,108,108,108,108,
    101,110,111,111,111,111,111,32,111,117,117,117,117,121,116,115,
    97,97,97,97,97,97,97,99,101,101,101,101,108,108,108,108,
    101,110,111,111,111,111,111,32,111,117,117,117,117,121,116,121
  };
  private static byte[] header = null;
  /**
   * Looked up by mapChar. Every entry starts as a space and is then overwritten at the positions
   * the header names, or replaced entirely from mappingTable after a failure.
   */
  private static byte[] charMap = null;
  private static boolean loadFailed = false;
  private static FileInputStream inputFile = null;
  private static DataInputStream dataInput = null;
  static
  {
    header = new byte [8];
    charMap = new byte [256];
    loadFailed = false;
    try
    {
      // Opened relative to the working directory; a missing file throws FileNotFoundException, an
      // IOException, which leads to the fallback below.
      inputFile = new FileInputStream("standard.val");
      dataInput = new DataInputStream(inputFile);
      for ( int i=0; i < 256; i++ )
      {
        charMap[i] = (byte)' ';
      }

      // The first three header bytes are start positions for the runs below, and the next five are
      // single target positions.
      dataInput.read(header,0, 8);

      byte pos = (byte)0;
      byte tpos = (byte)97;
      // Each run copies consecutive mappingTable entries starting at tpos into charMap starting at
      // the header byte: a header byte of 10 with tpos 97 copies mappingTable[97..122] into
      // charMap[10..35].
      int lp = header[pos++];

      for ( int i=0; i<26; i++ )
      {
        charMap[lp] = mappingTable[tpos];
        lp += 1;
        tpos += 1;
      }

      // The second run copies the same 26 mappingTable entries again, to the second start position
      // in the header.
      tpos = (byte)97;
      lp = header[pos++];
      for ( int i=0; i<26; i++ )
      {
        charMap[lp] = mappingTable[tpos];
        lp += 1;
        tpos += 1;
      }

      // Ten entries starting at mappingTable[48] go to the third header position.
      tpos = (byte)48;
      lp = header[pos++];
      for ( int i=0; i<10; i++ )
      {
        charMap[lp] = mappingTable[tpos];
        lp += 1;
        tpos += 1;
      }

      // Each of the last five header bytes places one fixed mappingTable entry.
      byte hp;
      hp = header[pos++];
      charMap[hp] = mappingTable[38];
      hp = header[pos++];
      charMap[hp] = mappingTable[39];
      hp = header[pos++];
      charMap[hp] = mappingTable[45];
      hp = header[pos++];
      charMap[hp] = mappingTable[46];
      // pos is 7 here, so this reads the last of the 8 header bytes.
      hp = header[pos];
      charMap[hp] = mappingTable[95];
    }
    catch (IOException e)
    {
      loadFailed = true;
    }
    finally
    {
      // Errors while closing are swallowed, so they cannot set loadFailed after a good load.
      if ( inputFile != null )
      {
        try
        {
          inputFile.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    // The whole map is replaced, so entries written before the exception do not survive.
    if ( loadFailed )
    {
      for ( int i=0; i<256; i++ )
      {
        charMap[i] = mappingTable[i];
      }
    }
  }



  /**
   * Reads the remaining fileLength - headerLength bytes after the header into data, and records in
   * dataLength how many arrived.
   */
  public CharTable(String aname) throws IOException
  {
    super( aname );
    treeFile.seek( headerLength );
    dataLength = treeFile.read(data,0,(int)(fileLength-(headerLength)));
  }

  /**
   * Matching starts in accelBuffer. At a node whose top two bits are 10, the following big-endian
   * address switches matching into data. An empty string returns false.
   */
  public boolean matches(String word) throws IOException
  {
   // Bound passed to matchNode after matching has moved into data.
   int cMax = dataLength;
   int pos = 0;
   // Bytes of the current node label still to be compared with the following characters of word;
   // matchNode sets it, and -1 from matchNode means no match.
   int bytesToRead = 0;
   boolean ret = true;
   short k = 0;
   // True once an address node has moved matching from accelBuffer into data; from then on pos is
   // an offset into data.
   boolean niftyDnofHack = false;
   // Set when a byte with top bits 10 is found in data; termCount then holds its low six bits.
   boolean termFound = false;
   matchFlag = false;
   char ch;
   short termCount = 0;
   int wordLength = word.length();
   // Decremented on every pass, so after reading k characters it equals wordLength - k. For "ab"
   // it is 1, then 0, then -1 on the terminator pass.
   int totalTermCount = word.length();

   do // unrolled
   {
     // Past the end of word, ch is 0 and acts as the terminator, so a NUL character inside word ends
     // matching early too.
     ch = (wordLength > k) ? word.charAt(k++) : (char)0;
     totalTermCount--;

    // Fails only at pos 0 while still in accelBuffer; later terminators fall through so that term
    // nodes can still be checked.
    if ( ch == (char)0 )
    {
        if( !niftyDnofHack && pos == 0 )
        {
            return false;
        }
    }
    else
    {
        // Cleared for each real character, so the terminator check in data sees only what the last
        // matchNode call left.
        matchFlag = false;
    }

    // While label bytes remain, the character is compared directly with the next byte of whichever
    // buffer is current, and the pass ends with continue without calling matchNode.
    if (bytesToRead != 0)
    {
    	if( ((!niftyDnofHack && ch == ((accelBuffer[pos++] & (short)0x00FF)))) || (niftyDnofHack && ch == ((data[pos++] & (short)0x00FF))) )
    	{
    	    if (--bytesToRead > -1)
    	      continue;
    	}
    	else
    	{
    	     return false;
        }
    }

    if (!niftyDnofHack)
    {
      // holder carries pos into matchNode and back out, moved past the node that matched.
      holder.value = pos;
      bytesToRead = matchNode( ch, accelBuffer, accelBytesRead, holder, addressSize, false, 0 );
      if( bytesToRead == -1 ) return false;
      pos = holder.getValue();
      if( bytesToRead == 0 &&  (((accelBuffer[pos] & (int) 0x00FF) >> 6) == (int) 0x02 ) )
      {
          // big-endian address of the node in the data block
          int address = 0;
          // Shifts in one byte per step, so the bytes 0x01 and 0x2C give 1*256 + 44 = 300.
          for (int i = 0; i < addressSize; i++)
              address = (address << 8) + (accelBuffer[pos + 1 + i] & (int)0x00FF);
          // data starts at file offset headerLength, so an address of 300 with headerLength 16
          // becomes pos 284.
          pos = address - headerLength;
          niftyDnofHack = true;
          short tgfmt = (short)((data[pos] & (short)0x00FF) >> 6);
          // Top bits 11 mean an encoded value follows, which goes into lastEncodedValue. The byte after
          // it is then checked again.
          if(tgfmt == 3)
          {
              pos++;
              holder.value = pos;
              readCompressedIntFrom(smallBuffer, data, holder);
              pos = holder.getValue();
              lastEncodedValue = CompressedInt.decodeEncodedInt(smallBuffer);
              tgfmt = (short)((data[pos] & (short)0x00FF) >> 6);
          }
          // The word is used up and the target node is itself a term node, so it matches.
          if(ch == (char)0 && tgfmt == (int)0x02)
          {
              pos++;
              return ret;
          }
          else if(tgfmt == (int)0x02)
          {
              // Low six bits of the term byte. A zero count means the byte holds nothing else, so
              // pos steps past it.
              termCount = (short)((short)(data[pos] & (short)0x00FF) & 63);
              termFound = true;
              if( (data[pos] & 63) == (byte)0 )
                  pos++;
          }
      }
    }
    else
    {
      if( bytesToRead != 0 )
      {
           if( ch == (char)((data[pos++] & (short)0x00FF)))
           {
               if(--bytesToRead > -1)
                   continue;
            }
            else
            {
               return false;
            }
        }
        if( ch == (char)0 && termFound )
        {
            if(termCount != 0 && matchFlag) ret = false;
            return ret;
        }
        holder.value = pos;
        // Inside data, matchNode gets the dataLength bound and an address size of 0, unlike the
        // accelBuffer call above.
        bytesToRead = matchNode( ch, data, cMax, holder, 0, false, 1 );
        pos = holder.getValue();
        if( bytesToRead == -1 ) return false;
        if( bytesToRead == 0 )
        {
            short tgfmt = (short) (((short)(data[pos] & (short)0x00FF)) >> 6);
            // An encoded value is read only before any term node has been seen; after that, the
            // byte is left for the termFound check.
            if(!termFound && tgfmt == (int)0x03)
            {
                pos++;
                holder.value = pos;
                readCompressedIntFrom(smallBuffer, data, holder);
                pos = holder.getValue();
                lastEncodedValue = CompressedInt.decodeEncodedInt(smallBuffer);
                tgfmt = (short)((data[pos] & (short)0x00FF) >> 6);
            }
            if( termFound )
            {
                // A second full match after a term node fails if characters of word remain.
                if( totalTermCount > 0) ret = false;
                return ret;
            }
            if( tgfmt == (int)0x02 )
            {
                termCount = (short)((short)(data[pos] & (short)0x00FF) & (int)0x3F);
                termFound = true;
                if( (data[pos] & (int)0x3F) == 0 )
                pos++;
                // A zero count reached on the terminator pass, where totalTermCount is -1, accepts
                // the word.
                if(termCount == 0 && totalTermCount == -1)
                    return ret;
                // termCount must equal the number of characters still left in word.
                if (termCount != totalTermCount) return false;
            }
        }
    }

    // ret is still true here, because each place that sets it to false returns at once.
    if( ch == (char)0 && pos != 0 )
        return ret;
    } while (true);
  }

  /**
   * Uses the char code as the index, so codes above 255 throw ArrayIndexOutOfBoundsException.
   */
  public static char mapChar(char aChar)
  {
    return (char)charMap[(int)aChar];
  }

}
