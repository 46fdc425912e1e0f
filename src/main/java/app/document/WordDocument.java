/*
 * Reads the text of a Word binary document out of an OLE compound file and hands it out as words
 * or as a filtered record. parseDocument, started from describe, reads the compound-file header,
 * follows the sector allocation tables and the directory to find the WordDocument and table
 * streams, and then passes the 768-byte header of WordDocument to parseFib. parseFib sizes the
 * shared text array and fills it either as one run from a start offset or piece by piece through
 * the piece table. appendChunk turns each sector-sized run of bytes into chars, drops field codes,
 * maps symbols through mapSymbolChar and uses charPos as its write cursor. charPos is then reset
 * so nextWord reads the same array from the start; nextWord and extractText only see text once
 * describe has succeeded.
 */
package app.document;

import search.util.DocumentRecord;
import search.util.FieldsFile;
import search.util.FileUtil;
import search.util.SectionInfo;
import search.util.Settings;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

                     ////////////////////////////////////////////////////////////////
                     //                WordDocument
                     //
                     // Extracts the text of a Word document stored in an
                     // OLE compound file.
                     //

public class WordDocument
      extends HtmlReaderBase
      implements Lifecycle
{
   /**
    * Big-sector ids of the mini stream, in chain order, built by buildSectorChain; sectorOffset
    * needs it to place 64-byte blocks, so it must be built before any 64-byte readChain call. It
    * is null when the chain is empty.
    */
   private int[]  sectors;

   private int       unusedCount;
   /**
    * Set by parseFib to the sum of the FIB character counts; it is both the capacity of text and
    * the end bound for nextWord.
    */
   private int       textLength;  // Note: in chars.
   /**
    * Serves two roles: while parsing, appendChunk writes at this index; parseFib then resets it to
    * 0 and nextWord reads from it.
    */
   private int       charPos;     // index when extracting words
   /**
    * Sized to textLength before any reading, so slots that no chunk writes keep the char value 0.
    */
   private char[]    text;        // the document's text

   /**
    * Set by readDirectory when a second entry whose name starts with "WordDocument" is found; for
    * format 8 it makes parseFib read the text directly instead of through the piece table.
    */
   private boolean duplicateWordDoc = false;

   public WordDocument (FieldsFile file)
   {
       super(file);
   }
                      //////////////
                      //  appendChunk()
                      //
                      //  Does ASCII or Unicode.
                      //
   private
   boolean appendChunk (Hashtable hashtable)
           throws IOException
   {
       // The table carries lFileOffset (absolute file position), tLength (byte count) and
       // bUsesUnicode, as filled in by readStream. For Unicode text two bytes make one char, so
       // tLength counts bytes, not chars.
       int bUsesUnicode = ((Boolean) hashtable.get("bUsesUnicode"))
                             .booleanValue()
                          ? 1
                          :
                          0;
       byte[] bytes = new byte[(int) ((Long) hashtable.get("tLength")).longValue()];
       long l = ((Long) hashtable.get("lFileOffset")).longValue();
       // The long offset is cut to int for the seek.
       this.reader.seek((int) l);
       this.readBytes(bytes, 0, bytes.length);
       // The field-skipping state is local, so it starts at 0 for every chunk.
       int   bField = 0;
       // Any exception, such as a write past the end of text or an odd byte count in Unicode mode,
       // ends this chunk quietly.
       try
       {
           for (int i = 0; i < bytes.length; ++i)
           {
               int c = 0;
               int j = bytes[i];
               if (bUsesUnicode != 0)
               {
                   // Unicode chars are little-endian: the low byte comes first and the following
                   // byte is the high byte, so i advances twice per char; bytes 0x41 0x00 give
                   // 0x0041, 'A'.
                   int bytes_i = bytes[++i];
                   c = bytes_i << 8;
               }
               // Masking the low byte with 255 undoes the sign extension of the byte; for 8-bit
               // text c stays 0, so byte 0xE9 gives 233 rather than -23.
               j = (char) (c | j & 255);
               // the text between 19 and 20 (or 21) is a field code and is skipped
               if ( j == 19 )
               {
                   bField = 1;
               }
               else if ( j == 20 || j == 21 )
               {
                   bField = 0;
               }
               else if ( bField == 0 )
               {
                   // A result of 0 means the char is dropped and charPos does not move.
                   char ch = (char) mapSymbolChar ( j );
                   if ( ch != 0 )
                   {
                       text[charPos++] = ch;
                   }
               }
           }
       }
       catch (Exception ex) {}
       // Returns true in every case, even when the try block ended early.
       return true;
   }

   /**
    * Copies n characters of a stream that starts at sector RootStart, beginning at byte offset l
    * within that stream, by walking the 512-byte FAT chain in fatSec. Each sector-sized run goes
    * to appendChunk.
    */
   private
   boolean readStream (long l, int n, boolean bUsesUnicode, int RootStart, int[] fatSec, int maxFatSec)
           throws IOException
   {
       Hashtable hashtable = new Hashtable();
       // Offsets beyond int range are rejected because sector offsets and seeks are done in int.
       if (n < 0 || l < 0L || l > Integer.MAX_VALUE)
       {
           return false;
       }
       // Byte count to copy: two bytes per char for Unicode, one otherwise.
       int       cbData = bUsesUnicode
                             ? n*2
                             :
                          n;
       long      lTextOffset = l;
       // Holds the offset still to be skipped; whole sectors are passed over until it falls inside
       // one. For l = 1300 two sectors are skipped (1300 to 788 to 276) and copying starts at byte
       // 276 of the third sector, at most 236 bytes.
       int       sectorOffset = (int) l;
       // The walk stops at the end-of-chain id (0xFFFFFFFE, which is -2 as an int), at any id
       // outside fatSec, or once every byte has been copied.
       for (int i = RootStart; i != 0xFFFFFFFE && i >= 0 && i < fatSec.length && cbData != 0; i = fatSec[i])
       {
           if (sectorOffset >= 512)
           {
               sectorOffset -= 512;
               continue;
           }
           // Sector id i lies at file offset (i + 1) * 512, since the 512-byte header takes the
           // first slot of the file.
           hashtable.put("lFileOffset", new Long(((long) (i + 1) * 512L) + (long) sectorOffset));
           hashtable.put("lTextOffset", new Long(lTextOffset));
           // A chunk runs to the end of the sector or to the last byte needed, whichever is
           // closer.
           hashtable.put("tLength", new Long(Math.min(512 - sectorOffset, cbData)));
           hashtable.put("bUsesUnicode", new Boolean(bUsesUnicode));
           // Only the first sector read starts mid-sector; the rest are read from their first
           // byte.
           sectorOffset = 0;
           Math.min(512 - sectorOffset, cbData);
           if (!this.appendChunk(hashtable))
           {
               return false;
           }
           lTextOffset += ((Long) hashtable.get("tLength")).longValue();
           cbData = (int) ((long) cbData - ((Long) hashtable.get("tLength")).longValue());
       }
       // Fails when the chain ends before all bytes were found; chars copied so far stay in text.
       return cbData == 0;
   }

   /**
    * Scans the directory entries in the given directory sectors, 128 bytes each so four per
    * sector, and records the start sector and size of the streams it recognises. Returns false as
    * soon as a spreadsheet stream name is seen, which makes the whole parse fail.
    */
   private
   boolean readDirectory (Hashtable dirEntries, int[] sectors, int unused)
           throws IOException
   {
       byte[] abFatSec = new byte[128];
       int    totalEntries = unused * 512 / 128;
       for (int i = 0; i < totalEntries; ++i)
       {
           int j = i * 128;
           int k = j / 512;
           int l = j % 512;
           // Entry i sits at byte i * 128 of the directory, that is in directory sector k at byte
           // l within it; with i = 5, j = 640, k = 1 and l = 128.
           int nEntryOffset = (sectors[k] + 1) * 512 + l;
           this.reader.seek(nEntryOffset);
           this.readBytes(abFatSec, 0, 128);
           String  name = new String(abFatSec);
           // The stored name length is in bytes of UTF-16 text and is capped at the 64-byte name
           // field.
           int nNameLen = this.readInt16(64, abFatSec);
           if (nNameLen > 64)
           {
               nNameLen = 64;
           }
           byte[]  abName = new byte[nNameLen];
           int     m = 0;
           int     n = 0;
           // Only every second byte, the low byte of each UTF-16 char, is kept, so the name reads
           // correctly only for 8-bit chars. Prefix matching with startsWith tolerates any
           // trailing chars taken from the length.
           while (m < nNameLen)
           {
               abName[n] = abFatSec[m];
               m += 2;
               ++n;
           }
           name = new String(abName);
           int[] nIndexAndSize = new int[2];
           // Bytes 116 and 120 of the entry hold the stream's first sector and its size.
           nIndexAndSize[0] = (int) this.readInt32(116, abFatSec);
           nIndexAndSize[1] = (int) this.readInt32(120, abFatSec);  /* file size */

           if ( name.startsWith ( "WordDocument" ) )
           {
               // The first matching entry wins for every name; only a repeated WordDocument match
               // is flagged.
               if ( dirEntries.get( "WordDocument" ) == null )
               {
                   dirEntries.put ( "WordDocument", nIndexAndSize );
               }
               else
               {
                   duplicateWordDoc = true;
               }
           }
           else if ( name.startsWith ( "Data" ) )
           {
               if ( dirEntries.get( "Data" ) == null )
               {
                   dirEntries.put ( "Data", nIndexAndSize );
               }
           }
           else if ( name.startsWith( "0Table" ) )
           {
               if ( dirEntries.get( "0Table" ) == null )
               {
                   dirEntries.put ( "0Table", nIndexAndSize );
               }
           }
           else if ( name.startsWith( "1Table" ) )
           {
               if ( dirEntries.get( "1Table" ) == null )
               {
                   dirEntries.put ( "1Table", nIndexAndSize );
               }
           }
           else if ( name.startsWith ( "Book" ) ||
                     name.startsWith ( "Workbook" ) )
           {
               // Book and Workbook are Excel formats.
               return false;
           }
       }
       return true;
   }

   private
   boolean readPieceTable (Hashtable hashtable, int[] anSectorList, int nDir, int[] anChars, int nChars, byte[] abFIB)
           throws IOException
   {
       // Offset and size of the Clx within the table stream, read from the FIB.
       int offsetClx = (int) readInt32( 418, abFIB );
       int ulcbClx   = (int) readInt32( 422, abFIB );

       int pieceTable = 0;
       int pieceTableSize = 0;

       // the flag selects which table stream holds the piece table
       int bFIB = readInt16(10, abFIB) & 0x200;
       // A missing table stream fails the read.
       if (hashtable.get(bFIB != 0 ? "1Table" : "0Table") == null)
       {
           return false;
       }
       if (bFIB != 0)
       {
           pieceTable =  ((int[]) hashtable.get("1Table"))[0]; // start
           pieceTableSize = ((int[]) hashtable.get("1Table"))[1]; // size
       }
       else
       {
           pieceTable    = ((int[]) hashtable.get("0Table"))[0]; // start
           pieceTableSize = ((int[]) hashtable.get("0Table"))[1]; // size
       }
       if ( pieceTable < 0 )
       {
           return false;
       }
       // The Clx must fit inside the table stream; the sum is done in long so two large ints
       // cannot wrap to a small value.
       if ( offsetClx < 0 || ulcbClx < 0 || (long) offsetClx + (long) ulcbClx > (long) pieceTableSize )
       {
           return false;
       }

       int[] sectors = null;
       int   ocSectors = 0;
       int   offsetSize = 0;

       // Streams under 4096 bytes are stored in 64-byte blocks of the mini stream and their chain
       // is in the mini FAT; readChain resolves those blocks through the sectors field.
       if ( pieceTableSize < 4096 )
       {
           // use the "small" blocks of the mini-stream.
           sectors = anChars;
           ocSectors = nChars;
           offsetSize = 64;
       }
       else
       {
           // use the "large" blocks of the document
           sectors = anSectorList;
           ocSectors = nDir;
           offsetSize = 512;
       }
       // Exactly ulcbClx bytes are read, which satisfies readChain's rule that length fit in the
       // buffer.
       byte[]  tableBlock = new byte[ulcbClx];
       if (this.readChain( pieceTable, sectors, ocSectors, offsetSize, tableBlock, offsetClx, ulcbClx) == false)
       {
           return false;
       }

       long plc_size; // the size of the PLCFpcd array piece
       long file_offset_text;
       int nTextSize;
       long x;
       boolean fCompressed;
       int offsetInt = 0;
       // The Clx is a series of entries, each led by a type byte: 0 and 1 are skipped, 2 holds the
       // piece table, and any other type fails.
       while ( offsetInt < ulcbClx )
       {
           switch ( unsignedByte ( offsetInt++, tableBlock ) )
           {
           case 2:
               // Points to the PLCFpcd == Pieces Table.
               if ( offsetInt + 4 > ulcbClx )
               {
                   return false;
               }
               // Type 2 has a 4-byte length, which must leave room for at least one CP and must
               // not run past the Clx.
               plc_size = readInt32 ( offsetInt, tableBlock );
               offsetInt += 4;
               if ( plc_size < 4L || plc_size > (long) (ulcbClx - offsetInt) )
               {
                   return false;
               }

               // The piece table holds pcds + 1 four-byte CPs followed by pcds eight-byte
               // descriptors, so its size is 12 * pcds + 4. A size of 40 gives 3 pieces: four CPs
               // in bytes 0 to 15 and descriptors at 16, 24 and 32.
               int pcds = (int) ((plc_size - 4L) / 12L);
               for ( int i = 0; i < pcds; i ++ )
               {
                   // The file position of piece i sits 2 bytes into its 8-byte descriptor, after
                   // the CP array.
                   x = readInt32 ( offsetInt+i*8+(pcds+1)*4 + 2, tableBlock );

                   // When bit 0x40000000 is set the piece holds 8-bit text and the remaining value
                   // is twice its byte offset; x = 0x40000800 gives offset 0x400, that is 1024.
                   fCompressed = (x & 0x40000000L) != 0;
                   if ( fCompressed )
                   {
                       file_offset_text = (x & ~0x40000000L) / 2L;
                   }
                   else
                   {
                       file_offset_text = x;
                   }
                   // the length follows from the next CP in the array
                   nTextSize = (int) readInt32 ( offsetInt+(i+1)*4, tableBlock ) -
                               (int) readInt32 ( offsetInt+i*4, tableBlock );

                   // Piece text is always read from the WordDocument stream through the big-sector
                   // FAT; 8-bit pieces are read as one byte per char.
                   if ( ! readStream ( file_offset_text, nTextSize, !fCompressed,
                                       ((int[]) hashtable.get("WordDocument"))[0],
                                       anSectorList, nDir) )
                   {
                       return false;
                   }
               } // for
               // Only the first piece table found is used.
               return true;

           case 0:
               // A type 0 entry takes one further byte, which is skipped.
               ++offsetInt;
               continue;
           case 1:
               // Points to a Prc, skip data of the length written here.
               if ( offsetInt + 2 > ulcbClx )
               {
                   return false;
               }
               // The 2-byte length and then that many bytes of data are skipped.
               offsetInt += readInt16 ( offsetInt, tableBlock ) + 2; // the size field
               continue;
           default:
               return false;
           }
       }
       // Reaching the end of the Clx without a piece table counts as success with nothing read.
       return true;
   }

   private
   boolean parseFib (Hashtable hashtable, int[] anSectorList, int nSectors, int[] anDfatChars, int nDfatChars, byte[] abFIB, int format)
           throws IOException
   {
           // Despite its name, this collects the sum of eight character counts read from the FIB;
           // their positions depend on the format.
           int footnotes = 0;
           // Both flags are bits of the 16-bit word at FIB offset 10; a set 0x100 bit stops the
           // parse.
           int bEncrypted = ( readInt16(10, abFIB) & 4 ) == 0 ? 0 : 1;
           int bHasNoText = (readInt16(10, abFIB) & 256) == 0 ? 0 : 1;
           long    lTextStartInFile = readInt32(24, abFIB);
           if (bHasNoText != 0)
           {
               return false;
           }
           int     wIdent = readInt16 ( 0, abFIB );
           // Unicode reading is chosen only for these four values of the word at offset 0 of
           // abFIB.
           boolean bUsesUnicode = wIdent == 0x8098 ||
                                  wIdent == 0x8099 ||
                                  wIdent == 0xA697 ||
                                  wIdent == 0xA699;

           // total of the character counts stored in the FIB
           switch ( format )
           {
           case 6:
           case 7:
               footnotes = (int) readInt32 ( 52, abFIB );
               footnotes += (int) readInt32 ( 56, abFIB );
               footnotes += (int) readInt32 ( 60, abFIB );
               footnotes += (int) readInt32 ( 64, abFIB );
               footnotes += (int) readInt32 ( 68, abFIB );
               footnotes += (int) readInt32 ( 72, abFIB );
               footnotes += (int) readInt32 ( 76, abFIB );
               footnotes += (int) readInt32 ( 80, abFIB );
               break;
           default:
               // For format 8 the same eight counts sit 24 bytes further on, at offsets 76 to 104.
               footnotes = (int) readInt32 ( 76, abFIB );
               footnotes += (int) readInt32 ( 80, abFIB );
               footnotes += (int) readInt32 ( 84, abFIB );
               footnotes += (int) readInt32 ( 88, abFIB );
               footnotes += (int) readInt32 ( 92, abFIB );
               footnotes += (int) readInt32 ( 96, abFIB );
               footnotes += (int) readInt32 ( 100, abFIB );
               footnotes += (int) readInt32 ( 104, abFIB );
               break;
           }

           textLength = footnotes;
           // The total may not exceed the file's size in bytes, (nSectors + 1) * 512, which keeps
           // a corrupt count from allocating a huge array.
           if ( (long) textLength > (long) (nSectors + 1) * 512L )
           {
               return false;
           }
           if ( textLength > 0 )
           {
               text = new char[textLength];

               // whatever text could be read is kept, even if reading stops early
               switch ( format )
               {
               case 6:
               case 7:
                   // Encrypted format 6 and 7 documents are not read; text stays filled with zero
                   // chars and parsing still reports success.
                   if ( bEncrypted == 0 )
                   {
                       readStream ( lTextStartInFile, textLength, bUsesUnicode,
                                    ((int[]) hashtable.get("WordDocument"))[0],
                                    anSectorList, nSectors);
                   }
                   break;
               case 8:
                   // With two WordDocument entries the text is read as one run from its start
                   // offset; otherwise format 8 goes through the piece table.
                   if ( duplicateWordDoc )
                   {
                       readStream ( lTextStartInFile, textLength, bUsesUnicode,
                                    ((int[]) hashtable.get("WordDocument"))[0],
                                    anSectorList, nSectors);
                   }
                   else
                   {
                       readPieceTable (  hashtable,
                                         anSectorList, nSectors,
                                         anDfatChars, nDfatChars,
                                         abFIB );
                   }
                   break;
               default:
                   break;
               }
           }
           else
           {
               // A total of zero or less fails the parse.
               return false;
           }
           // appendChunk used charPos as its write cursor; resetting it lets nextWord read from
           // the first char.
           charPos = 0;
           return true;
   }

   /**
    * Reads a Clx whose offset and size come from FIB bytes 352 and 356, through the chain starting
    * at sector tLengthInBytes with 512-byte sectors, and copies every piece it lists with
    * readStream.
    */
   private
   boolean readClx (boolean bUsesUnicode, int tLengthInBytes, int[] anFatChars, int nFatChars, byte[] abFIB)
           throws IOException
   {
       int offsetClx = (int) this.readInt32(352, abFIB);
       int sizeClx   = (int) this.readInt32(356, abFIB);
       if (offsetClx < 0 || sizeClx < 0)
       {
           return false;
       }
       byte[] abClx = new byte[sizeClx];
       if (this.readChain(tLengthInBytes, anFatChars, nFatChars, 512, abClx, offsetClx, sizeClx) == false)
       {
           return false;
       }

       int  sizePlcfpcd;   // the size of the PLCFpcd array piece
       int  type;
       int  idx = 0;

       while ( idx < sizeClx )
       {
           // Type 0 skips one more byte; every other type is followed by a 2-byte length.
           type = unsignedByte ( idx++, abClx );
           if ( type == 0 )
           {
               ++idx;
               continue;
           }
           if ( idx + 2 > sizeClx )
           {
               return false;
           }
           sizePlcfpcd = readInt16 ( idx, abClx );
           idx += 2;
           if ( type == 1 )
           {
               // Points to a Prc, skip data of the length written here.
               idx += sizePlcfpcd;
               continue;
           }
           if ( type != 2 )
           {
               return false;
           }
           // Points to the PLCFpcd == Pieces Table.
           idx += 2;
           if ( sizePlcfpcd < 4 || sizePlcfpcd > sizeClx - idx )
           {
               return false;
           }

           // Same layout as in readPieceTable: pcds + 1 CPs then 8-byte descriptors, each piece's
           // file position 2 bytes into its descriptor, its length being the difference of two
           // CPs.
           int pcds = (sizePlcfpcd - 4) / 12;
           for ( int i = 0; i < pcds; i ++ )
           {
               // Here the file position is passed through unchanged, with no test of the
               // compressed bit, and the chain used is the one this method was given.
               if ( ! readStream ( readInt32 ( idx+(pcds+1)*4+i*8 + 2, abClx ),
                                   (int) readInt32 ( idx+(i+1)*4, abClx ) -
                                   (int) readInt32 ( idx+i*4, abClx ),
                                   bUsesUnicode,
                                   tLengthInBytes, anFatChars, nFatChars) )
               {
                   return false;
               }
           } // for
           return true;
       }
       return true;
   }


  /**
   * Parses the whole file and adds a single section with length 0 whose maximum length is the
   * number of chars found. A failed parse is reported as an IOException with no message.
   */
  public
  void describe (int useless, Document document)
          throws IOException
  {
          if (!this.parseDocument())
          {
             throw new IOException();
          }
          SectionInfo sectionInfo1 = new SectionInfo();
          sectionInfo1.length = 0;
          sectionInfo1.MAX_LENGTH = this.textLength;
          document.addSection(sectionInfo1);
          return;
  }

  /**
   * Copies length bytes, starting offset bytes into a stream whose first block is fileIndex, into
   * fileData from index 0, following fatSectors. size picks the block kind: 512 for big sectors,
   * 64 for mini-stream blocks.
   */
  private
  boolean readChain (int fileIndex, int[] fatSectors, int unused0, int size, byte[] fileData, int offset, int length)
          throws IOException
  {
          long    fileOffset;
          int     bytesPerSector = size;
          int     index = fileIndex;
          int     offset0 = 0;
          if (offset < 0 || length < 0 || length > fileData.length)
          {
              return false;
          }
          // Whole blocks are skipped until offset lies inside one; with size 64 and offset 150 two
          // blocks are skipped (150 to 86 to 22) and up to 42 bytes are read from byte 22 of the
          // third.
          for (index = fileIndex; index != 0xFFFFFFFE && index >= 0 && index < fatSectors.length && length != 0; index = fatSectors[index])
          {
              if (offset >= bytesPerSector)
              {
                  offset -= bytesPerSector;
                  continue;
              }
              // Each block's file position comes from sectorOffset, which returns -1 for a mini
              // block outside the mini-stream chain.
              fileOffset = this.sectorOffset(index, bytesPerSector);
              if (fileOffset < 0L)
              {
                  return false;
              }
              fileOffset += (long) offset;
              int cbRead = Math.min(bytesPerSector - offset, length);
              offset = 0;
              this.reader.seek((int) fileOffset);
              // readBytes takes a start and an end index, so the end is offset0 + cbRead.
              this.readBytes(fileData, offset0, offset0 + cbRead);
              offset0 += cbRead;
              length -= cbRead;
          }
          // Returns true even when the chain ends before length bytes are copied; the remainder of
          // fileData keeps what it held.
          return true;
  }

  /**
   * Builds the FAT: each sector listed in fatSectors holds 128 sector ids, which are appended to
   * table until tableSize ids are read. For tableSize 300 the three sectors give 128, 128 and 44
   * ids.
   */
  private
  boolean readSectorTable (int[] fatSectors, int unused, int[] table, int tableSize)
          throws IOException
  {
          int     size = tableSize;

          // read the sector ids stored in each of the listed sectors
          int index0 = 0;
          int offset = 0;
          while (index0 < unused && size != 0)
          {
              int nSectorsRead = this.readSectorIds(table, size,
                                                    (fatSectors[index0] + 1) * 512,
                                                    offset);
              if (nSectorsRead == 0)
              {
                  return false;
              }
              offset += nSectorsRead;
              size -= nSectorsRead;
              ++index0;
          }
          return true;
  }

  /**
   * Builds the mini FAT the same way from the sectors in dirSectors, 128 ids per sector, stopping
   * once tableSize ids are read.
   */
  private
  boolean readFatSectors (int[] dirSectors, int nSectors, int[] fatSectors, int tableSize)
          throws IOException
  {
          // read the sector ids stored in each of the listed sectors
          int     size = tableSize;
          int     i = 0;
          int     j = 0;
          while (i < nSectors && size != 0)
          {
              int nFatSectorsRead = this.readSectorIds(fatSectors, size, (dirSectors[i] + 1) * 512, j);
              if (nFatSectorsRead == 0)
              {
                  return false;
              }
              j += nFatSectorsRead;
              size -= nFatSectorsRead;
              ++i;
          }
          return true;
  }

  /**
   * Follows the FAT chain from beginIndex twice: once to count its sectors, at most maxFatSectors,
   * and once to fill an array of exactly that size in this.sectors.
   */
  private
  boolean buildSectorChain (int beginIndex, int[] fatSectors, int maxFatSectors)
  {
          int index0 = beginIndex;
          int number = 0;
          for (number = 0; number < maxFatSectors && index0 != 0xFFFFFFFE && index0 >= 0 && index0 < fatSectors.length; ++number)
          {
              index0 = fatSectors[index0];
          }
          if (number <= 0)
          {
              this.sectors = null;
              int cbSize = 0;
              return true;
          }
          this.sectors = new int[number];
          index0 = beginIndex;
          number = 0;
          while (number < maxFatSectors && index0 != 0xFFFFFFFE && index0 >= 0 && index0 < fatSectors.length)
          {
              this.sectors[number] = index0;
              ++number;
              index0 = fatSectors[index0];
          }
          return true;
  }


        /////////////
        // nextWord
        //
        public StringBuffer nextWord()
   throws IOException
   {
        // The buffer is reused, so a word must be read before the next call; an empty buffer marks
        // the end of the text.
        this.wordBuffer.setLength(0);

        if ( charPos >= textLength )
        {
            return wordBuffer;
        }
        char    ch = ' ';
        try
        {
            // Leading whitespace is skipped; nextChar turns non-word chars into spaces, so they
            // separate words too.
            for (ch = this.nextChar();
                 Character.isWhitespace(ch) && charPos < textLength;
                 ch = this.nextChar())
            {
            }
            while (!Character.isWhitespace(ch) && charPos < textLength)
            {
                // Chars past 62 are dropped but still consumed, so a long run counts as one
                // cut-off word.
                if ( this.wordBuffer.length() < 62 )
                {
                    this.wordBuffer.append(ch);
                }
                // keep stepping past
                ch = this.nextChar();
            }
        }
        catch (Throwable t)
        {
        }
        // Both loops stop as soon as charPos reaches textLength, before appending the char just
        // read, so it is added here. For "ab  c" the first call returns "ab"; the second skips the
        // spaces, reads 'c' with charPos at 5 and appends it here.
        if ( charPos == textLength && !Character.isWhitespace(ch) && this.wordBuffer.length() < 62 )
        {
            this.wordBuffer.append(ch);
        }
        return this.wordBuffer;
   }


   /**
    * Reads one char and moves charPos; chars that FileUtil classes neither as name chars nor as
    * path punctuation come back as spaces.
    */
   private
   char nextChar()
             throws IOException, EOFException
   {
         char    ch;
         ch = text[charPos++];
         return FileUtil.isNameChar(ch)
             ||
                FileUtil.isPathPunctuation(ch)
                ? ch
                : ' ';
   }


                    ////////////////////////////////////////////////////////////////
                    //  extractText
                    //
   public DocumentRecord extractText()
          throws IOException
   {
          // Copies up to Settings.getWordLimit() chars of text, counted as chars and not words,
          // from index 0 whatever charPos holds. Every char adds exactly one char to the record:
          // spaces, letters and digits as they are, anything else, including unfilled zero chars,
          // as a space.
          this.record.clear();
          int     nSkipped = 0;
          int     i3 = 0;
          for (i3 = 0; i3 < Settings.getWordLimit() + nSkipped && i3 < text.length; ++i3)
          {
              int fISCHAR = 0;
              char    c = (char) text[i3];
              // Keep spaces, letters and digits only.

              if (Character.isSpace(c) || Character.isLetterOrDigit(c))
              {
                  this.record.appendContent(this.text[i3]);
                  fISCHAR = 1;
              }
              if (fISCHAR == 0)
              {
                  this.record.appendContent(" ");
                  continue;
              }
          }
          return this.record;
  }


    ////////////////
    // mapSymbolChar
    //
  private int mapSymbolChar (int iChar)
  {
        // Symbol font characters from the private use area
        switch ( iChar )
        {
        case 0xF075:
            iChar = 0x20DF;
            break;
        case 0xF0A4:
            iChar = 0x203F;
            break;
        case 0xF0A7:
            iChar = 0x25A0;
            break;
        case 0xF0B7:
            iChar = 0x2022;
            break;
        case 0xF0D3:
            iChar = 0x00A9;
            break;
        }

        // A result of 0 tells appendChunk to drop the char; a few control codes are kept unchanged
        // and 0x1E becomes a hyphen.
        switch ( iChar )
        {
        default:
            break;
        case 0x00:
        case 0x05:
        case 0x08:
        case 0x1F:
        case 0x2027:
            return 0;
        case 0x01:
        case 0x07:
        case 0x09:
        case 0x0B:
        case 0x0C:
        case 0x0D:
        case 0x0E:
            return iChar;
        case 0x1E:
            return '-';
        }

        // Other 7-bit codes below 32, and 127, are dropped; printable ASCII passes through.
        if ( iChar < 128 ) // 7 bit char:-
        {
            return iChar < 32 || iChar == 127 ? 0 : iChar;
        }

        // Listed punctuation above 127 is folded to an ASCII look-alike, 0 or 143.
        switch ( iChar )
        {
        case 732:           return '~';
        case 710:           return '^';
        case 402:           return 'f';
        case 0x2010:
        case 0x2011:
        case 0x2012:
        case 0x2013:
        case 0x2014:
        case 0x2015:
        case 0x2212:
            return '-';
        case 0x2016:        return '|';
        case 0x2017:        return '_';
        case 0x2018:
        case 0x2019:
        case 0x201A:
        case 0x201B:
        case 0x2032:        return '\'';
        case 0x201C:
        case 0x201D:
        case 0x201E:
        case 0x201F:
        case 0x2033:        return '\"';
        case 0x2020:        return '-';
        case 0x2021:        return '=';
        case 0x2022:        return 143; // bullet
        case 0x2024:        return '.';
        case 0x2026:        return '.';
        case 0x2039:        return '<';
        case 0x203A:        return '>';
        case 0x203F:        return '-';
        case 0x2044:
        case 0x2215:        return '/'; // fraction slash / division slash
        case 0x20AC:        return 'E'; // Euro
        case 0x20DF:        return '-';
        case 0x25A0:        return '+'; // square
        case 0x2122:        return 0; // TM
        }

        // Any other code of 128 or more, including accented letters, becomes '?'.
        return '?';
  }

  /////////////////
  // sectorOffset
  //
  private long sectorOffset (int v, int kind)
  {
          // Turns a block id into a file position. With kind 512 it is (v + 1) * 512. With kind
          // 64, mini block v is slot v % 8 of mini-stream sector v / 8; for v = 10 and sectors[1]
          // = 5 that is (6 * 8 + 2) * 64 = 3200. A block past the mini-stream chain gives -1, any
          // other kind gives 0.
          long    offset;
          switch (kind)
          {
          case 0x200:
          {
              offset = ((long) v + 1L) * 512L;
              break;
          }
          case 64:
          {
              int     index = v / 8;
              int     m64 = v % 8;
              if (this.sectors == null || index < 0 || index >= this.sectors.length)
              {
                  offset = -1L;
                  break;
              }
              offset = ((this.sectors[index] + 1L) * 8 + m64) * 64L;
              break;
          }
          default:
          {
              offset = 0L;
              break;
          }
          }
          return offset;
  }


  private boolean parseDocument ()
          throws IOException
  {
          // The value from reader.readInt() is used as the file's byte length; the count of
          // sectors excludes the 512-byte header.
          long    lFileSize = (long) this.reader.readInt();
          int     nSectors = (int) lFileSize / 512 - 1;
          boolean fResult = true;
          // Header fields: number of FAT sectors at 44, first directory sector at 48, first mini
          // FAT sector at 60 and first extra FAT-list sector at 68.
          int     fatEntries = (int) this.readInt32At(44);
          int     directorySector = (int) this.readInt32At(48);
          int     miniStreamStart = (int) this.readInt32At(60);
          // The first directory entry gives the start sector and the byte size of the mini stream,
          // read directly from the file; minifat_size is its number of 64-byte blocks minus one.
          int mini_sect = (int) this.readInt32At((directorySector + 1) * 512 + 116);
          int minifat_size = (int) (this.readInt32At((directorySector + 1) * 512 + 120) / 64L) - 1;
          // Each sector holds 128 ids, so the mini FAT cannot need more than nSectors * 128
          // entries.
          if (nSectors < 0 || fatEntries < 0 || fatEntries > nSectors
              || minifat_size < -1 || (long) minifat_size + 1L > (long) nSectors * 128L)
          {
              return false;
          }
          int index = 0;
          int fatSectors[] = new int[fatEntries];
          int fatChain[] = new int[nSectors];
          int dfats[] = null;
          int difatSector = (int) this.readInt32At(68);
          while (index < fatEntries)
          {
              // The header lists the first 109 FAT sectors from byte 76; the rest come from
              // chained list sectors holding 127 ids each, with the next list sector at byte 508.
              if (index < 109)
              {
                  fatSectors[index] = (int) this.readInt32At(76 + 4 * index);
              }
              else
              {
                  // entries past the header come from the chained list sectors
                  int k = (index - 109) % 127;
                  // Index 109 uses the sector from header byte 68; at 236, 363 and so on the link
                  // at byte 508 is followed. Index 110 reads 4 bytes into the first list sector.
                  if (k == 0 && index > 109)
                  {
                      difatSector = (int) this.readInt32At((difatSector + 1) * 512 + 508);
                  }
                  fatSectors[index] = (int) this.readInt32At((difatSector + 1) * 512 + 4 * k);
              }
              ++index;
          }
          fResult = this.readSectorTable(fatSectors, fatEntries, fatChain, nSectors);
          if (fResult)
          {
              // The mini FAT sector ids are gathered by following the FAT from its first sector,
              // and their contents are then read into dfats.
              int     mini_entries[] = new int[nSectors];
              dfats = new int[minifat_size + 1];
              index = 0;
              for (int fatIndex = miniStreamStart; index < nSectors && fatIndex != 0xFFFFFFFE && fatIndex >= 0 && fatIndex < fatChain.length; fatIndex = fatChain[fatIndex])
              {
                  mini_entries[index] = fatIndex;
                  ++index;
              }
              fResult = this.readFatSectors(mini_entries, nSectors, dfats, minifat_size + 1);
          }

          if (fResult)
          {
              // The directory chain is walked twice, to count and then to fill, and index ends as
              // the number of directory sectors.
              int     fatIndex = directorySector;
              for (index = 0; index < nSectors && fatIndex != 0xFFFFFFFE && fatIndex >= 0 && fatIndex < fatChain.length; fatIndex = fatChain[fatIndex])
              {
                  ++index;
              }
              int     dirSectors[] = new int[index];
              index = 0;
              fatIndex = directorySector;
              while (index < nSectors && fatIndex != 0xFFFFFFFE && fatIndex >= 0 && fatIndex < fatChain.length)
              {
                  dirSectors[index] = fatIndex;
                  ++index;
                  fatIndex = fatChain[fatIndex];
              }
              Hashtable hashtable = new Hashtable();
              fResult = this.readDirectory(hashtable, dirSectors, index);
              if (fResult)
              {
                  // The mini-stream chain must be built before any 64-byte read, such as the piece
                  // table of a small table stream in readPieceTable.
                  fResult = this.buildSectorChain(mini_sect, fatChain, nSectors)
                            && hashtable.get("WordDocument") != null;
                  if (fResult)
                  {
                      // 768 bytes from the start of WordDocument cover every FIB field read later,
                      // the last being at 422.
                      byte[] header = new byte[768];
                      fResult = this.readChain(((int[]) hashtable.get("WordDocument"))[0], fatChain, nSectors, 512,
                                               header, 0, 768);
                      if (fResult)
                      {
                          int     nFIBId = readInt16( 0, header );
                          // Only these two values of the first word are accepted, with a version
                          // word at offset 2 of at least 101.
                          if ( nFIBId == 0xA5EC || nFIBId == 0xA5DC )
                          {
                              int     nFIBVersion = readInt16( 2, header );
                              if ( nFIBVersion >= 101 )
                              {
                                  int     wIdent = readInt16( 20, header );
                                  int     format;

                                  // Versions 101 and 102 are format 6, versions 103 and 104 are
                                  // decided by the word at 20 and then byte 5, and any later
                                  // version is format 8; version 104 with a zero word gives 7.
                                  switch ( nFIBVersion )
                                  {
                                  case 101:
                                  case 102:
                                      format = 6;
                                      break;
                                  case 103:
                                  case 104:
                                      switch ( wIdent )
                                      {
                                      case 0x0:
                                          format = 7;
                                          break;
                                      case 0xf5:
                                          format = 6;
                                          break;
                                      default:
                                          if ( unsignedByte ( 5, header ) == 0xe0 )
                                          {
                                              format = 7;
                                          }
                                          else
                                          {
                                              format = 6;
                                          }
                                          break;
                                      }
                                      break;
                                  default:
                                      format = 8;
                                      break;
                                  }

                                  // Format 6 ends in an IOException rather than a false result, so
                                  // it passes straight out of describe.
                                  if ( format != 7 && format != 8 )
                                  {
                                      throw new IOException();
                                  }

                                  fResult = parseFib ( hashtable, fatChain, nSectors,
                                                       dfats, minifat_size + 1,
                                                       header, format );
                              }
                              else
                              {
                                  fResult = false;
                              }
                          }
                          else
                          {
                              fResult = false;
                          }
                      }
                  }
              }
          }
          if (fResult != false)
          {
              return true;
          }
          return false;
  }


  ////////////////////////
  // shared Read-routines
  //
  private int readBytes (byte[] buffer, int min, int max)
          throws IOException
  {
          // Fills buffer from index min up to, but not including, max, keeping the low 8 bits of
          // each reader.readChar(); it returns max, not a count.
          for (int k0 = min; k0 < max; ++k0)
          {
              buffer[k0] = (byte) (255 & this.reader.readChar());
          }
          return max;
  }

  /**
   * Reads one 512-byte sector and decodes up to 128 little-endian ids into block from
   * destPositionOffset. An id of 0xFFFFFFFE becomes -2 after the int cast, which is what the chain
   * walks compare against.
   */
  private int readSectorIds (int[] block, int cSectors, int filePosition, int destPositionOffset)
          throws IOException
  {
          byte[] sectorData = new byte[512];
          this.reader.seek(filePosition);
          this.readBytes(sectorData, 0, 512);
          int cSectorsRead = Math.min(cSectors, 128);
          int k20 = 0;
          while (k20 < cSectorsRead)
          {
              block[k20 + destPositionOffset] = (int) this.readInt32(4 * k20, sectorData);
              ++k20;
          }
          return cSectorsRead;
  }


  /**
   * Byte at offset as an unsigned value from 0 to 255.
   */
  private int unsignedByte (int offset, byte[] abSector)
  {
     return 255 & abSector[offset];
  }

  /**
   * Little-endian unsigned 32-bit value from four bytes; 0x78 0x56 0x34 0x12 gives 0x12345678.
   */
  private long readInt32 (int offset, byte[] abSector)
  {
          long    l0 = (long) (255 & abSector[offset + 3]);
          long    l30 = (long) (255 & abSector[offset + 2]);
          long    l20 = (long) (255 & abSector[offset + 1]);
          long    l10 = (long) (255 & abSector[offset + 0]);
          long    lValue = 0L;
          lValue = l0 << 24 | (l30 << 16 | (l20 << 8 | l10));
          return lValue;
  }

  /**
   * Same little-endian decoding as readInt32, but reading the four bytes from the file at offset.
   */
  private long readInt32At (int offset)
          throws IOException
  {
          long    lValue;
          byte[] header = new byte[4];

          this.reader.seek(offset);
          this.readBytes(header, 0, 4);

          long l3 = (long) (255 & header[3]);
          long l2 = (long) (255 & header[2]);
          long l1 = (long) (255 & header[1]);
          long l0 = (long) (255 & header[0]);
          lValue = 0L;
          lValue = l3 << 24 | (l2 << 16 | (l1 << 8 | l0));
          return lValue;
  }

  /**
   * Little-endian unsigned 16-bit value read from the file at offset.
   */
  private long readInt16At (int offset)
          throws IOException
  {
          byte[] header = new byte[2];
          this.reader.seek(offset);
          int n = this.readBytes(header, 0, 2);
          if ( n != 2 )
          {
              return -1L;
          }
          long l1 = (long) (255 & header[1]);
          long l0 = (long) (255 & header[0]);
          long lValue = 0L;
          lValue = l1 << 8 | l0;
          return lValue;
  }

  /**
   * Little-endian unsigned 16-bit value from the buffer, from 0 to 65535; 0xEC 0xA5 gives 0xA5EC.
   */
  private int readInt16 (int offset, byte[] header)
  {
          int     nValue;
          int l10 = 255 & header[offset + 1];
          int l00 = 255 & header[offset + 0];
          nValue = 0;
          nValue = l10 << 8 | l00;
          return nValue;
  }

} /* end class WordDocument definition */
