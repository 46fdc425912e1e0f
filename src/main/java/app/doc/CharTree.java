package app.doc;

import app.index.invert.IndexConstants;
import itm.nr.index2.NodeChoiceLettersLimitException;
import search.util.CompressedInt;
import search.util.FileUtil;
import search.util.Holder;
import search.util.Log;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
* Reads the character tree index file (.ct) together with its
* accelerator file (.acc).
*/
public class CharTree implements PageHit, IndexConstants {
    private FileInputStream inputStream = null;
    /**
     * True when a user prefix was given; the index files are then not opened.
     */
    public boolean userMode;
    protected String userPrefix, treeFileName;
    protected String accelFileName;
    protected int blockSize, addressSize, headerLength, accelLength;
    protected RandomAccessFile treeFile, accelFile, unusedFile;
    protected byte accelBuffer[];
    protected int accelBytesRead;
    protected byte treeBuffer[];
    protected boolean hasTagSeven, hasTagEight, hasTagNine, hasTagEleven,
            hasTagTwelve, hasAccelFields, hasTagFourteen, hasTagFifteen;
    /*
    * Set to 0 when header field 10 is present, 1 otherwise.
    */
    public short fieldMode;
    /**
     * Scratch space for one compressed int. readCompressedInt fills at most five bytes here.
     */
    protected byte smallBuffer[] = new byte[5];
    /**
     * Holds the letters of every open branch node as a stack. readNode keeps the total under 4094.
     */
    private byte[] textBuffer;
    private WordExtractor cache;
    private String currentWord;
    /**
     * First and last textBuffer index of the branch letters at each level. There are 512 entries,
     * so the tree depth must stay below 512.
     */
    private int nodeStart[] = new int[51200 / 100];
    private int nodeEnd[] = new int[51200 / 100];
    protected int textLength;
    private int pendingFlag = 0; /* pendingFlag:
                                   value read from the last type 3 record;
                                   when non-zero, a '\0' is appended to the
                                   word before the next type 2 record
                                */

    private Holder compressedReader;
    private String prefix;
    private SearchHit currentNode;
    protected Vector nodes = new Vector();

    /**
     * Initializes the access structures needed
     * to use the CharTree that is loaded into memory.
     *
     * @param  indexBase           The basic file name and path for the set of
     *                             index files needed to support the
     *                             CharTree.
     * @param  userPrefix          The prefix for indeices by this user.
     * @exception  IOException     Thrown if an unrecoverable I/O error occurs
     *                             while the CharTree is being read.
     */
    public CharTree(String indexBase, String userPrefix) throws IOException {
        super();
        this.textBuffer = new byte[4096];
        this.treeFileName = indexBase + ".ct";
        this.accelFileName = indexBase + ".acc";
        this.userPrefix = userPrefix;
        this.addressSize = 0;
        // With a user prefix, treeFile and accelFile stay null, and readTree and close need them.
        if (this.userPrefix.length() == 0) {
            this.userMode = false;
            // The files must be open before their lengths are taken. readHeader seeks to offset 0
            // itself.
            this.openFiles();
            boolean ready = false;
            try {
                this.initAccelLength();
                /* Get Ctree location dimensions */
                this.initAddressSize();
                this.readHeader();
                ready = true;
            } finally {
                if (!ready) {
                    this.finalize();
                }
            }
        } else {
            this.userMode = true;
        }
        this.compressedReader = new Holder();
    }

    /**
     * Closes the CharTree and the associated
     * accelerator file after a search is completed.
     *
     * @exception  IOException     Thrown if an unrecoverable I/O error occurs
     *                             while the CharTree is being read.
     */
    public void close() throws IOException {
        try {
            this.treeFile.close();
            this.accelFile.close();
        } catch (IOException ctreeClose) {
            throw new IOException("CT: closeCtree");
        }
    }

    /**
     * Recursively call the character tree load routine to read character node
     * sub-trees into memory.
     *
     * @param  level               The current level within the character tree
     *                             as a whole.
     * @return                     The level passed in, or 0 when the end of
     *                             the file was reached.
     * @exception  NodeChoiceLettersLimitException  Thrown when the node letters do not
     *                             fit in the text buffer.
     * @exception  IOException     Thrown if an unrecoverable I/O error occurs
     *                             while the CharTree is being read.
     */
    public int readNode(int level) throws NodeChoiceLettersLimitException, IOException {
        int nodeLetters_p, eptr = level, nodeLetters_e, cptr;
        short nodeHeader;
        char nodeLetters_t;

        try {
            // In the node header, the top two bits give the node type and the low six bits give
            // the letter count. A count of 63 means the real count (0-255) is in the next byte.
            // Example: 0x85 is type 2 with 5 letters.
            nodeHeader = (short) this.treeFile.readByte();
        } catch (EOFException clo) {
            // Zero tells the caller the end of file was reached. At level 0, a normal return is
            // also 0.
            return 0;
        }

        nodeLetters_t = (char) (nodeHeader & ((short) 0xff));
        nodeLetters_p = nodeHeader & (short) 0x003f;
        if (nodeLetters_p == 63) { // AND 63 -> 0x003f
            nodeLetters_p = (short) this.treeFile.readByte() & (short) 0xff;
        }
        cptr = nodeLetters_p;
        nodeLetters_e = ((short) 0xff & nodeHeader) >> 6;
        // Type 0 is a branch. Its letters are copied into textBuffer first because each child read
        // moves the file position.
        if (nodeLetters_e == 0) {
            if (this.textLength + cptr > 4094)
                throw new NodeChoiceLettersLimitException();
            /* Read the node letters into the text buffer */
            this.nodeStart[level] = this.textLength;
            this.nodeEnd[level] = this.textLength + cptr - 1;
            for (int i = 0; i < cptr; i++) {
                this.textBuffer[this.textLength++] = this.treeFile.readByte();
            }
            // A non-zero letter extends the word, and its subtree sits one level down. A zero
            // letter reads its subtree at the same level with no character, and that result is not
            // tested for end of file.
            for (int letter = this.nodeStart[level]; letter <= this.nodeEnd[level]; letter++) {
                boolean hit = false;
                if (this.textBuffer[letter] != 0) {
                    this.currentWord += (char) (this.textBuffer[letter] & 0xff);
                    hit = true;
                }
                if (this.readNode(hit ? level + 1 : level) == 0 && this.textBuffer[letter] != 0) {
                    return 0;
                }
                // Cuts the word back to this level's length before the next letter. This also
                // drops whatever a leaf below appended.
                this.currentWord =
                    this.currentWord.substring(0, level);
            }
            // Pops this node's letters so later branches reuse the space.
            this.textLength -= cptr;
            if (eptr > 0) {
                this.currentWord =
                    this.currentWord.substring(0, eptr - 1);
            }
            return eptr;
        }
        // Type 1 is a chain. Its letters lie on one path, so they go straight into the word and a
        // single child follows.
        if (nodeLetters_e == 1) { // 64 -> 01
            for (int i = 0; i < cptr; i++) {
                this.currentWord +=
                    (char) (this.treeFile.readByte() & (short) 0xff);
                level++;
            }
            if (this.readNode(level) == 0) {
                return 0;
            }
            if (eptr > 0) {
                this.currentWord =
                    this.currentWord.substring(0, eptr - 1);
            }
            return eptr;
        }
        // Type 2 is a leaf. It completes the word and builds a hit, and it leaves the word
        // untrimmed for the calling branch to cut.
        if (nodeLetters_e == 2) {
            if (this.pendingFlag != 0) {
                this.currentWord += (char) 0;
            }
            for (int i = 0; i < cptr; i++) {
                this.currentWord +=
                    (char) (this.treeFile.readByte() & (short) 0xff);
                level++;
            }
            currentNode = new SearchHit();
            currentNode.word = this.prefix + this.currentWord;
            if (this.pendingFlag != 0)
            {
                this.pendingFlag = 0;
            }
            // The bytes read after a leaf must match the header fields exactly. Otherwise the next
            // header byte is taken from inside data. With field 10, two fixed-size ints are read
            // and dropped.
            if (this.fieldMode == 0) {
                FileUtil.readInt(treeFile);
                FileUtil.readInt(treeFile);
                return eptr;
            }
            // Field 13 gives a compressed ref and link. Words containing '!' are read but not
            // kept.
            if (this.hasAccelFields) {
                this.readCompressedIntFully(this.smallBuffer);
                int ref = CompressedInt.decodeEncodedInt(this.smallBuffer);
                currentNode.count = ref;
                this.readCompressedIntFully(this.smallBuffer);
                ref = CompressedInt.decodeEncodedInt(this.smallBuffer);
                currentNode.position = ref;
                if(currentNode.word.indexOf('!') == -1) nodes.addElement(currentNode);
                return eptr;
            }
            if (this.hasTagEight) {
                this.readCompressedIntFully(this.smallBuffer);
                CompressedInt.decodeEncodedInt(this.smallBuffer);
            }
            return eptr;
        }
        // Type 3 sets pendingFlag for the following leaf, then reads the next node at the same
        // level.
        if (nodeLetters_e == 3) {
            this.readCompressedIntFully(this.smallBuffer);
            this.pendingFlag =
                CompressedInt.decodeEncodedInt(this.smallBuffer);
            if (this.readNode(level) == 0) {
                return 0;
            }
        }
        return eptr;
    }

    /**
     * Read Character tree nodes into memory from pointer ptr in the .ct
     * file.
     *
     * @param  ptr                 The position that contains the start of a
     *                             CharTree.
     * @param  prefix              The prefix put in front of every word read.
     * @exception  NodeChoiceLettersLimitException  Thrown when the node letters do not
     *                             fit in the text buffer.
     * @exception  IOException     Thrown if an unrecoverable I/O error occurs
     *                             while the CharTree is being read.
     */
    public void readTree(int ptr, String prefix)
        throws IOException, NodeChoiceLettersLimitException {
        // Clears the letter stack and level bounds. nodes is not cleared, so hits from successive
        // calls accumulate.
        this.textLength = 0;
        int[] nodeStart = this.nodeStart;
        for (int k = 0; k < 512; k++) {
            nodeEnd[k] = -1;
            nodeStart[k] = -1;
        }
        // Offsets inside the header are moved forward to the first node.
        if (ptr < this.headerLength) {
            /* Minimum location is right after the header */
            ptr = this.headerLength;
        }
        this.treeFile.seek(ptr);
        /* Then read all the words from this position */
        this.currentWord = "";
        this.prefix = prefix;
        this.readNode(0);
        // One extra byte is read to check that the walk consumed the rest of the file. The outcome
        // only changes the log message.
        try {
            this.treeFile.readByte();
        } catch (EOFException clo) {
            Log.log(this.getClass().getName(), "dumpTree(): EOFException raised.\n", 2);
            return;
        }
        Log.log(this.getClass().getName(), "dumpTree(): prefix=" + this.prefix + "; EOF not reached.\n", 2);
    }

    /**
     * The files are null in user mode, hence the checks. Close errors are ignored.
     */
    protected void finalize() {
        if (treeFile != null) try {
            treeFile.close();
        } catch (IOException ioe) {
        }
        if (accelFile != null) try {
            accelFile.close();
        } catch (IOException ioe) {
        }
    }

    /**
     * Find the byte-address size of the .ct file.
     *
     * @exception  IOException     Thrown if an unrecoverable I/O error occurs
     *                             while the CharTree is being read.
     */
    public void initAddressSize() throws IOException {
        try {
            // Example: a 70,000-byte file is over 0xffff, so addresses take 3 bytes. Files over
            // 16,777,215 bytes take 4.
            int length = (int) treeFile.length();
            if (length > 0xffffff) {
                this.addressSize = 4;
            } else if (length > 0xffff) {
                this.addressSize = 3;
            } else {
                this.addressSize = 2;
            }
            this.treeFile.seek((long) 0);
        } catch (IOException ioe) {
            throw new IOException("CT: getAddressSize");
        }
    }

    /**
     * Reads the header of the Character Tree File.
     *
     * @exception  IOException     The Character Tree does not contain a
     *                             header, or there's an I/O error during the
     *                             read.
     */
    public void readHeader() throws IOException {
        byte header[] = new byte[2048];
        /* Make sure there is a header */
        this.treeFile.seek((long) 0);
        // The first byte must be a type 3 node header, that is, both top bits set.
        short mode =
            (short) ((((short) this.treeFile.readByte()) & ((short) 0xff)) >>>
            6);

        if (mode != 3) {
            throw new IOException("Missing header in character tree!.");
        }
        /* Load the header */
        short c1, c2, c3, c4;
        c1 = (short) (this.treeFile.readByte() & 0xff);
        c2 = (short) (this.treeFile.readByte() & 0xff);
        c3 = (short) (this.treeFile.readByte() & 0xff);
        c4 = (short) (this.treeFile.readByte() & 0xff);
        // This is the big-endian payload length. It must not exceed 2048, the header buffer size.
        int nbytes = (c1 << 24) + (c2 << 16) + (c3 << 8) + c4;

        if (this.treeFile.read(header, 0, nbytes) != nbytes) {
            throw new IOException("Input error reading header.");
        }

        /* Find how long the header is */
        this.headerLength = nbytes + 5;
        /* Initialize all tagged fields to false */
        this.hasTagEleven = false;
        this.hasTagNine = false;
        this.hasTagEight = false;
        this.hasTagSeven = false;
        this.hasTagFifteen = false;
        this.hasTagFourteen = false;
        this.hasAccelFields = false;
        this.hasTagTwelve = false;
        this.fieldMode = 1;
        /* Parse the header */
        String str = new String(header, 0, nbytes);
        int offset;
        // Each field reads "<N/...>" with N from 1 to 16. N runs up to the first '/' left in str,
        // so no '/' may come before the '<'. The loop only moves on by cutting past '>', so every
        // field needs one. Fields 1-6 are accepted and ignored, and a non-numeric N throws
        // NumberFormatException.
        while ((offset = str.indexOf('<')) != -1) {
            int fieldNo =
                Integer.parseInt(
                    str.substring(
                        offset + 1,
                        str.indexOf('/')));
            if (fieldNo < 1 || fieldNo > 16) {
                throw new IOException(
                    "Unrecognizable field in header.");
            }
            switch (fieldNo) {
                case 7 :
                    this.hasTagSeven = true;
                    break;
                case 8 :
                    this.hasTagEight = true;
                    break;
                case 9 :
                    this.hasTagNine = true;
                    break;
                case 10 :
                    this.fieldMode = (short)0;
                    break;
                case 11 :
                    this.hasTagEleven = true;
                    break;
                case 12 :
                    this.hasTagTwelve = true;
                    break;
                case 13 :
                    this.hasAccelFields = true;
                    break;
                case 14 :
                    this.hasTagFourteen = true;
                    break;
                case 15 :
                    this.hasTagFifteen = true;
                    break;
                case 16 :
                    // Field 16 carries "=number>", and the number goes into blockSize.
                    if ((offset = str.indexOf('=')) != -1) {
                        str =  str.substring(offset+1);
                        offset = str.indexOf(">");
                        this.blockSize = 
                            Integer.parseInt(
                                str.substring(0, offset));
                    }
                    break;
            }
            if ((offset = str.indexOf(">")) != -1) {
                str = str.substring(offset+1);
            }
        }
    }

    public Vector getNodes() {
        return this.nodes;
    }

    /**
     * Opens the files in preparation for Search Mode processing operations
     *
     * @exception  IOException     Thrown if one of the index files can't be
     *                             opened
     */
    public void openFiles() throws IOException {
        try {
            // Each failure is rethrown with the file name; the cause is not kept.
            this.treeFile =
                new RandomAccessFile(this.treeFileName, "r");
        } catch (IOException ioe1) {
            throw new IOException("openFilesSearchMode(): Unable to open primary input " + this.treeFileName);
        }
        try {
            this.accelFile = new RandomAccessFile(this.accelFileName, "r");
        } catch (IOException ioe1) {
            throw new IOException(
                "openFilesSearchMode(): Unable to open accelerator input "
                    + this.accelFileName);
        }
    }

    /**
     * Reads a compressed-encoded int from the character tree.
     *
     * @param  buffer       The buffer into which the int is to be placed
     * @return      The number of bytes needed to hold the int
     */
    public int readCompressedInt(byte buffer[]) {
        int bfp = 0;
        try {
            buffer[bfp] = this.treeFile.readByte();
            short mask = 0x0080;
            bfp++;
            // The length is coded in the first byte: each zero bit before its highest set bit adds
            // one byte. Example: 0x40 gives two bytes and 0x08 gives five, the most smallBuffer
            // holds. On an I/O error, the bytes read so far are counted and the error is only
            // logged.
            while (((short) buffer[0] & 0xff & mask) == 0) {
                buffer[bfp] = this.treeFile.readByte();
                mask >>= 1;
                bfp++;
            }
        } catch (IOException ioe) {
            Log.log(getClass().getName(), "readCompressedInt(): IOException raised!\n", 1);
        }
        return bfp;
    }

    /**
     * Reads a compressed-encoded int and throws if fewer bytes than its
     * length byte calls for could be read.
     */
    private void readCompressedIntFully(byte buffer[]) throws IOException {
        int n = this.readCompressedInt(buffer);
        if (n == 0 || n != Integer.numberOfLeadingZeros(buffer[0] & 0xff) - 23) {
            throw new IOException("Incomplete compressed int in character tree.");
        }
    }

    /**
     * Reads a compressed-encoded int from the given data, starting at the
     * position held by the holder, which is moved past the bytes read.
     */
    public int readCompressedIntFrom(byte[] buffer, byte[] listOfData, Holder compressedReader) { 
        short mask = 0x0080;
        int bfp = 0;
        // Same length rule as readCompressedInt. The holder's value ends on the byte after the
        // int.
        buffer[bfp] = listOfData[compressedReader.value++];
        bfp++;
        while (((short) buffer[0] & 0xff & mask) == 0) {
            buffer[bfp] = listOfData[compressedReader.value++];
            mask >>= 1;
            bfp++;
        }
        return bfp;
    }

    /**
     * Find the size of the acceleration file.
     *
     * @exception  IOException     Thrown if an unrecoverable I/O error occurs
     *                             while the acceleration is being read.
     */
    public void initAccelLength() throws IOException {
        accelLength = (int) this.accelFile.length();
    }
}
