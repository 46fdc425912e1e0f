package app.search;

import itm.nr.index.BitmapEntry;
import itm.nr.index.IndexFlags;
import itm.nr.index.IndexNode;
import search.util.AppSettings;
import search.util.FileUtil;
import search.util.Log;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * DeltaStream is used to store and process differential compressed structures.
 * It handles boolean AND/OR/XOR and subtract.
 *
 */
public class DeltaStream implements IndexFlags {
    public static final int POSITION_BLOCK_SIZE = 100000;
    
    /**
     * Input file names; deleted on close if they are temporary files.
     */
    private String firstTempPath = null, secondTempPath = null;
    private String unusedPath;
    
    /**
     * Input streams.
     */
    private RandomAccessFile firstSource, secondSource;
    
    /**
     * Start (index 0) and end (index 1) offsets of each record written to output.
     */
    private long[][] positions = new long[2][POSITION_BLOCK_SIZE];
    
    /**
     * Current position in positions array.
     */
    private int recordIndex;
    
    /**
     * Result structure.
     */
    public RandomAccessFile output;
    
    /**
     * Create new object.
     */
    public DeltaStream() {
    }
    
    /**
     * Create reading stream only.
     * @param docsPath input file.
     * @param vectorOffset offset of vector in it.
     * @param input result file. */
    public DeltaStream(String docsPath, int vectorOffset, String input) throws IOException {
        firstSource = new RandomAccessFile(docsPath, "r");
        try {
            output = new RandomAccessFile(input, "rw");
            firstSource.seek(vectorOffset);
        } catch (IOException e) {
            firstSource.close();
            throw e;
        }
    }
    
    /**
     * Create two input and output streams.
     * A missing input path is replaced by a new temporary file.
     * @param path1 filenames.
     * @param path2 filenames.
     * @param offset1 offsets of vector.
     * @param offset2 offsets of vector.
     */
    public DeltaStream(String path1, int offset1, String path2, int offset2,
            String docsPath) throws IOException {
        output = new RandomAccessFile(docsPath, "rw");
        try {
            if (path1 == null) {
                firstTempPath = createTempFile();
            } else {
                firstTempPath = path1;
            }
            firstSource = new RandomAccessFile(firstTempPath, "r");
            if (path2 == null) {
                secondTempPath = createTempFile();
            } else {
                secondTempPath = path2;
            }
            secondSource = new RandomAccessFile(secondTempPath, "r");
            firstSource.seek(offset1);
            secondSource.seek(offset2);
            output.writeChar(' ');
        } catch (IOException e) {
            if (secondSource != null) {
                secondSource.close();
            }
            if (firstSource != null) {
                firstSource.close();
            }
            output.close();
            throw e;
        }
        recordIndex = -1;
    }
    
    /**
     * Make AND from nested bitmaps.
     * @param thisLevel current nesting depth.
     */
    public boolean writeNested(int thisLevel) throws IOException, SearchException {
        int thisIndex = 1;
        IndexNode first = new IndexNode(),
                second = new IndexNode(),
                out = new IndexNode();
        Object gentry = null;
        // slot of this record in positions
        int index = ++recordIndex;
        out.value = output.getFilePointer();
        first.read(firstSource);
        second.read(secondSource);
        // if intersection is empty, there is no hit
        out.intersect(first, second);
        if (!isEmpty(out)) {
            if (isFlagged(out) || isCopyOnly(out) || isRaw(out)) {
                if (isFlagged(out)) {
                    if (!isCopyOnly(out)) {
                        resetFlags(out);
                        skipRecord(first, firstSource);
                        skipRecord(second, secondSource);
                    } else {
                        if (!isCopyOnly(first)) {
                            skipRecord(first, firstSource);
                        }
                        if (!isCopyOnly(second)) {
                            skipRecord(second, secondSource);
                        }
                    }
                }
            } else { // we have to find out, which branches are required
                int badNext;
                short next, last = -1;
                while ((next = out.nextSetBit(last)) != -1) {
                    badNext = computeDelta(first, last, next);
                    if (badNext != 0) {
                        skipBranches(badNext, firstSource);
                    }
                    badNext = computeDelta(second, last, next);
                    if (badNext != 0) {
                        skipBranches(badNext, secondSource);
                    }
                    last = next;
                    // at the deepest level write an escape record instead of recursing
                    if (thisLevel == 4) {
                        writeEscape(first, second, true);
                    } else if (!writeNested(thisLevel + 1)) {
                        out.remove(last);
                    }
                }
                badNext = (short)(first.countRange(last,
                        (short) 255) - 1);
                if (badNext != 0) {
                    skipBranches(badNext, firstSource);
                }
                badNext = (short)(second.countRange(last,
                        (short) 255) - 1);
                if (badNext != 0) {
                    skipBranches(badNext, secondSource);
                }
            }
        } else {
            skipRecord(first, firstSource);
            skipRecord(second, secondSource);
        }
        // prepare data for terminating vector
        boolean result = !isEmpty(out);
        if (result) {
            out.value = output.getFilePointer() - out.value;
            writeRecord(out, output, index);
        }
        return result;
    }
    
    /**
     * Subtract the second stream from the first one.
     */
    public boolean writeSubtract() throws IOException, SearchException {
        int thisIndex = 1;
        IndexNode first = new IndexNode(),
                second = new IndexNode(),
                diff = new IndexNode();
        // slot of this record in positions
        int index = ++recordIndex;
        first.read(firstSource);
        second.read(secondSource);
        IndexNode out = new IndexNode(first);
        out.value = output.getFilePointer();
        // diff holds nodes left in the first
        diff.subtract(first, second);
        if (!isEmpty(out)) {
            if (isFlagged(out) || isCopyOnly(out) || isRaw(out)) {
                int saveValue = out.getValue();
                out = new IndexNode(diff);
                out.value = saveValue;
                if (isFlagged(out)) {
                    if (!isCopyOnly(first)) {
                        skipRecord(first, firstSource);
                    }
                    if (!isCopyOnly(second)) {
                        skipRecord(second, secondSource);
                    }
                }
            } else { // we have to find out, which branches are required
                int badNext;
                short next, last = -1;
                while ((next = out.nextSetBit(last)) != -1) {
                    badNext = computeDelta(first, last, next);
                    if (badNext != 0) {
                        skipBranches(badNext, firstSource);
                    }
                    badNext = computeDelta(second, last, next);
                    if (badNext != 0) {
                        skipBranches(badNext, secondSource);
                    }
                    last = next;
                    // branch only in the first stream is copied as it is
                    if (!first.contains(last) || !second.contains(last)) {
                        copyRecordTo(firstSource, output);
                    } else if (!writeSubtract()) {
                        out.remove(last);
                    }
                }
                badNext = computeDelta(second, last, (short) 256);
                if (badNext != 0) {
                    skipBranches(badNext, secondSource);
                }
                if ((first.flags & 8) != 0 &&
                        out.getBitCount() < 256) {
                    out.flags &= ~8;
                }
            }
        } else {
            out = new IndexNode(diff);
            skipRecord(first, firstSource);
            skipRecord(second, secondSource);
        }
        // prepare data for terminating vector
        boolean result = !isEmpty(out) && ((out.flags & 0x10) == 0);
        if (result) {
            out.value = output.getFilePointer() - out.value;
            writeRecord(out, output, index);
        }
        return result;
    }
    
    /**
     * Make chained AND.
     */
    public boolean writeRecursive() throws IOException, SearchException {
        int thisIndex = 1;
        IndexNode first = new IndexNode(),
                second = new IndexNode(),
                out = new IndexNode();
        // slot of this record in positions
        int index = ++recordIndex;
        out.value = output.getFilePointer();
        first.read(firstSource);
        second.read(secondSource);
        out.intersect(first, second);
        if (!isEmpty(out)) {
            if (!isCopyOnly(out) && !isRaw(out)) {
                // we have to find out, which branches are required
                int badNext;
                short next, last = -1;
                while ((next = out.nextSetBit(last)) != -1) {
                    badNext = computeDelta(first, last, next);
                    if (badNext != 0) {
                        skipBranches(badNext, firstSource);
                    }
                    badNext = computeDelta(second, last, next);
                    if (badNext != 0) {
                        skipBranches(badNext, secondSource);
                    }
                    last = next;
                    if (!writeRecursive()) {
                        out.remove(last);
                    }
                }
                badNext = (short)(first.countRange(last,
                        (short) 255) - 1);
                if (badNext != 0) {
                    skipBranches(badNext, firstSource);
                }
                badNext = (short)(second.countRange(last,
                        (short) 255) - 1);
                if (badNext != 0) {
                    skipBranches(badNext, secondSource);
                }
            }
        } else {
            skipRecord(first, firstSource);
            skipRecord(second, secondSource);
        }
        // prepare data for terminating vector
        boolean result = !isEmpty(out);
        if (result) {
            out.value = output.getFilePointer() - out.value;
            writeRecord(out, output, index);
        }
        return result;
    }
    
    /**
     * Make OR of both streams.
     */
    public boolean writeOrBranch() throws IOException, SearchException {
        int thisIndex = 1;
        IndexNode first = new IndexNode(),
                second = new IndexNode(),
                out = new IndexNode();
        // slot of this record in positions
        int index = ++recordIndex;
        out.value = output.getFilePointer();
        first.read(firstSource);
        second.read(secondSource);
        out.union(first, second);
        if (!isEmpty(out)) {
            if (isFlagged(out) || isCopyOnly(out) || isRaw(out)) {
                if (isFlagged(out)) {
                    resetFlags(out);
                    if (!isCopyOnly(out)) {
                        skipRecord(first, firstSource);
                        skipRecord(second, secondSource);
                    } else {
                        if (!isCopyOnly(first)) {
                            skipRecord(first, firstSource);
                        }
                        if (!isCopyOnly(second)) {
                            skipRecord(second, secondSource);
                        }
                    }
                }
            } else { // we have to find out, which branches are required
                short next, last = -1;
                while ((next = out.nextSetBit(last)) != -1) {
                    last = next;
                    // branch present in both streams is merged recursively
                    if (first.contains(last) && second.contains(last)) {
                        if (!writeOrBranch()) {
                            Log.log(getClass().getName(), "Impossible? booleanOR failed!", 1);
                            throw new SearchException();
                        }
                    } else if (first.contains(last)) {
                        copyRecordTo(firstSource, output);
                    } else {
                        copyRecordTo(secondSource, output);
                    }
                }
            }
        } else {
            skipRecord(first, firstSource);
            skipRecord(second, secondSource);
        }
        // prepare data for terminating vector
        boolean result = !isEmpty(out);
        if (result) {
            out.value = output.getFilePointer() - out.value;
            writeRecord(out, output, index);
        }
        return result;
    }
    
    /**
     * Make XOR of both streams.
     */
    public boolean writeXor() throws IOException {
        IndexNode first = new IndexNode(),
                second = new IndexNode(),
                out = new IndexNode(),
                diff = new IndexNode();
        boolean result = true;
        // slot of this record in positions
        int index = ++recordIndex;
        out.value = output.getFilePointer();
        first.read(firstSource);
        second.read(secondSource);
        out.union(first, second);
        diff.symmetricDifference(first, second);
        if (!isEmpty(out)) {
            if (isFlagged(out) || isCopyOnly(out) || isRaw(out)) {
                if (isEmpty(diff)) {
                    result = false;
                }
                if (isFlagged(out)) {
                    result = false;
                    if (!isCopyOnly(out)) {
                        resetFlags(out);
                        skipRecord(first, firstSource);
                        skipRecord(second, secondSource);
                    } else {
                        if (!isCopyOnly(first)) {
                            skipRecord(first, firstSource);
                        }
                        if (!isCopyOnly(second)) {
                            skipRecord(second, secondSource);
                        }
                    }
                }
                long saveValue = out.value;
                out = new IndexNode(diff);
                out.value = saveValue;
            } else { // we have to find out, which branches are required
                short next, last = -1;
                while ((next = out.nextSetBit(last)) != -1) {
                    last = next;
                    if (!diff.contains(last)) {
                        // branch present in both streams is processed recursively
                        if (!writeXor()) {
                            out.remove(last);
                        }
                    } else if (first.contains(last)) {
                        copyRecordTo(firstSource, output);
                    } else {
                        copyRecordTo(secondSource, output);
                    }
                }
            }
        } else {
            skipRecord(first, firstSource);
            skipRecord(second, secondSource);
        }
        // prepare data for terminating vector
        result = result && !isEmpty(out);
        if (result) {
            out.value = output.getFilePointer() - out.value;
            writeRecord(out, output, index);
        }
        return result;
    }
    
    /**
     * Count the branches to skip in a node between two set positions.
     * @param node node of the input stream.
     * @param last previous position, -1 at start.
     * @param next next position.
     * @return number of branches to skip.
     */
    protected short computeDelta(IndexNode node, short last, short next) {
        int correction = 0;
        if ((node.header & 0x20) == 0 && (node.header & 0x40) == 0) {
            if (last != -1) {
                if (node.contains(last)) {
                    correction--;
                }
            } else {
                last = 0;
            }
            if (next > 255) {
                next = 255;
            } else if (node.contains(next)) {
                correction--;
            }
            return (short) (node.countRange(last, next) + correction);
        }
        return 0;
    }
    
    /**
     * Copy record from this stream to output.
     */
    public void copyRecord() throws IOException {
        BitmapEntry num = new IndexNode();
        num.read(firstSource);
        num.write(output);
        // copy data along numeric fields, if set
        if ((num.header & 0x10) != 0) {
            byte[] copy = new byte[num.getValue()];
            firstSource.read(copy);
            output.write(copy);
        }
    }
    
    /**
     * Copy the written records in index order into a new temporary file.
     * @return name of output file.
     */
    public String assembleOutput() throws IOException {
        String outFile = FileUtil.nextTempFileName();
        RandomAccessFile target = null;
        try {
            target = new RandomAccessFile(outFile, "rw");
            byte[] buffer;
            for (int x = 0; x <= recordIndex && x < positions[0].length; x++) {
                if (positions[0][x] > 0) {
                    output.seek(positions[0][x]);
                    buffer = new byte[(int)(positions[1][x] - positions[0][x])];
                    output.read(buffer);
                    target.write(buffer);
                }
            }
        } finally {
            if (target != null) {
                target.close();
            }
        }
        return outFile;
    }
    
    /**
     * Create temporary file.
     * @return filename.
     */
    public String createTempFile() throws IOException {
        RandomAccessFile fub = null;
        String tmpname = FileUtil.nextTempFileName();
        try {
            fub = new RandomAccessFile(tmpname, "rw");
            fub.writeBytes("\u0000");
        } finally {
            if (fub != null) {
                fub.close();
            }
        }
        return tmpname;
    }
    
    /**
     * At the deepest level, write a single escape record for the rest.
     */
    private void writeEscape(IndexNode first, IndexNode second, boolean bothRead)
            throws IOException {
        IndexNode group = new IndexNode();
        group.setHeaderFlags((byte) 0xA0);
        group.setFlags((byte) 0x12);
        group.extra = IndexNode.minNonZeroInt(first.readNode(firstSource),
                second.readNode(secondSource));
        writeRecord(group, output, ++recordIndex);
    }
    
    /**
     * Test flag 0x10 of the node flags.
     */
    protected boolean isFlagged(IndexNode index) {
        return (index.getFlags() & 0x10) != 0;
    }
    
    /**
     * Test header bit 0x20; such a node carries a total instead of a bitmap.
     */
    protected boolean isCopyOnly(IndexNode index) {
        return (index.header & 0x20) != 0;
    }
    
    /**
     * Test header bit 0x40.
     */
    protected boolean isRaw(IndexNode index) {
        return (index.getHeader() & 0x40) != 0;
    }
    
    /**
     * Test for empty node.
     */
    protected boolean isEmpty(IndexNode node) {
        return !(isCopyOnly(node) || node.getBitCount() != 0);
    }
    
    /**
     * Close all streams and delete temporary input files.
     */
    public void close() throws IOException {
        if (firstSource != null) {
            firstSource.close();
        }
        if (secondSource != null) {
            secondSource.close();
        }
        if (output != null) {
            output.close();
        }
        deleteTemp(firstTempPath);
        deleteTemp(secondTempPath);
    }
    
    /**
     * Delete a "tmp" file, if it is in base directory.
     * @param path to delete.
     */
    private void deleteTemp(String path) throws IOException {
        if (path != null) {
            File delFile = new File(path);
            if (delFile.getName().startsWith("tmp")) {
                if (File.separator.equals("\\")) {
                    if (delFile.getCanonicalPath().toLowerCase().startsWith(
                            AppSettings.getBaseDirectory().toLowerCase())) {
                        delFile.delete();
                    }
                } else {
                    if (delFile.getCanonicalPath().startsWith(
                            AppSettings.getBaseDirectory())) {
                        delFile.delete();
                    }
                }
            }
        }
    }
    
    /**
     * Copy branch with data from source to target.
     */
    protected void copyRecordTo(RandomAccessFile input, RandomAccessFile target) throws IOException {
        BitmapEntry num = new IndexNode();
        long pos = input.getFilePointer();
        num.read(input);
        long length = (input.getFilePointer() - pos) + num.getValue();
        input.seek(pos);
        // read as one piece
        byte[] toCopy = new byte[(int)(length)];
        input.read(toCopy);
        // move to new position
        recordIndex++;
        ensurePosition(recordIndex);
        positions[0][recordIndex] = target.getFilePointer();
        target.write(toCopy);
        positions[1][recordIndex] = target.getFilePointer();
    }
    
    /**
     * Write record node into output stream.
     * @param index Node
     * @param output stream
     * @param position in the positions array, where to write coordinates.
     * @return result of writing the node.
     */
    protected int writeRecord(IndexNode index, RandomAccessFile output,
    int position) throws IOException {
        ensurePosition(position);
        positions[0][position] = output.getFilePointer();
        index.recount();
        int result = index.write(output);
        positions[1][position] = output.getFilePointer();
        return result;
    }
    
    private void ensurePosition(int position) {
        if (position >= positions[0].length) {
            int size = Math.max(position + 1, positions[0].length * 2);
            positions[0] = Arrays.copyOf(positions[0], size);
            positions[1] = Arrays.copyOf(positions[1], size);
        }
    }
    
    protected void skipRecord(IndexNode index, RandomAccessFile input) throws IOException {
        if (!isCopyOnly(index)) {
            input.skipBytes(index.getValue());
        }
    }
    
    /**
     * Move past some active fields.
     * @param offset relative from current position in nodes.
     * @param input stream
     */
    protected void skipBranches(int offset, RandomAccessFile input) throws IOException, SearchException {
        IndexNode num = new IndexNode();
        for (int x = 0; x < offset; x++) {
            num.read(input);
            if (!isCopyOnly(num) && !isRaw(num)) {
                // the node must carry its data length
                if ((num.getHeader() & 0x10) != 0) {
                    input.skipBytes(num.getValue());
                } else {
                    Log.log(getClass().getName(),
                            "skipBranches: missing compressed integer", 1);
                    throw new SearchException();
                }
            }
        }
    }
    
    /**
     * Replace the bitmap by the sum of its hit counts stored as a single integer.
     */
    protected void resetFlags(IndexNode result) {
        int sum = 0, header = result.getHeader();
        if ((header & 0x20) == 0) {
            for (int cnt = 0; cnt < 32; cnt++) {
                if (result.bitmap[cnt] != 0) {
                    for (int inside = 0; inside < 8; inside++) {
                        if (((result.bitmap[cnt] >>> inside) & 1) != 0) {
                            sum += result.values[(cnt * 8) + inside];
                        }
                    }
                }
            }
        } else { // total is already stored in the node
            sum = result.extra;
        }
        // reset all characteristics, except flag 0x10
        int docBit = (result.flags & 0x10);
        result.clear();
        // keep the old header bits and set 0xA0
        result.setHeaderFlags((byte) (header | 0xffffffa0));
        result.header &= ~0x10;
        result.header &= ~0x40;
        result.flags |= (byte) (2 | docBit);
        result.extra = sum;
    }
}
