/*
 * Extracts plain text from a document stored in a compound file. parseInto calls openDocument,
 * which reads the file header, builds the main and mini allocation tables, walks the directory for
 * the WordDocument and table streams, checks the header block at the start of WordDocument and
 * picks a format version. parseFib then sizes chars and fills it, either as one run at a header
 * offset or piece by piece through readClxTable. Every run goes through readStream and
 * readTextChunk, which follow sector chains, skip field codes and map characters through
 * convertSymbol while advancing charPos. sectorChain, wordSectors and wordSectorSize are set up by
 * openDocument and used by sectorOffset and the readers, and nextBuffer and nextNode read what
 * parsing left in chars.
 */
package app.doc;

import search.util.AppSettings;
import search.util.Extent2;
import search.util.FieldRecord;
import search.util.FileUtil;
import search.util.PropertyFile;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public class WordExtractor extends BaseParser implements TextSource {
    /**
     * Sector numbers of the mini stream container in chain order, built by buildSectorChain from
     * the root entry's start sector; sectorOffset uses entry i / 8 to place 64-byte sector i.
     */
    private int[] sectorChain;
    /**
     * Allocation table for the WordDocument stream: the mini table when that stream is under 4096
     * bytes, otherwise the regular table; set in openDocument.
     */
    private int[] wordSectors;
    /**
     * Sector size matching wordSectors, 64 or 512; readStream uses it for every run regardless of
     * the table it is handed.
     */
    private int wordSectorSize = 512;
    private int unusedCount;
    /**
     * Length of chars, taken from the sum of header fields in parseFib.
     */
    private int charTotal;
    /**
     * Write index while runs are decoded, then reset to 0 and used as the read index by nextBuffer
     * and nextChar.
     */
    private int charPos;
    private char[] chars;
    /**
     * Set by readDirectory when a second directory entry starts with WordDocument; parseFib then
     * reads version 8 text as one run instead of through the piece table.
     */
    private boolean hasDuplicateWordDoc = false;

    public WordExtractor(PropertyFile fields) {
        super(fields);
    }

    /**
     * Reads tLength bytes at lFileOffset and decodes them as 8-bit units, or as little-endian
     * 16-bit units when bUsesUnicode is set, appending converted characters to chars at charPos;
     * lTextOffset is not read here.
     */
    private boolean readTextChunk(Hashtable annotation) throws IOException {
        boolean usesUnicode = ((Boolean) annotation.get("bUsesUnicode")).booleanValue();
        int length = (int) ((Long) annotation.get("tLength")).longValue();
        byte[] tbuf = new byte[length];
        long offset = ((Long) annotation.get("lFileOffset")).longValue();
        source.seek((int) offset);
        readFully(tbuf, 0, tbuf.length);

        // Text between field begin (19) and field separator/end (20/21) is skipped
        boolean ignore = false;

        // Any exception, for example charPos reaching the end of chars or an odd byte count in
        // 16-bit mode, ends the loop for this chunk while the method still returns true.
        try {
            for (int i = 0; i < tbuf.length; i++) {
                byte low = tbuf[i];
                byte high = 0;
                if (usesUnicode) {
                    i++;
                    high = tbuf[i];
                }

                // Shift binds tighter than the masks, so this is (high << 8 & 0xFF00) | (low &
                // 0xFF); low 0x22 with high 0x20 gives 0x2022.
                int n = 0xFF00 & high << 8 | 0xFF & low;
                if (n == 19) ignore = true;
                else if (n == 20 || n == 21) ignore = false;
                else {
                    if (!ignore) {
                        // convertSymbol returns 0 for characters to drop, so only nonzero results
                        // advance charPos.
                        n = convertSymbol(n);
                        if (n != 0) chars[charPos++] = (char) n;
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return true;
    }

    /**
     * Copies one run of text starting at byte offset beginOffset within the stream whose chain
     * starts at dataStart, splitting it at sector boundaries into readTextChunk calls; returns
     * true only when every byte was consumed. length counts characters, so the byte count doubles
     * for 16-bit text.
     */
    private boolean readStream(long beginOffset, int length, boolean isUnicode, int dataStart, int[] sectorTable, int sectorCount) throws IOException {
        Hashtable hashtable = new Hashtable();
        int remainingBytes = 0;
        if (isUnicode) {
            remainingBytes = length * 2;
        } else {
            remainingBytes = length;
        }

        // Rejects negative sizes and offsets that would not fit the int cast below.
        if (remainingBytes < 0 || beginOffset < 0L || beginOffset > Integer.MAX_VALUE) {
            return false;
        }

        long abs = beginOffset;
        int innerOffset = (int) beginOffset;
        int currentSector = dataStart;

        while (currentSector != -2) {
            // Reaching zero ends the walk with success even if the chain continues.
            if (remainingBytes == 0) {
                return (remainingBytes == 0);
            }

            // Any sector number outside the table other than the -2 end marker aborts instead of
            // indexing out of range.
            if (currentSector < 0 || currentSector >= sectorTable.length) {
                return false;
            }

            // Whole sectors before the start offset are passed by following the chain; with
            // 512-byte sectors and beginOffset 1300, two sectors are skipped and reading starts
            // 276 bytes into the third.
            if (innerOffset >= wordSectorSize) {
                innerOffset -= wordSectorSize;
                currentSector = sectorTable[currentSector];
                continue;
            }

            hashtable.put("lFileOffset", new Long(sectorOffset(currentSector, wordSectorSize) + innerOffset));
            hashtable.put("lTextOffset", new Long(abs));
            // A chunk runs to the end of the current sector or the end of the run, whichever comes
            // first: 512 - 276 = 236 bytes in the example, or fewer if less remains.
            hashtable.put("tLength", new Long(Math.min(wordSectorSize - innerOffset, remainingBytes)));
            hashtable.put("bUsesUnicode", new Boolean(isUnicode));

            // Only the first chunk starts inside a sector; later chunks begin at offset 0 of their
            // sector.
            innerOffset = 0;
            int actualBytesToRead = Math.min(wordSectorSize - innerOffset, remainingBytes);
            if (!readTextChunk(hashtable)) {
                return false;
            }

            // abs and remainingBytes advance by the chunk size just read before moving to the next
            // sector.
            abs += ((Long) hashtable.get("tLength")).longValue();
            remainingBytes -= ((Long) hashtable.get("tLength")).longValue();
            currentSector = sectorTable[currentSector];
        }
        return (remainingBytes == 0);
    }

    /**
     * Records the chain starting at sector into sectorChain, following sectorTable for at most
     * sectorSize links; a first pass counts and range-checks the chain so the second pass can fill
     * an exactly sized array. A start of -2 leaves sectorChain null, which makes later 64-byte
     * reads fail in readChainBytes.
     */
    private boolean buildSectorChain(int sector, int[] sectorTable, int sectorSize) {
        int i = 0;
        int currentSector = sector;

        while (i < sectorSize && currentSector != -2) {
            if (currentSector < 0 || currentSector >= sectorTable.length) {
                return false;
            }
            currentSector = sectorTable[currentSector];
            i++;
        }

        if (i <= 0) {
            this.sectorChain = null;
            return true;
        } else {
            this.sectorChain = new int[i];

            currentSector = sector;
            // The second pass repeats the walk of the first, so every index read here was already
            // checked.
            for (i = 0; i < sectorSize && currentSector != -2; i++) {
                this.sectorChain[i] = currentSector;
                currentSector = sectorTable[currentSector];
            }

            return true;
        }
    }

    /**
     * Fills sectorTable from the allocation sectors listed in sectors, up to tableSize entries; i
     * counts the slots still empty, so a 300-entry table takes 128, 128 and then 44 entries from
     * three sectors.
     */
    private boolean readFatSectors(int[] sectors, int sectorCount, int[] sectorTable, int tableSize) throws IOException {
        int written = 0;
        int entriesRead = 0;

        for (int i = tableSize; entriesRead < sectorCount && i != 0; entriesRead++) {
            // Sector s starts at byte (s + 1) * 512 because the 512-byte header precedes sector 0.
            int n = (sectors[entriesRead] + 1) * 512;
            int fatEntriesReadFromSector = readFatBlock(sectorTable, i, n, written);

            if (fatEntriesReadFromSector == 0) {
                return false;
            }

            written += fatEntriesReadFromSector;
            i -= fatEntriesReadFromSector;
        }

        return true;
    }

    /**
     * Sizes chars from the header block and fills it by version: 6 and 7 read one run at fcClx
     * from the WordDocument stream, and 8 goes through readClxTable unless a second WordDocument
     * entry was seen. Returns false when flag bit 0x100 is set, when the size check fails, or when
     * nothing was read, which includes versions 6 and 7 with flag bit 0x4 set.
     */
    private boolean parseFib(Hashtable hashtable, int[] sectorTable, int sectorCount, int[] miniSectorTable, int miniSectorCount, byte[] fib, int version) throws IOException {
        boolean textRead = false;
        int wIdentValue = readUInt16(0, fib);
        // The result is passed to readStream as the 16-bit flag for the single-run reads.
        boolean wIdent = (wIdentValue == 32920 || wIdentValue == 32921 || wIdentValue == 42647 || wIdentValue == 42649);
        int fibFlags = readUInt16(10, fib);
        boolean isEncrypted = 0 != (fibFlags & 0x4);
        boolean fObfuscated = 0 != (fibFlags & 0x100);

        if (fObfuscated) return false;

        long fcClx = readInt32(24, fib);
        int lcbClx = 0, fcPlcfA = 0, lcbA = 0, fcPlcfB = 0, lcbB = 0, fcPlcfC = 0, lcbC = 0, fcPlcfD = 0;

        // The eight size fields sit 24 bytes earlier in version 6 and 7 headers than in later
        // ones.
        if (version == 6 || version == 7) {
            lcbClx = (int) readInt32(52, fib);
            fcPlcfA = (int) readInt32(56, fib);
            lcbA = (int) readInt32(60, fib);
            fcPlcfB = (int) readInt32(64, fib);
            lcbB = (int) readInt32(68, fib);
            fcPlcfC = (int) readInt32(72, fib);
            lcbC = (int) readInt32(76, fib);
            fcPlcfD = (int) readInt32(80, fib);
        } else {
            lcbClx = (int) readInt32(76, fib);
            fcPlcfA = (int) readInt32(80, fib);
            lcbA = (int) readInt32(84, fib);
            fcPlcfB = (int) readInt32(88, fib);
            lcbB = (int) readInt32(92, fib);
            fcPlcfC = (int) readInt32(96, fib);
            lcbC = (int) readInt32(100, fib);
            fcPlcfD = (int) readInt32(104, fib);
        }

        // The sum is taken in long so eight large int fields cannot wrap before the checks; it
        // must be positive and no larger than the WordDocument stream size.
        long textTotal = (long) lcbClx + fcPlcfA + lcbA + fcPlcfB + lcbB + fcPlcfC + lcbC + fcPlcfD;
        int[] wordDocInfo = (int[]) hashtable.get("WordDocument");

        if (textTotal <= 0L || wordDocInfo == null || textTotal > wordDocInfo[1]) {
            return false;
        }

        charTotal = (int) textTotal;

        chars = new char[charTotal];

        switch (version) {
            case 6:
            case 7:
                if (!isEncrypted) {
                    int[] streamInfo = (int[]) hashtable.get("WordDocument");
                    textRead = readStream(fcClx, charTotal, wIdent, streamInfo[0], wordSectors, sectorCount);
                }
                break;
            case 8:
                if (hasDuplicateWordDoc) {
                    int[] streamInfo = (int[]) hashtable.get("WordDocument");
                    textRead = readStream(fcClx, charTotal, wIdent, streamInfo[0], wordSectors, sectorCount);
                } else {
                    textRead = readClxTable(hashtable, sectorTable, sectorCount, miniSectorTable, miniSectorCount, fib);
                }
                break;
        }

        // charPos served as the write index while runs were decoded; resetting it lets nextBuffer
        // read from the first character.
        charPos = 0;
        return textRead;
    }

    /**
     * Reads the 128-byte directory entries held in the listed sectors, four per sector, and
     * records [start sector, size] for the first WordDocument, Data, 0Table and 1Table entries by
     * name prefix. An entry starting with Book or Workbook makes it return false at once.
     */
    private boolean readDirectory(Hashtable table, int[] sectorTable, int sectorCount) throws IOException {
        int entrySize = 128;
        byte[] entry = new byte[128];
        int sectorSize = 512;
        int entryCount = sectorCount * sectorSize / entrySize;

        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
            int entryOffset = entryIndex * entrySize;
            int sectorIndex = entryOffset / sectorSize;
            int offsetInSector = entryOffset % sectorSize;
            // sectorTable maps the position within the directory to a file sector, so entry 5 lies
            // in directory sector 1 at byte 128.
            int position = (sectorTable[sectorIndex] + 1) * sectorSize + offsetInSector;
            source.seek(position);
            readFully(entry, 0, 128);
            // Offset 64 holds the name length in bytes, including the terminator, capped at the
            // 64-byte name field.
            int sizelen = Math.min(readUInt16(64, entry), 64);
            byte[] nameBytes = new byte[sizelen];

            // Directory entry names are UTF-16LE; keep the low byte of each character
            int from = 0;
            int to = 0;
            while (from < sizelen) {
                nameBytes[to] = entry[from];
                from += 2;
                to++;
            }

            // nameBytes is twice as long as the characters copied, so the string ends in zero
            // characters; startsWith still matches because only prefixes are compared.
            String name = new String(nameBytes);
            int[] dataLocation = new int[2];
            // Offsets 116 and 120 give the stream's starting sector and its size in bytes.
            dataLocation[0] = (int) readInt32(116, entry);
            dataLocation[1] = (int) readInt32(120, entry);

            if (name.startsWith("WordDocument")) {
                if (table.get("WordDocument") == null) {
                    table.put("WordDocument", dataLocation);
                } else {
                    hasDuplicateWordDoc = true;
                }
            } else {
                if (name.startsWith("Data")) {
                    if (table.get("Data") == null) {
                        table.put("Data", dataLocation);
                    }
                } else if (name.startsWith("0Table")) {
                    if (table.get("0Table") == null) {
                        table.put("0Table", dataLocation);
                    }
                } else if (name.startsWith("1Table")) {
                    if (table.get("1Table") == null) {
                        table.put("1Table", dataLocation);
                    }
                } else if (name.startsWith("Book") || name.startsWith("Workbook")) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds the mini allocation table the same way readFatSectors builds the main one: each
     * 512-byte sector in sectorsForReading supplies up to 128 little-endian entries until
     * tableSize slots are filled.
     */
    private boolean readSectorTable(int[] sectorsForReading, int sectorCount, int[] sectorTable, int tableSize) throws IOException {
        int written = 0;
        int entriesRead = 0;

        for (int i = tableSize; entriesRead < sectorCount && i != 0; entriesRead++) {
            int n = (sectorsForReading[entriesRead] + 1) * 512;
            int fatEntriesReadFromSector = readFatBlock(sectorTable, i, n, written);

            if (fatEntriesReadFromSector == 0) {
                return false;
            }

            written += fatEntriesReadFromSector;
            i -= fatEntriesReadFromSector;
        }

        return true;
    }

    /**
     * Copies length bytes, starting dataOffset bytes into the chain at startSector, into buffer,
     * using 512-byte sectors or, for 64, mini sectors placed through sectorChain. If the chain
     * ends before length is met, the rest of buffer keeps its zero bytes and the result is still
     * true.
     */
    private boolean readChainBytes(int startSector, int[] sectorMap, int sectorCount, int sectorsize, byte[] buffer, int dataOffset, int length) throws IOException {
        int bufferPos = 0;
        int currentSector = startSector;

        if (dataOffset < 0 || length < 0 || length > buffer.length) {
            return false;
        }

        while (currentSector != -2 && length != 0) {
            if (currentSector < 0 || currentSector >= sectorMap.length) {
                return false;
            }
            // Mini sector n lives in container sector n / 8, so that index must exist in
            // sectorChain before sectorOffset uses it.
            if (sectorsize == 64 && (sectorChain == null || currentSector / 8 >= sectorChain.length)) {
                return false;
            }
            if (dataOffset >= sectorsize) {
                dataOffset -= sectorsize;
                currentSector = sectorMap[currentSector];
                continue;
            }

            long currentSectorOffset = sectorOffset(currentSector, sectorsize) + (long) dataOffset;
            int bytesToRead = Math.min(sectorsize - dataOffset, length);
            // Only the first read can start mid-sector.
            dataOffset = 0;

            source.seek((int) currentSectorOffset);

            readFully(buffer, bufferPos, bytesToRead);
            bufferPos += bytesToRead;
            length -= bytesToRead;
            currentSector = sectorMap[currentSector];
        }

        return true;
    }

    /**
     * Failure to open, whether a false result or an exception from parsing, surfaces as
     * IOException; on success one section spanning all charTotal characters is handed to parser.
     */
    @Override
    public void parseInto(int intvl, ReaderFactory parser) throws IOException {
        if (!openDocument()) {
            throw new IOException();
        }

        Extent2 extent = new Extent2();
        extent.offset = 0;
        extent.size = charTotal;
        parser.addSection(extent);
    }

    /**
     * Walks a piece table read from the 512-byte chain at startSector, with its location and
     * length taken from offsets 352 and 356 of buffer. Type 0 entries are one padding byte, type 1
     * entries are skipped by their 16-bit length, and the first type 2 entry lists the pieces,
     * each read with readStream; any other type returns false.
     */
    private boolean walkPieceTable(boolean isUnicode, int startSector, int[] sectorMap, int sectorCount, byte[] buffer) throws IOException {
        int fcPlcfPcd = (int) readInt32(352, buffer);
        int lcbPlcfPcd = (int) readInt32(356, buffer);

        byte[] plcfPcd = new byte[lcbPlcfPcd];

        if (!readChainBytes(startSector, sectorMap, sectorCount, 512, plcfPcd, fcPlcfPcd, lcbPlcfPcd)) {
            return false;
        }

        int i = 0;

        while (i < lcbPlcfPcd) {
            int clxType = unsignedByte(i, plcfPcd);
            i++;
            if (clxType == 0) {
                i++;
            } else {
                int j = readUInt16(i, plcfPcd);
                i += 2;

                if (clxType != 1) {
                    if (clxType != 2) {
                        return false;
                    }
                    // The type 2 length is four bytes; only its low 16 bits in j are used and the
                    // high half is skipped.
                    i += 2;

                    // The block holds pieceCount + 1 four-byte positions followed by pieceCount
                    // 8-byte descriptors, so j = 28 gives 2 pieces with descriptors at 12 and 20.
                    int pieceCount = (j - 4) / 12;

                    for (int piece = 0; piece < pieceCount; piece++) {
                        int fcPCDS = piece * 4;
                        int fcPCD = (pieceCount + 1) * 4 + piece * 8;

                        // The file offset sits 2 bytes into each descriptor.
                        long fc = readInt32(i + fcPCD + 2, plcfPcd);
                        long cpStart = readInt32(i + fcPCDS, plcfPcd);
                        // A piece's length is the next position minus its own.
                        long cpLength = (int) readInt32(i + (fcPCDS + 4), plcfPcd) - (int) cpStart;

                        if (!readStream(fc, (int) cpLength, isUnicode, startSector, sectorMap, sectorCount)) {
                            return false;
                        }
                    }
                    return true;
                }

                i += j;
            }
        }

        return true;
    }

    /**
     * Locates the piece table through the header block fields at 418 and 422, reads it from 1Table
     * when flag bit 0x200 at offset 10 is set and from 0Table otherwise, then decodes every piece
     * of the first type 2 entry into chars with readStream. Returns false on a missing stream, an
     * out-of-range length or an unknown entry type.
     */
    private boolean readClxTable(Hashtable table, int[] sectorMap, int sectorCount, int[] unusedSectors, int unusedSectorCount, byte[] buffer) throws IOException {
        int fcClx = (int) readInt32(418, buffer);
        int lcbClx = (int) readInt32(422, buffer);
        int whichTable = readUInt16(10, buffer) & 0x200;
        int startSector;
        long streamSize;

        if (table.get(whichTable != 0 ? "1Table" : "0Table") == null || table.get("WordDocument") == null) {
            return false;
        }

        if (whichTable != 0) {
            startSector = ((int[]) table.get("1Table"))[0];
            streamSize = ((int[]) table.get("1Table"))[1];
        } else {
            startSector = ((int[]) table.get("0Table"))[0];
            streamSize = ((int[]) table.get("0Table"))[1];
        }

        if (startSector < 0) {
            return false;
        }

        // Long arithmetic keeps the sum from wrapping; the range must lie inside the table stream.
        if (fcClx < 0 || lcbClx < 0 || (long) fcClx + lcbClx > streamSize) {
            return false;
        }

        // Streams smaller than 4096 bytes live in the mini stream
        int[] sectorSizeMap;
        int sectorSizeCount;
        int sectorSize;
        if (streamSize < 4096L) {
            sectorSizeMap = unusedSectors;
            sectorSizeCount = unusedSectorCount;
            sectorSize = 64;
        } else {
            sectorSizeMap = sectorMap;
            sectorSizeCount = sectorCount;
            sectorSize = 512;
        }

        byte[] clxBuffer = new byte[lcbClx];

        if (!readChainBytes(startSector, sectorSizeMap, sectorSizeCount, sectorSize, clxBuffer, fcClx, lcbClx)) {
            return false;
        }

        int i = 0;
        while (i < lcbClx) {
            int lock = unsignedByte(i, clxBuffer);
            i++;

            if (lock == 0) {
                i++;
                continue;
            }

            if (lock == 1) {
                // Each length is checked against lcbClx before reading so readUInt16 and readInt32
                // stay inside clxBuffer.
                if (i + 2 > lcbClx) {
                    return false;
                }
                int cbGrpprl = readUInt16(i, clxBuffer);
                i += 2 + cbGrpprl;
                continue;
            }

            if (lock != 2) {
                return false;
            }

            if (i + 4 > lcbClx) {
                return false;
            }

            long lcb = readInt32(i, clxBuffer);
            i += 4;

            // lcb must cover at least the first position and fit in what remains; with lcb 28
            // there are (28 - 4) / 12 = 2 pieces.
            if (lcb < 4L || lcb > (long) (lcbClx - i)) {
                return false;
            }

            int len = (int) ((lcb - 4L) / 12L);
            for (int k = 0; k < len; k++) {
                int cpOffset = k * 4;
                int pcdOffset = (len + 1) * 4 + k * 8;

                long fc = readInt32(i + pcdOffset + 2, clxBuffer);
                boolean isUnicode;

                // Bit 0x40000000 clear means 16-bit text at fc; set means 8-bit text at half the
                // offset with that bit removed, so 0x40000800 becomes 0x400.
                if ((fc & 0x40000000L) == 0L) {
                    isUnicode = true;
                } else {
                    isUnicode = false;
                    fc = (fc & -1073741825L) / 2L;
                }

                long cpStart = readInt32(i + cpOffset, clxBuffer);
                long cpLength = (int) readInt32(i + cpOffset + 4, clxBuffer) - (int) cpStart;
                int[] streamInfo = (int[]) table.get("WordDocument");

                // The WordDocument stream is read with wordSectors and wordSectorSize, not the
                // table stream's map chosen above.
                if (!readStream(fc, (int) cpLength, isUnicode, streamInfo[0], wordSectors, sectorCount)) {
                    return false;
                }
            }
            // Only the first type 2 entry is decoded.
            return true;
        }
        return true;
    }

    /**
     * Returns the character at charPos and advances it, turning any character FileUtil accepts
     * neither as a name character nor as path punctuation into a space.
     */
    private char nextChar() throws IOException, EOFException {
        char c = chars[this.charPos++];

        if (FileUtil.isNameChar(c) || FileUtil.isPathPunctuation(c)) {
            return c;
        }

        return ' ';
    }

    /**
     * Fills builder from the start of chars, ignoring charPos, with at most
     * AppSettings.getMaxTextLength() characters; anything that is not a letter, a digit or a
     * character Character.isSpace accepts is written as a single space.
     */
    public FieldRecord nextNode() throws IOException {
        builder.clear();
        int extra = 0;
        for (int i = 0; i < AppSettings.getMaxTextLength() + extra && i < this.chars.length; i++) {
            char ch = this.chars[i];
            if (!Character.isSpace(ch) && !Character.isLetterOrDigit(ch)) {
                boolean asSpace = true;
                if (asSpace) {
                    builder.appendContent(" ");
                } else {
                    extra++;
                }
            } else {
                builder.appendContent(this.chars[i]);
            }
        }

        return builder;
    }

    /**
     * Returns the next whitespace-separated word from chars in textBuffer, capped at 62 characters
     * while longer words are still consumed to their end; an empty buffer means all charTotal
     * characters were used. The same StringBuffer is cleared and reused each call.
     */
    @Override
    public StringBuffer nextBuffer() throws IOException {
        char c = ' ';
        textBuffer.setLength(0);

        if (charPos >= charTotal) {
            return this.textBuffer;
        }

        try {
            // Skips leading whitespace; characters nextChar rejects arrive as spaces and are
            // skipped too.
            for (c = nextChar(); Character.isWhitespace(c) && charPos < charTotal; c = nextChar())
                ;

            while (!Character.isWhitespace(c)) {
                // The character just read when charPos hits charTotal is not appended here; the
                // check after the loop adds it.
                if (charPos >= charTotal) {
                    break;
                }

                if (textBuffer.length() < 62) {
                    textBuffer.append(c);
                }

                c = nextChar();
            }
        } catch (Throwable throwable) {
        }

        // For chars "ab" the loop appends 'a', reads 'b', then stops at charPos 2; this adds 'b'
        // to give "ab", unless the buffer already holds 62 characters.
        if (charPos == charTotal && !Character.isWhitespace(c) && this.textBuffer.length() < 62) {
            this.textBuffer.append(c);
        }

        return textBuffer;
    }

    // Maps Symbol-font private-use code points and typographic characters to plain replacements; 0 drops the character
    private int convertSymbol(int symbol) {
        // The first switch rewrites private-use code points to standard ones, which the later
        // switches then map; 0xF0B7 becomes 0x2022 and finally 143.
        switch (symbol) {
            case 0xF075:
                symbol = 0x20DF;
                break;
            case 0xF0A4:
                symbol = 0x203F;
                break;
            case 0xF0A7:
                symbol = 0x25A0;
                break;
            case 0xF0B7:
                symbol = 0x2022;
                break;
            case 0xF0D3:
                symbol = 0xa9;
                break;
        }

        // Dropped characters return 0; the listed control codes pass through unchanged and 0x1E
        // becomes a hyphen.
        switch (symbol) {
            case 0x0:
            case 0x5:
            case 0x8:
            case 0x1f:
            case 0x2027:
                return 0;
            case 0x1:
            case 0x7:
            case 0x9:
            case 0xb:
            case 0xc:
            case 0xd:
            case 0xe:
                return symbol;
            case 0x1e:
                return (int) '-';
        }

        // Remaining ASCII survives except other control codes and 127.
        if (symbol < 128) {
            if (symbol < 32 || symbol == 127) {
                return 0;
            }
            return symbol;
        } else {
            switch (symbol) {
                case 0x192:
                    return (int) 'f';
                case 0x2c6:
                    return (int) '^';
                case 0x2dc:
                    return (int) '~';
                case 0x2010:
                case 0x2011:
                case 0x2012:
                case 0x2013:
                case 0x2014:
                case 0x2015:
                case 0x2212:
                    return (int) '-';
                case 0x2016:
                    return (int) '|';
                case 0x2017:
                    return (int) '_';
                case 0x2018:
                case 0x2019:
                case 0x201a:
                case 0x201b:
                case 0x2032:
                    return (int) '\'';
                case 0x201c:
                case 0x201d:
                case 0x201e:
                case 0x201f:
                case 0x2033:
                    return (int) '"';
                case 0x2020:
                    return (int) '-';
                case 0x2021:
                    return (int) '=';
                case 0x2022:
                    return 143;
                case 0x2024:
                    return (int) '.';
                case 0x2026:
                    return (int) '.';
                case 0x2039:
                    return (int) '<';
                case 0x203a:
                    return (int) '>';
                case 0x2044:
                case 0x2215:
                    return (int) '/';
                case 0x20ac:
                    return (int) 'E';
                case 0x203f:
                case 0x20df:
                    return (int) '-';
                case 0x25a0:
                    return (int) '+';
                default:
                    // Every other code point at or above 128 becomes 63 ('?'), except 0x2122,
                    // which is dropped; 0xA9 from 0xF0D3 also lands here.
                    return symbol != 0x2122 ? 63 : 0;
            }
        }
    }

    /**
     * Converts a sector number to a file byte offset: a 512-byte sector i starts at (i + 1) * 512
     * after the header, while a 64-byte mini sector sits in container sector sectorChain[i / 8] at
     * slot i % 8, so i = 19 lands 192 bytes into sectorChain[2]. Other sizes give 0.
     */
    private long sectorOffset(int i, int sectorSize) {
        switch (sectorSize) {
            case 512:
                return (long) (i + 1) * 512L;
            case 64:
                int chainIndex = i / 8;
                int sectorInBlock = i % 8;
                return ((long) (sectorChain[chainIndex] + 1) * 8L + (long) sectorInBlock) * 64L;
            default:
                return 0L;
        }
    }

    /**
     * Reads the compound file header, builds the tables, locates the streams and checks the
     * WordDocument header block, then hands off to parseFib; returns false on any inconsistency
     * and throws IOException for format version 6.
     */
    private boolean openDocument() throws IOException {
        int expectedDataStreamSectors = 1;
        long len = source.getSize();
        // One sector per 512 bytes after the header: an 8192-byte file gives 8192 / 512 - 2 + 1 =
        // 15 sectors.
        int sectorCount = (int) len / 512 - 2 + expectedDataStreamSectors;
        // Header offsets 44, 48 and 60 hold the allocation sector count, the first directory
        // sector and the first mini table sector.
        int fatSectorCount = (int) readInt32At(44);
        int rootEntrySID = (int) readInt32At(48);
        int SSATSID = (int) readInt32At(60);

        if (sectorCount <= 0 || fatSectorCount < 0 || fatSectorCount > sectorCount
                || rootEntrySID < 0 || rootEntrySID >= sectorCount) {
            return false;
        }

        // The first directory entry is the root; its offsets 116 and 120 give the start and size
        // of the mini stream container.
        int mblk = (int) readInt32At((rootEntrySID + 1) * 512 + 116);
        long totalStreamLen = readInt32At((rootEntrySID + 1) * 512 + 120);

        if (totalStreamLen > len) {
            return false;
        }
        // One slot per 64-byte mini sector: a 4096-byte container gives 64 - 1 + 1 = 64 slots.
        int numMiniSectors = (int) (totalStreamLen / 64L) - 1 + expectedDataStreamSectors;
        int[] fatSectors = new int[fatSectorCount];
        int[] fat = new int[sectorCount];

        int listSector = (int) readInt32At(68);
        for (int temp = 0; temp < fatSectorCount; temp++) {
            // The header lists the first 109 allocation sectors from offset 76; further ones come
            // from list sectors starting at the one named at offset 68.
            if (temp < 109) {
                fatSectors[temp] = (int) readInt32At(76 + 4 * temp);
            } else {
                // entries past the header come from the chained list sectors
                int k = (temp - 109) % 127;
                // Each list sector carries 127 entries and names the next list sector in its last
                // 4 bytes, at 508.
                if (k == 0 && temp > 109) {
                    listSector = (int) readInt32At((listSector + 1) * 512 + 508);
                }
                fatSectors[temp] = (int) readInt32At((listSector + 1) * 512 + 4 * k);
            }
        }

        if (!readFatSectors(fatSectors, fatSectorCount, fat, sectorCount)) {
            return false;
        }

        int[] sectorsForReading = new int[sectorCount];
        int[] MINIFAT = new int[numMiniSectors];

        int i = 0;
        int msid = SSATSID;
        // Collects the mini table's sector chain, bounded by sectorCount and range-checked against
        // fat.
        while (i < sectorCount && msid != -2) {
            if (msid < 0 || msid >= fat.length) {
                return false;
            }
            sectorsForReading[i] = msid;
            msid = fat[msid];
            i++;
        }
        if (!readSectorTable(sectorsForReading, sectorCount, MINIFAT, numMiniSectors)) {
            return false;
        }
        i = 0;
        int sid = rootEntrySID;
        // The first pass counts the directory chain and checks each link so the second pass can
        // fill xblock at exact length.
        while (i < sectorCount && sid != -2) {
            if (sid < 0 || sid >= fat.length) {
                return false;
            }
            i++;
            sid = fat[sid];
        }

        int[] xblock = new int[i];
        i = 0;
        sid = rootEntrySID;
        while (i < sectorCount && sid != -2) {
            xblock[i] = sid;
            sid = fat[sid];
            i++;
        }

        Hashtable table = new Hashtable();

        if (!readDirectory(table, xblock, i)) {
            return false;
        }

        if (!buildSectorChain(mblk, fat, sectorCount)) {
            return false;
        }

        // The parsers read fields of this 768-byte header block up to offset 425.
        byte[] buffer = new byte[768];
        int[] streamInfo = (int[]) table.get("WordDocument");
        if (streamInfo == null) {
            return false;
        }
        int dataStart = streamInfo[0];
        // a WordDocument stream under 4096 bytes lives in the mini stream, as the table streams do
        wordSectorSize = streamInfo[1] < 4096 ? 64 : 512;
        wordSectors = wordSectorSize == 64 ? MINIFAT : fat;

        if (!readChainBytes(dataStart, wordSectors, wordSectors.length, wordSectorSize, buffer, 0, 768)) {
            return false;
        }

        // The block must start with one of two accepted identifier values and carry an nFib of at
        // least 101.
        int wIdent = readUInt16(0, buffer);
        if (wIdent != 42476 && wIdent != 42460) {
            return false;
        }

        int word = 0;

        int nFib = readUInt16(2, buffer);
        if (nFib < 101) {
            return false;
        }

        int nLangID = readUInt16(20, buffer);
        // nFib picks the version: 101 and 102 give 6, 103 and 104 give 7 or 6 depending on the
        // language field at 20 and byte 5, and anything higher gives 8.
        switch (nFib) {
            case 101:
            case 102:
                word = 6;
                break;
            case 103:
            case 104:
                if (nLangID == 0)
                    word = 7;
                else if (nLangID == 245)
                    word = 6;
                else {
                    int unsigned = unsignedByte(5, buffer);
                    if (unsigned == 224)
                        word = 7;
                    else
                        word = 6;
                }
                break;
            default:
                word = 8;
                break;
        }

        boolean mode;
        switch (word) {
            case 7:
            case 8:
                mode = true;
                break;
            case 6:
            default:
                mode = false;
                break;
        }

        // Version 6 is rejected with an exception rather than a false result.
        if (!mode) {
            throw new IOException();
        }

        return parseFib(table, fat, sectorCount, MINIFAT, numMiniSectors, buffer, word);
    }

    /**
     * Reads stored bytes into buffer starting at index requestedBytes, keeping the low 8 bits of
     * each source.readChar value, and always returns stored.
     */
    private int readFully(byte[] buffer, int requestedBytes, int stored) throws IOException {
        int bytesRead = requestedBytes;
        int byteCount = stored;
        int i = 0;

        while (true) {
            if (i >= byteCount) {
                return byteCount;
            }

            int readback = (int) this.source.readChar();
            buffer[bytesRead + i] = (byte) (0xFF & readback);
            i++;
        }
    }

    /**
     * Reads the 512-byte sector at byte offset stored and decodes up to 128 little-endian entries,
     * capped by srcOffset, into readbackBuffer from destOffset; returns the count decoded.
     */
    private int readFatBlock(int[] readbackBuffer, int srcOffset, int stored, int destOffset) throws IOException {
        byte[] dataBlock = new byte[512];
        this.source.seek(stored);
        readFully(dataBlock, 0, dataBlock.length);

        int readCount = Math.min(srcOffset, 128);

        for (int temp = 0; temp < readCount; temp++) {
            // Entries are unsigned 32-bit values cast to int, so bytes FE FF FF FF become -2, the
            // end-of-chain value the walkers test for.
            readbackBuffer[temp + destOffset] = (int) readInt32(temp * 4, dataBlock);
        }

        return readCount;
    }

    private int unsignedByte(int i, byte[] buffer) {
        return 0xFF & buffer[i];
    }

    /**
     * Little-endian unsigned 32-bit read into a long; callers cast to int where negative markers
     * matter.
     */
    private long readInt32(int i, byte[] buffer) {
        long byte3 = 0xFF & (long) buffer[i + 3];
        long byte2 = 0xFF & (long) buffer[i + 2];
        long byte1 = 0xFF & (long) buffer[i + 1];
        long byte0 = 0xFF & (long) buffer[i];
        return byte3 << 24 | byte2 << 16 | byte1 << 8 | byte0;
    }

    private long readInt32At(int offset) throws IOException {
        byte[] buffer = new byte[4];

        this.source.seek(offset);
        this.readFully(buffer, 0, 4);

        long byte3 = 0xFF & (long) buffer[3];
        long byte2 = 0xFF & (long) buffer[2];
        long byte1 = 0xFF & (long) buffer[1];
        long byte0 = 0xFF & (long) buffer[0];
        return byte3 << 24 | byte2 << 16 | byte1 << 8 | byte0;
    }

    /**
     * Reads an unsigned little-endian 16-bit value at a file offset, returning -1 if fewer than 2
     * bytes were read.
     */
    private long readInt16At(int offset) throws IOException {
        byte[] buffer = new byte[2];

        this.source.seek(offset);
        int nBytesRead = this.readFully(buffer, 0, 2);
        if (nBytesRead != 2) {
            return -1L;
        }

        long byte1 = 0xFF & (long) buffer[1];
        long byte0 = 0xFF & (long) buffer[0];
        return byte1 << 8 | byte0;
    }

    /**
     * Little-endian unsigned 16-bit read from buffer at i and i + 1.
     */
    private int readUInt16(int i, byte[] buffer) {
        return (0xFF & buffer[(i + 1)]) << 8 | 0xFF & buffer[i];
    }
}
