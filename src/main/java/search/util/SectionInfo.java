/*
 * Holds a path of up to eight bytes with its length and a document level. Paths can be copied,
 * sliced, appended, compared and stored in a RandomAccessFile as a length byte, a level byte and
 * the path bytes. setFromInt and toInt treat the path as a big-endian unsigned number.
 */
package search.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

/**
 * A section path of up to eight bytes together with its document level.
 */

public class SectionInfo {

    public byte length;                 /* Length of path */
    public byte pathBytes[] = new byte [8];
    public byte documentLevel;          /* Document level of this section */
    private static final int  MAX_LENGTH = 8;
    private static final int MAX_INT_BYTES = 4;
    public static final byte UNSET = (byte)-1;

    public SectionInfo()
    {
        this.length = 0;
        this.documentLevel = UNSET;
    }

    public SectionInfo(SectionInfo si){

        this.length = si.length;
        this.documentLevel = si.documentLevel;                
        for (int i = 0; i < si.length; i++)
            this.pathBytes[i] = si.pathBytes[i];
    }

    /**
     * Copies bytes start..end; a negative end means up to the last byte. For a source of length 5,
     * start 1 and end -1 give bytes 1 to 4. An end at or past the source length, or a bad range,
     * leaves an empty path. The level is never copied.
     */
    public SectionInfo(SectionInfo si, int start, int end)
    {
        this.length = 0;
        documentLevel = UNSET;

        if (end >= si.length){ 
            return;
        }

        if (end < 0) end = si.length - 1;
        if (end < 0 || start < 0 || start > end){
            return;
        }

        this.length = (byte)(end - start + 1);
        for (int i = 0; i < this.length; i++)
            pathBytes[i] = si.pathBytes[start + i];
    }

    /**
     * If the combined length would pass eight bytes, nothing is appended. The document level is
     * unchanged.
     */
    public void append(SectionInfo si){
     
        if (this.length + si.length > MAX_LENGTH)
            return;
        for (int i = 0; i < si.length; i++)
            this.pathBytes[this.length + i] = si.pathBytes[i];
        this.length += si.length;

    }

    /**
     * Bytes needed for a non-negative value: 255 gives 1, 256 gives 2 and 65536 gives 3. A double
     * bound avoids int overflow.
     */
    public static byte byteLength (int inValue)
    {
        byte n = 1;
        double bd = 256.0;
        double b = 256;
        int d = inValue;
        while (d >= bd){
            bd *= b;
            n++;
        }
        return n;
    }

    /**
     * Ignores documentLevel.
     */
    public boolean samePathAs(SectionInfo si){

        if (this.length != si.length)
            return false;
        for (int i = 0; i < this.length; i++)
            if (this.pathBytes[i] != si.pathBytes[i])
                return false;
        return true;

    }

    /**
     * A negative length byte is reported as end of file.
     */
    public void read(RandomAccessFile fi) throws ConfigException2, EOFException, IOException
    {
        byte n = fi.readByte();                /* read length of path followed by documentLevel byte */

        if (n < 0) 
            throw new EOFException("EOF at first byte of path");
        else if (n > MAX_LENGTH) 
            throw new ConfigException2("Read out of range path");

        this.length = n;
        this.documentLevel = fi.readByte();
        fi.read(this.pathBytes, 0, this.length);
    }

    /**
     * Compares unsigned bytes over the shared prefix, so path 1.200 is not less than 1.5. If one
     * path is a prefix of the other, both directions return false.
     */
    public boolean isLessThan(SectionInfo si){

        int minLength = Math.min(length, si.length);
 
        for (int i = 0; i < minLength; i++){

            if (this.pathBytes[i] != si.pathBytes[i])
                return FileUtil.unsignedByte(this.pathBytes[i]) < FileUtil.unsignedByte(si.pathBytes[i]);
        }
        return false;
    }

    /**
     * An empty path writes nothing.
     */
    public void write(RandomAccessFile fo) throws IOException{

        if (this.length == 0)
            return;

        try{ 
            fo.writeByte(this.length);
            fo.writeByte(this.documentLevel);
            fo.write(this.pathBytes, 0, this.length);
        }
        catch (IOException e){
            throw new IOException("Write path error");   
        }

    }

    public void dump (PrintStream ps)
    {
        ps.print("path: ");
        for (int i = 0; i < this.length; i++){
            ps.print(FileUtil.unsignedByte(this.pathBytes[i]));
            if (i < this.length - 1)
                ps.print(".");
        }
        ps.println();
        ps.println("documentLevel: "+this.documentLevel);
    }
   
    /**
     * Writes i big-endian into nBytes bytes: 258 with nBytes 2 gives {1, 2}. i must fit in nBytes,
     * for example byteLength(i). Zero or a negative value leaves all bytes zero.
     */
    public void setFromInt(int i, byte nBytes) throws ConfigException2{

        byte number[]= new byte [MAX_INT_BYTES];

        if (nBytes > MAX_INT_BYTES)
            throw new ConfigException2();
        
        for (int j = 0; j < nBytes; j++) number[j] = (byte)(0);

        int n = 0;
        while (i > 0){        
            number[nBytes - 1 - n] = (byte)(i & 0x00ff);
            i = i >>> 8;
            n++;
        }

        this.setBytes(number,nBytes);
    }

    /**
     * A length over eight is ignored. The level is untouched.
     */
    public void setBytes(byte b[], byte len){

        if (len > MAX_LENGTH)
            return;

        this.length = len;
        for (int i = 0; i < this.length; i++)
            this.pathBytes[i] = b[i];
    }

    /**
     * Inverse of setFromInt: {1, 2} gives 2 + 1*256 = 258.
     */
    public int toInt() throws ConfigException2
    {
        int n; int f = 1; int total = 0;

        if (this.length > MAX_INT_BYTES)
            throw new ConfigException2();

        for (int j = length - 1; j >= 0; j--){
            n = FileUtil.unsignedByte(this.pathBytes[j]);
            total += n * f;
            f = f << 8;
        }
        return total;
    }
}
