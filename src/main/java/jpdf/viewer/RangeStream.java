/*
 * Reads a byte range of a FileInput through a 256-byte buffer. open seeks the source to the range
 * start, read and peek serve bytes from the buffer and refill it through fillBuffer, and seek or
 * unread move within the buffer or reposition the source. Positions are absolute offsets in the
 * source. filePos is the offset of buf[0], so the next byte is at filePos + bufPos, while the
 * source pointer stays at filePos + bufLen. The parent stream is only stored for getParent.
 */
package jpdf.viewer;

import java.io.IOException;

   ////////////////////////////////////////////////////////////////
   // class RangeStream
   //
   // This class is a layer above FileInput, which implements
   // a logical stream readable from some specified start position
   // within the source.
   //
class RangeStream
      extends ByteSource
{

   private static final int BUFFER_SIZE = 256;

   private static final int HEADER_SIZE = 1024;


   private FileInput    source;
   private int          startOffset;
   /**
    * Byte count of the range from startOffset; a negative value means reading runs to the end of
    * the source.
    */
   private int          length;
   private byte[]       buf = new byte[BUFFER_SIZE];  /* input buffer */
   private int          bufPos;          /* position of next char to get in buffer */
   private int          bufLen;          /* number of chars in buffer */
   private int          filePos;         /* file position of first char in buffer */
   /**
    * Source position saved by open for reset; -1 until open has run.
    */
   private long         markPos;

   private RangeStream  parent;


   ////////////////////////////////////////////////////////////////
   // Constructor
   //
   RangeStream (FileInput source, int startOffset, int len, RangeStream parent)
   {
       this.source     = source;
       this.startOffset = startOffset;
       this.length     = len;
       bufLen          = 0;
       bufPos          = 0;
       filePos         = 0;
       markPos         = -1L;
       this.parent     = parent;
   }


   ///////////////////////////////////////////
   // checkPdfHeader
   //
   // First line is "%PDF-x.y" where x is 
   // version and y is subversion.
   //
   boolean checkPdfHeader ()
   {
          int     c;
          String  str;
          int  n;
          double  dVers;            /* version number, to check */

          StringBuffer buffer = new StringBuffer(HEADER_SIZE);

          // At most HEADER_SIZE bytes are searched, so a marker lying farther in is not found.
          for (int i = 0; i < HEADER_SIZE && (c = this.read()) != -1; ++i)
          {
              buffer.append((char) c);
          }
          str = buffer.toString();
          n = str.indexOf("%PDF-");
          if (n >= 0)
          {
              // getStart afterwards reports the marker's offset; the read position itself is not
              // moved back.
              this.startOffset = this.startOffset + n;
              n += 5;
              int endPattern = n;
              // The version runs from just after "%PDF-" to the first terminator character or the
              // end of the bytes read.
              while (endPattern < str.length() && !CharTypes.isVersionTerminator(str.charAt(endPattern)))
              {
                  ++endPattern;
              }
              try
              {
                  dVers = Double.valueOf(str.substring(n, endPattern));
              }
              catch (NumberFormatException exception)
              {
                  PdfErrors.report("Weird PDF version string '" + str.substring(n, endPattern) + " '(continuing anyway)" );
                  return false;
              }
              // A later version such as 1.4 is reported, but reading goes on; the false result
              // only informs the caller.
              if (dVers > 1.2)
              {
                  PdfErrors.report(this.getPosition(),
                          "PDF version " + str.substring(n, endPattern) + " -- jpdf supports version 1.2 (continuing anyway)");
                  return false;
              }
              return true;
          }
          PdfErrors.report(-1, "May not be a PDF file (continuing anyway)");
          return false;
   }


   void reset ()
   {
       // Before open has run, markPos is negative and nothing is done.
       if (this.markPos >= 0L)
       {
          try
          {
              this.source.seek(this.markPos);
          }
          catch (IOException ex)
          {
              PdfErrors.report(ex.getMessage());
          }
       }
   }


   private boolean fillBuffer ()
   {
       int     nCharsRead = -1;
       // The post-increment is overwritten by the assignment, so the net effect is filePos +=
       // bufLen, moving past the bytes just used.
       this.filePos = this.filePos++ + this.bufLen;
       this.bufLen = 0;
       this.bufPos = 0;
       if (this.length < 0 || this.filePos < this.startOffset + this.length)
       {
           int     cbToRead;
           // In a bounded range the last read is cut at the range end, e.g. start 20, length 86
           // and filePos 100 read 6 bytes.
           if (this.length < 0 || this.filePos + 256 < this.startOffset + this.length)
           {
               cbToRead = 256;
           }
           else
           {
               cbToRead = this.startOffset + this.length - this.filePos;
           }

           try
           {
               nCharsRead = this.source.read(this.buf, 0, cbToRead);
           }
           catch (IOException ex)
           {
               PdfErrors.report(ex.getMessage());
               nCharsRead = -1;
           }
           // -1 from the source, at its end or after a reported error, ends the stream.
           if (nCharsRead == -1)
           {
               return false;
           }
           // Same effect as bufLen = nCharsRead, since bufLen was set to 0 above.
           this.bufLen = this.bufLen++ + nCharsRead;
           return true;
       }
       return false;
   }


   ByteSource asStream()
   {
       return this;
   }


   int read ()
   {
       boolean result;
       if (this.bufPos >= this.bufLen)
       {
          result = this.fillBuffer();
          if (!result)
          {
              return -1;
          }
       }
       // Masking with 255 yields 0..255, so a byte 0xFF is not mistaken for the end marker -1.
       return this.buf[this.bufPos++] & 255;
   }


   RangeStream getParent ()
   {
       return this.parent;
   }


   FileInput getSource ()
   {
       return this.source;
   }


   int getPosition ()
   {
       return this.filePos + this.bufPos;
   }


   int getStart()
   {
       return this.startOffset;
   }


   int peek ()
   {
          boolean result;
          if (this.bufPos >= this.bufLen)
          {
              result = this.fillBuffer();
              if (!result)
              {
                  return -1;
              }
          }
          // Unlike read, bufPos is left alone, so the next read returns this byte again.
          return this.buf[this.bufPos] & 255;
   }


   public static
   void main (String[] args)
   {
          FileInput file = null;
          if (args.length != 1)
          {
              System.err.println("Usage: java jpdf.FileStream <filename>");
              return;
          }
          try
          {
              file = new FileInput(args[0]);
          }
          catch (IOException ex)
          {
              System.err.println("I/O error: " + ex.getMessage());
              return;
          }
          // Prints bytes 20 through 105 of the file, a fixed test range.
          RangeStream stream = new RangeStream(file, 20, 86, null);
          stream.open();

          int c;
          while ( (c = stream.read()) != -1 ) /* end condition */
          {
               System.out.print ( (char) c );
          }
   }


   void open ()
   {
       try
       {
           this.markPos = this.source.getPosition();
           this.source.seek(this.startOffset);
       }
       catch (IOException ex)
       {
           PdfErrors.report(ex.getMessage());
       }
       this.bufLen = 0;
       this.bufPos = 0;
       this.filePos = this.startOffset;
   }


   void unread (int ch)
   {
       // The character is not stored; stepping back one position makes the next read return the
       // byte already there.
       seek(getPosition() - 1);
   }


   void seek (int position)
   {
       try
       {
          // a negative position counts back from the end of the source
          if (position < 0 && (position = (int) this.source.getLength() + position) < 0)
          {
              // For a 5000-byte source, seek(-1024) goes to 3976; a back count past the start
              // clamps to 0.
              position = 0;
          }
          // A target inside the buffer only moves bufPos, so the source pointer stays at the
          // buffer end, where fillBuffer continues reading.
          if (position >= this.filePos && position < this.filePos + this.bufLen)
          {
              this.bufPos = position - this.filePos;
          }
          else
          {
              // Otherwise the buffer is emptied, so the next read refills from the new position.
              this.source.seek(position);
              this.filePos = position;
              this.bufLen = 0;
              this.bufPos = 0;
          }
       }
       catch (IOException ex)
       {
          PdfErrors.report(ex.getMessage());
       }
   }


} /* end class RangeStream definition */
