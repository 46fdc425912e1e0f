package search.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides static helper methods for files, characters and
 * strings.
 */

public class FileUtil {
    
    /**
     * Cycles through 0 to 9999 in nextTempFileName and is combined with the current time to vary
     * temporary file names.
     */
    public static int _tempCounter = 0;

    /**
     * This method appends a named file to a RandomAccessFile.
     * @param dest The destination RandomAccessFile.
     * @param source The name of the source file to be appended to the destination
     * file.
     * @exception IOException Thrown if an error occurs.
     */
    public static void appendFile(RandomAccessFile dest, String source)
    throws IOException {
        DataInputStream in;
        try {
            in = new DataInputStream(new FileInputStream(source));
        } catch (IOException e) {
            // The new exception replaces the caught one, so only the file name reaches the caller.
            throw new IOException("Unable to open input file: "+source);
        }
        // Copies one byte per call. Any IOException from readByte, not only end of file, ends the
        // copy without being passed on.
        while (true) {
            byte b;
            try {
                b = in.readByte();
            } catch (IOException e) {
                break;
            }
            dest.writeByte(b);
        }
        in.close();
    }
    
    /**
     * This method converts a signed byte value to an unsigned value.
     * @param b The signed byte value.
     * @return The unsigned value as a short (16-bit).
     */
    public static short unsignedByte (byte b) {
        // Adding 256 maps negative bytes into 128 to 255, so -1 becomes 255 and -128 becomes 128.
        // The result is always 0 to 255.
        return (b < 0) ? (short)(b+256) : (short)(b);
    }
    
    /**
     * This method copies the contents of a source file to a destination
     * file.  An existing destination file is overwritten.
     * @param fromFileName The source file name.
     * @param toFileName The destination file name.
     * @exception IOException Thrown if a file cannot be opened or an error
     * occurs reading or writing the data.
     */
    public static void copyFile (String fromFileName, String toFileName)
    throws IOException {
        FileInputStream in = new FileInputStream(fromFileName);
        FileOutputStream out;
        try {
            out = new FileOutputStream(toFileName);
        } catch (IOException e) {
            // The input is already open here, so it is closed before the exception is passed on.
            in.close();
            throw e;
        }
        BufferedInputStream inStream = new BufferedInputStream(in);
        BufferedOutputStream outStream = new BufferedOutputStream(out);
        int n;
        int N = 2048;
        byte buffer[] = new byte[N];
        try {
            // read returns -1 only at end of stream. A zero-length read writes nothing and the
            // loop continues.
            while ((n = inStream.read(buffer,0,N)) >= 0) {
                outStream.write(buffer,0,n);
            }
        } catch (IOException e) {
            // On this path nothing is flushed, so the destination may keep only part of the data.
            inStream = null;
            in.close();
            out.close();
            throw e;
        }
        // The buffered wrapper is never closed, so this flush must come before out.close or
        // buffered bytes are lost.
        outStream.flush();
        inStream = null;
        in.close();
        out.close();
    }
    
    /**
     * This method deletes a named file.
     * @param tag The name to be used in any logging messages produced.
     * @param fileName The name of the file to be deleted.
     * @return True if the file is deleted successfully; otherwise, false.
     */
    public static boolean deleteFile (String tag, String fileName) {
        boolean ok = true;
        File tempFile = new File(fileName);
        // A file that does not exist counts as deleted. Only a failed delete of an existing file
        // logs and returns false.
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                Log.log(tag,"Failed to delete "+fileName,Log.ERROR);
                ok = false;
            }
        }
        return ok;
    }
    
    /**
     * This method reads an (integer) value from a RandomAccessFile.
     * @param raf The RandomAccessFile from which the value is to be read.
     * @return The (integer) value read from the file.
     * @exception IOException Thrown if an error occurs.
     */
    public static int readInt (RandomAccessFile raf) throws IOException {
        return raf.readInt();
    }
    
    /**
     * This method logs how much memory is available both <I>before</I>
     * and <I>after</I> a full garbage collection has been performed.
     */
    public static void logFullGC() {
        String tag = "fullGC";
        Runtime runtime = Runtime.getRuntime();
        long memory;
        memory = runtime.freeMemory();
        Log.log(tag,"memory (before) = "+memory+" bytes",Log.DEBUG);
        // Finalization runs before gc. The two-second sleep gives the collector time before the
        // second reading. An interrupt only shortens the wait.
        runtime.runFinalization();
        runtime.gc();
        try {
            Thread.yield();
            Thread.sleep(2000);
        } catch (InterruptedException e) {}
        memory = runtime.freeMemory();
        Log.log(tag,"memory (after) = "+memory+" bytes",Log.DEBUG);
    }
    
    /**
     * This method breaks a string into tokens.
     * @param inString The string to be tokenised.
     * @param delimiters The delimiters to be used for identifying tokens.
     * @return A vector of the tokens accumulated.
     */
    public static Vector tokenize (String inString, String delimiters) {
        Vector tokens = new Vector();
        // Null input gives an empty vector. Delimiters are never returned as tokens.
        if (inString != null) {
            StringTokenizer tokenizer = new StringTokenizer(inString,
                    delimiters);
            while (tokenizer.hasMoreTokens()) {
                tokens.addElement(tokenizer.nextToken());
            }
        }
        return tokens;
    }

    /* Combines four bytes, most significant first, into an int */
    public static int bytesToInt (byte[] bytes)
    {
        // Needs at least four elements. The lower three bytes are taken unsigned, so {0,0,1,2}
        // gives 258 and {0,0,0,-56} gives 200.
        return (
            ((bytes[0] << 24) |
            ((bytes[1] & 0xff) << 16) |
            ((bytes[2] & 0xff) << 8) |
                    (bytes[3] & 0xff)));
    }

    /* ASCII letters and digits, Latin-1 letters and a few other characters */
    public static boolean isNameChar (char c)
    {
        // The ranges cover a-z, A-Z, 0-9, and 192-256 without 247. The switch accepts further
        // single characters.
        if ((c > 96) && (c < 123)) return true;
        if ((c > 64) && (c < 91)) return true;
        if ((c > 47) && (c < 58)) return true;
        if ((c > 191) && (c < 247)) return true;
        if ((c > 247) && (c < 257)) return true;
        switch (c){
            case (char)128:
            case (char)138:
            case (char)140:
            case (char)142:
            case (char)156:
            case (char)159:
            case (char)161:
            case (char)162:
            case (char)165:
            case (char)167:
            case (char)181:
            case (char)182: return true;
        }
        return false;
    }

    public static boolean isDigit (char c)
    {
        // Accepts 48 to 57, which are '0' to '9'.
        if ((c > 47) && (c < 58)) return true;
        else return false;
    }

    public static boolean isPathPunctuation (char c)
    {
        if (c == '-' || c == '/' || c == '.' || c == '\''
            || c == '&' || c == '_' || c == '\\' ) return true;
        else return false;
    }

    /* Printable ASCII characters that are neither letters nor digits */
    public static boolean isSpecialChar (char c)
    {
        // Accepts 33-47, 58-64, 91-96 and 124-126. Space and 123 fall outside every range.
        if ((c > 32) && (c < 48)) return true;
        if ((c > 57) && (c < 65)) return true;
        if ((c > 90) && (c < 97)) return true;
        if ((c > 123) && (c < 127)) return true;
        return false;
    }


    /* Same as isNameChar, but without digits */
    public static boolean isNameCharExtended (char c)
    {
        // Same ranges and switch as isNameChar, without 48 to 57.
        if ((c > 64) && (c < 91)) return true;
        if ((c > 96) && (c < 123)) return true;
        if ((c > 191) && (c < 247)) return true;
        if ((c > 247) && (c < 257)) return true;
        switch (c){
            case (char)128:
            case (char)138:
            case (char)140:
            case (char)142:
            case (char)156:
            case (char)159:
            case (char)161:
            case (char)162:
            case (char)165:
            case (char)167:
            case (char)181:
            case (char)182: return true;
        }
        return false;
    }

    /**
     * This method generates a unique name for a temporary file.
     * @return Returns a new name for a temporary file.
     * @exception IOException Thrown if no unused name is found.
     */
    public static synchronized String nextTempFileName()
    throws IOException {
        // Names take the form home/tmp<counter>_<millis>. Up to ten tries advance the counter each
        // time. Being synchronized, concurrent callers never use the same counter value.
        String file = AppSettings.getHomeDirectory()+File.separator+"tmp";
        for (int j = 0; j < 10; j++) {
            String newFile = file+String.valueOf(_tempCounter)+"_"+
              String.valueOf(System.currentTimeMillis());
            _tempCounter++;
            // Wraps so the counter part stays at four digits or fewer.
            if (_tempCounter > 9999) {_tempCounter = 0;}
            if (!new File(newFile).exists()) {
                return newFile;
            }
        }
        throw new IOException("Unable to generate temp file name");
    }
    
    /* Position in sin of the first character of chars found there, trying chars in order */
    public static int indexOfAnyFirst (String sin, String chars)
    {
        int pos;

        int count = chars.length();
        for (int i=0;i<count;i++){
            pos = sin.indexOf(chars.charAt(i));
            if (pos != -1) return pos;
        }
        return -1;
    }

    /* First position in S of any character of chars */
    public static int indexOfAnyOfFirst (String S, String chars)
    {
        // Returns the earliest position, so ("ab","ba") returns 0.
        int count = S.length();
        for (int i=0;i<count;i++){
            if (chars.indexOf (S.charAt(i))!= -1) 
                return i;
        }
        return -1;
        
    }


    /* Last position in sin of any character of chars */
    public static int lastIndexOfAny (String sin, String chars)
    {

        // An empty sin or chars returns -1.
        for (int i=sin.length()-1;i >= 0;i--){
            if (chars.indexOf(sin.charAt(i))!= -1) return i;
        }
        return -1;
    }

    /*
     * Last position in S of any character of span, searching only outside
     * the ranges given as start/end pairs in skipList.
     */
    public static int indexOfAnyBetween (String S, String span,
        Vector skipList)
    {
        // skipList holds start/end positions in pairs, and the boundary positions are themselves
        // skipped. The search runs after the last end, then in each gap from the end backwards,
        // then before the first start. With S "a,b(c,d)e", span "," and {3,7}, the result is 1.
        int i, j, k, size, v;
        String segment = "";

        if ((skipList == null) || (skipList.size() == 0)) return
        lastIndexOfAny (S, span);

        // An odd element count has no complete pairing and returns -1.
        if ((skipList.size() % 2) != 0) return -1;
        size = S.length();
        int elementsCount = skipList.size();
        // Elements are parsed from their text, so a non-integer element throws
        // NumberFormatException.
        v = Integer.parseInt( skipList.elementAt( elementsCount-1).toString());
        v++;
        // The bound check keeps substring(v) inside the string when the last end is at or past its
        // end.
        if ((v <= size-1) && ((k = lastIndexOfAny (S.substring (v), span))
            != -1)) return k+v;
        // i is each pair's start. Stopping at i > 1 makes the last gap the one between the first
        // end and the second start.
        for (i = skipList.size() - 2; i > 1; i -= 2) {   // from end to start
            v = Integer.parseInt(skipList.elementAt(i-1).toString());
            v++;               // start of 'between' span
            if (v > size-1) continue;
            k = Integer.parseInt (skipList.elementAt (i).toString());
            if (k >= size) segment = S.substring (v);   // inner end at or past string end
            else segment = S.substring(v,k);
            if (segment.length() == 0) {
                continue;
            }
            for (j = segment.length() - 1; j >= 0; j--) {
                if (span.indexOf (segment.charAt(j))!= -1) {
                    return j+v;
                }
            }
        }
        v = Integer.parseInt(skipList.elementAt(0).toString());
        // A first start of 0 leaves nothing before it, so the result is -1.
        if (v > 0)
            if (v >= size) {
                return lastIndexOfAny (S, span);
            } else {
                segment = S.substring (0,v);
                return lastIndexOfAny (segment, span);
            }
        else return -1;
    }

    /* Reads bytes up to a CR or LF and returns them as a string */
    public static String readLine(RandomAccessFile raf)
    throws IOException {
        // Each byte is cast to char after sign extension, so bytes above 127 become characters
        // near 0xFFFF.
        byte b;
        String string = "";
        // At end of file readByte throws EOFException, which also drops a last line that has no
        // terminator.
        while (true) {
            b = raf.readByte();
            if (b == '\r') {
                // a line feed right after the carriage return belongs to the same line end
                long pos = raf.getFilePointer();
                if (pos < raf.length() && raf.readByte() != '\n') raf.seek(pos);
                return string;
            }
            if (b == '\n') {
                return string;
            } else {
                string += (char)b;
            }
        }
    }

}
