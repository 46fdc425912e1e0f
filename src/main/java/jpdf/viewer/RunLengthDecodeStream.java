/*
 * Decodes run-length data from another ByteSource, one run at a time. A length byte below 128 is
 * followed by length + 1 literal bytes. A length byte above 128 is followed by one byte that is
 * repeated 257 - length times. A length of 128, or the end of input, ends the data. For example, 2
 * followed by three bytes yields those three bytes, and 254 followed by one byte yields it three
 * times. No run exceeds 128 bytes, well within the 256-byte buffer.
 */
package jpdf.viewer;

import java.io.IOException;

class RunLengthDecodeStream extends ByteSource
{
   private ByteSource source;

   private static final int BUFFER_SIZE = 256;
   private byte[] buffer = new byte[BUFFER_SIZE];
   private int bufferPos;
   private int bufferLen;

   private boolean endOfData;

   RunLengthDecodeStream(ByteSource source)
   {
      this.source = source;
      bufferLen = 0;
      bufferPos = 0;
      endOfData = false;
   }

   void close()
   {
      source.close();
   }

   /** returns false at the end of the data */
   private boolean fillBuffer()
   {
      if (endOfData)
      {
         return false;
      }
      int length = source.read();
      int i;
      if ((length == 128) || (length == -1))
      {
         endOfData = true;
         return false;
      }
      else if (length < 128)
      {
         length += 1;
         for (i = 0; i < length; i++)
         {
            buffer[i] = (byte)source.read();
         }
      }
      else
      {
         length = 257 - length;
         int repeat = source.read();
         for (i = 0; i < length; i++)
         {
            buffer[i] = (byte)repeat;
         }
      }
      bufferPos = 0;
      bufferLen = length;
      return true;
   }

   ByteSource getSourceStream()
   {
      return source.getSourceStream();
   }

   /**
    * Consumes one byte; peek below returns the same byte without advancing. Both refill the buffer
    * only once it is used up.
    */
   int read()
   {
      if (    (bufferPos >= bufferLen)
           && (fillBuffer() == false))
      {
         return -1;
      }
      return buffer[bufferPos++] & 0xFF;
   }

   PdfDictionary getDictionary()
   {
      return source.getDictionary();
   }

   int getOffset()
   {
      return source.getOffset();
   }

   int peek()
   {
      if (    (bufferPos >= bufferLen)
           && (fillBuffer() == false))
      {
         return -1;
      }
      return buffer[bufferPos] & 0xFF;
   }

   public static void runFromFile(String[] args)
   {
      if (args.length != 1)
      {
         System.err.println(
                 "Usage: java jpdf.RunLengthStream <filename>");
         return;
      }
      PdfFile pdfFile = null;
      try
      {
         pdfFile = new PdfFile(args[0]);
      }
      catch (IOException e)
      {
         System.err.println("I/O error: " + e.getMessage());
         return;
      }
      // Treats the whole file from offset 0 as encoded input and prints each decoded byte as a
      // char.
      ByteSource encoded = new SubStream(pdfFile, 0, -1, null);
      ByteSource decoded = new RunLengthDecodeStream(encoded);
      decoded.open();
      int c;
      while ((c = decoded.read()) != -1)
      {
         System.out.print((char)c);
      }
   }

   /**
    * Resets the buffer and the end flag along with reopening the source, so decoding restarts from
    * the first run.
    */
   void open()
   {
      source.open();
      bufferLen = 0;
      bufferPos = 0;
      endOfData = false;
   }
}
