package app.search;

import app.index.invert.CountedBitSet;
import app.index.invert.Flags;
import app.index.invert.SparseRecord;
import search.util.FileUtil;
import search.util.Log;
import search.util.Settings;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class IndexMerger implements Flags {
    public static final int MAX_BRANCHES = 100000;
    private String tempFileA;  // Filename for the temporary file
    private String tempFileB;  // Filename for the temporary file
    private String scratchPath;
    private RandomAccessFile input1;
    private RandomAccessFile input2;
    private long[][] offsets = new long[2][MAX_BRANCHES];
    private int entryCount;
    public RandomAccessFile output;

    public IndexMerger() {
        tempFileA = null;
        tempFileB = null;
    }

    public IndexMerger(String tempFileA, int offsetA, String tempFileB, int offsetB, String outputFile) throws IOException {
        output = new RandomAccessFile(outputFile, "rw");

        try {
            if (tempFileA == null)
                this.tempFileA = createTempFile();
            else
                this.tempFileA = tempFileA;

            input1 = new RandomAccessFile(this.tempFileA, "r");

            if (tempFileB == null)
                this.tempFileB = createTempFile();
            else
                this.tempFileB = tempFileB;

            input2 = new RandomAccessFile(this.tempFileB, "r");
            input1.seek(offsetA);
            input2.seek(offsetB);
            output.writeChar(' ');
        } catch (IOException e) {
            if (input1 != null)
                input1.close();
            if (input2 != null)
                input2.close();
            output.close();
            throw e;
        }
        entryCount = -1;
    }

    public IndexMerger(String file, int offset, String outputFile) throws IOException {
        tempFileA = tempFileB = null;
        input1 = new RandomAccessFile(file, "r");
        try {
            output = new RandomAccessFile(outputFile, "rw");
            input1.seek(offset);
        } catch (IOException e) {
            input1.close();
            throw e;
        }
    }

    public boolean mergeNested(int indexSize) throws IOException, ConnectionRegistry {
        int containing = 1;
        CountedBitSet entryA = new CountedBitSet();
        CountedBitSet entryB = new CountedBitSet();
        CountedBitSet entryC = new CountedBitSet();

        Object filter = null;
        int index = ++entryCount;
        entryC.number = output.getFilePointer();

        entryA.readFrom(input1);
        entryB.readFrom(input2);
        entryC.intersect(entryA, entryB);

        if (!isEmpty(entryC)) {
            if (isEmptyNode(entryC) || isFlagged(entryC) || isMarked(entryC)) {
                if (isEmptyNode(entryC)) {
                    if (!isFlagged(entryC)) {
                        collapseEntry(entryC);
                        skipEntry(entryA, input1);
                        skipEntry(entryB, input2);
                    } else {
                        if (!isFlagged(entryA))
                            skipEntry(entryA, input1);

                        if (!isFlagged(entryB))
                            skipEntry(entryB, input2);
                    }
                }
            } else {
                short skipFrom = -1;
                short skipTo;

                while ((skipTo = entryC.nextBit(skipFrom)) != -1) {
                    short skipA = codeDelta(entryA, skipFrom, skipTo);
                    if (skipA != 0)
                        skipBranches(skipA, input1);

                    short skipB = codeDelta(entryB, skipFrom, skipTo);
                    if (skipB != 0)
                        skipBranches(skipB, input2);

                    skipFrom = skipTo;
                    // at the deepest level the branches are combined into a single leaf
                    if (indexSize == 4) {
                        writeCombined(entryA, entryB, true);
                    } else {
                        if (!mergeNested(indexSize + 1))
                            entryC.clearBit(skipFrom);
                    }
                }

                short restA = (short) (entryA.countRange(skipFrom, (short) 255) - 1);
                if (restA != 0)
                    skipBranches(restA, input1);

                short restB = (short) (entryB.countRange(skipFrom, (short) 255) - 1);
                if (restB != 0)
                    skipBranches(restB, input2);
            }
        } else {
            skipEntry(entryA, input1);
            skipEntry(entryB, input2);
        }

        boolean b = !isEmpty(entryC);

        if (b) {
            entryC.number = output.getFilePointer() - entryC.number;
            writeEntry(entryC, output, index);
        }

        return b;
    }

    public boolean mergeAnd() throws IOException, ConnectionRegistry {
        int containing = 1;
        CountedBitSet entryA = new CountedBitSet();
        CountedBitSet entryB = new CountedBitSet();
        CountedBitSet entryC = new CountedBitSet();
        CountedBitSet entryD = null;
        int index = ++entryCount;

        entryA.readFrom(input1);
        entryB.readFrom(input2);
        entryD = new CountedBitSet(entryA);

        entryD.number = output.getFilePointer();
        entryC.difference(entryA, entryB);

        if (!isEmpty(entryD)) {
            if (isEmptyNode(entryD) || isFlagged(entryD) || isMarked(entryD)) {
                int i = entryD.getNumber();

                entryD = new CountedBitSet(entryC);
                entryD.number = i;

                if (isEmptyNode(entryD)) {
                    if (!isFlagged(entryA))
                        skipEntry(entryA, input1);

                    if (!isFlagged(entryB))
                        skipEntry(entryB, input2);
                }
            } else {
                short skipFrom = -1;
                short skipTo;

                while ((skipTo = entryD.nextBit(skipFrom)) != -1) {
                    short skipA = codeDelta(entryA, skipFrom, skipTo);
                    if (skipA != 0)
                        skipBranches(skipA, input1);

                    short skipB = codeDelta(entryB, skipFrom, skipTo);
                    if (skipB != 0)
                        skipBranches(skipB, input2);

                    skipFrom = skipTo;

                    if (entryA.hasBit(skipFrom) && entryB.hasBit(skipFrom)) {
                        if (!mergeAnd())
                            entryD.clearBit(skipFrom);
                    } else {
                        copyEntry(input1, output);
                    }
                }

                short restB = codeDelta(entryB, skipFrom, (short) 256);
                if (restB != 0)
                    skipBranches(restB, input2);

                if (((entryA.state & 8) != 0) && entryD.getBitCount() < 256)
                    entryD.state &= ~8;
            }
        } else {
            entryD = new CountedBitSet(entryC);
            skipEntry(entryA, input1);
            skipEntry(entryB, input2);
        }

        boolean b = !isEmpty(entryD) && ((entryD.state & 0x10) == 0);

        if (b) {
            entryD.number = output.getFilePointer() - entryD.number;
            writeEntry(entryD, output, index);
        } else {
            b = false;
        }

        return b;
    }

    public boolean mergeFirst() throws IOException, ConnectionRegistry {
        int containing = 1;
        CountedBitSet entryA = new CountedBitSet();
        CountedBitSet entryB = new CountedBitSet();
        CountedBitSet entryC = new CountedBitSet();
        int index = ++entryCount;
        entryC.number = output.getFilePointer();
        entryA.readFrom(input1);
        entryB.readFrom(input2);
        entryC.intersect(entryA, entryB);

        if (!isEmpty(entryC)) {
            if (isFlagged(entryC) || isMarked(entryC)) {
                ;
            } else {
                short skipFrom = -1;
                short skipTo;

                while ((skipTo = entryC.nextBit(skipFrom)) != -1) {
                    short skipA = codeDelta(entryA, skipFrom, skipTo);
                    if (skipA != 0)
                        skipBranches(skipA, input1);

                    short skipB = codeDelta(entryB, skipFrom, skipTo);
                    if (skipB != 0)
                        skipBranches(skipB, input2);

                    skipFrom = skipTo;
                    if (!mergeFirst())
                        entryC.clearBit(skipFrom);
                }

                short restA = (short) (entryA.countRange(skipFrom, (short) 255) - 1);
                if (restA != 0)
                    skipBranches(restA, input1);

                short restB = (short) (entryB.countRange(skipFrom, (short) 255) - 1);
                if (restB != 0)
                    skipBranches(restB, input2);
            }
        } else {
            skipEntry(entryA, input1);
            skipEntry(entryB, input2);
        }

        boolean b = !isEmpty(entryC);

        if (b) {
            entryC.number = output.getFilePointer() - entryC.number;
            writeEntry(entryC, output, index);
        }

        return b;
    }

    public boolean mergeOr() throws IOException, ConnectionRegistry {
        int containing = 1;
        CountedBitSet entryA = new CountedBitSet();
        CountedBitSet entryB = new CountedBitSet();
        CountedBitSet entryC = new CountedBitSet();
        int index = ++entryCount;
        entryC.number = output.getFilePointer();
        entryA.readFrom(input1);
        entryB.readFrom(input2);
        entryC.union(entryA, entryB);

        if (!isEmpty(entryC)) {
            if (isEmptyNode(entryC) || isFlagged(entryC) || isMarked(entryC)) {
                if (isEmptyNode(entryC)) {
                    collapseEntry(entryC);
                    if (!isFlagged(entryC)) {
                        skipEntry(entryA, input1);
                        skipEntry(entryB, input2);
                    } else {
                        if (!isFlagged(entryA))
                            skipEntry(entryA, input1);
                        if (!isFlagged(entryB))
                            skipEntry(entryB, input2);
                    }
                }
            } else {
                short skipFrom = -1;
                short skipTo;

                while ((skipTo = entryC.nextBit(skipFrom)) != -1) {
                    skipFrom = skipTo;
                    if (entryA.hasBit(skipFrom) && entryB.hasBit(skipFrom)) {
                        if (!mergeOr()) {
                            Log.log(this.getClass().getName(), "Impossible? booleanOR failed!", 1);
                            throw new ConnectionRegistry();
                        }
                    } else if (entryA.hasBit(skipFrom)) {
                        copyEntry(input1, output);
                    } else {
                        copyEntry(input2, output);
                    }
                }
            }
        } else {
            skipEntry(entryA, input1);
            skipEntry(entryB, input2);
        }

        boolean b = !isEmpty(entryC);

        if (b) {
            entryC.number = output.getFilePointer() - entryC.number;
            writeEntry(entryC, output, index);
        }

        return b;
    }

    public boolean mergeXor() throws IOException {
        boolean b = true;
        CountedBitSet entryA = new CountedBitSet();
        CountedBitSet entryB = new CountedBitSet();
        CountedBitSet entryD = new CountedBitSet();
        CountedBitSet entryE = new CountedBitSet();
        int index = ++entryCount;
        entryD.number = output.getFilePointer();
        entryA.readFrom(input1);
        entryB.readFrom(input2);
        entryD.union(entryA, entryB);
        entryE.symmetricDifference(entryA, entryB);

        if (!isEmpty(entryD)) {
            if (isEmptyNode(entryD) || isFlagged(entryD) || isMarked(entryD)) {
                if (isEmpty(entryE))
                    b = false;

                if (isEmptyNode(entryD)) {
                    b = false;
                    if (!isFlagged(entryD)) {
                        collapseEntry(entryD);
                        skipEntry(entryA, input1);
                        skipEntry(entryB, input2);
                    } else {
                        if (!isFlagged(entryA))
                            skipEntry(entryA, input1);
                        if (!isFlagged(entryB))
                            skipEntry(entryB, input2);
                    }
                }
                long i = entryD.number;
                entryD = new CountedBitSet(entryE);
                entryD.number = i;
            } else {
                short skipFrom = -1;
                short skipTo;

                while ((skipTo = entryD.nextBit(skipFrom)) != -1) {
                    skipFrom = skipTo;

                    if (entryE.hasBit(skipFrom)) {
                        if (entryA.hasBit(skipFrom))
                            copyEntry(input1, output);
                        else
                            copyEntry(input2, output);
                    } else {
                        if (!mergeXor())
                            entryD.clearBit(skipFrom);
                    }
                }
            }
        } else {
            skipEntry(entryA, input1);
            skipEntry(entryB, input2);
        }

        if (isEmpty(entryD))
            b = false;

        if (b) {
            entryD.number = output.getFilePointer() - entryD.number;
            writeEntry(entryD, output, index);
        }

        return b;
    }

    protected short codeDelta(CountedBitSet entry, short from, short to) {
        int i = 0;

        if (((entry.header & 0x20) == 0) && ((entry.header & 0x40) == 0)) {
            if (from != -1) {
                if (entry.hasBit(from))
                    i--;
            } else {
                from = 0;
            }

            if (to > 255)
                to = 255;
            else if (entry.hasBit(to))
                i--;

            return (short) (entry.countRange(from, to) + i);
        } else {
            return 0;
        }
    }

    public void copyBranch() throws IOException {
        SparseRecord subject = new CountedBitSet();
        subject.readFrom(input1);
        subject.writeTo(output);

        if ((subject.header & 0x10) != 0) {
            byte[] data = new byte[subject.getNumber()];
            input1.read(data);
            output.write(data);
        }
    }

    public String assembleOutput() throws IOException {
        String file = FileUtil.nextTempFileName();
        RandomAccessFile temp = null;

        try {
            temp = new RandomAccessFile(file, "rw");

            for (int i = 0; i <= entryCount && i < offsets[0].length; i++) {
                if (offsets[0][i] > 0) {
                    output.seek(offsets[0][i]);
                    byte[] buff = new byte[(int) (offsets[1][i] - offsets[0][i])];
                    output.read(buff);
                    temp.write(buff);
                }
            }

            return file;
        } finally {
            if (temp != null)
                temp.close();
        }
    }

    public String createTempFile() throws IOException {
        String file = FileUtil.nextTempFileName();
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(file, "rw");
            raf.writeBytes("\u0000");
        } finally {
            if (raf != null)
                raf.close();
        }

        return file;
    }

    private void writeCombined(CountedBitSet a, CountedBitSet b, boolean within) throws IOException {
        CountedBitSet entryE = new CountedBitSet();
        entryE.addHeaderFlags((byte) -96);
        entryE.addExtFlags((byte) 18);
        entryE.valueSum = CountedBitSet.minNonZeroInt(a.readCount(input1), b.readCount(input2));
        writeEntry(entryE, output, ++entryCount);
    }

    protected boolean isEmptyNode(CountedBitSet entry) {
        return (entry.getExtFlags() & 0x10) != 0;
    }

    protected boolean isFlagged(CountedBitSet entry) {
        return (entry.header & 0x20) != 0;
    }

    protected boolean isMarked(CountedBitSet entry) {
        return (entry.getHeaderWord() & 0x40) != 0;
    }

    protected boolean isEmpty(CountedBitSet entry) {
        boolean notEmpty = true;

        if (!isFlagged(entry))
            notEmpty = (entry.getBitCount() != 0);

        return !notEmpty;
    }

    public void closeAll() throws IOException {
        if (input1 != null)
            input1.close();

        if (input2 != null)
            input2.close();

        if (output != null)
            output.close();

        deleteTempFile(tempFileA);
        deleteTempFile(tempFileB);
    }

    private void deleteTempFile(String filename) throws IOException {
        if (filename != null) {
            File file = new File(filename);

            if (file.getName().startsWith("tmp")) {
                if (File.separator.equals("\\")) {
                    if (file.getCanonicalPath().toLowerCase().startsWith(Settings.getBasePath().toLowerCase()))
                        file.delete();
                } else if (file.getCanonicalPath().startsWith(Settings.getBasePath())) {
                    file.delete();
                }
            }
        }
    }

    protected void copyEntry(RandomAccessFile in, RandomAccessFile out) throws IOException {
        SparseRecord tempSub = new CountedBitSet();
        long x = in.getFilePointer();
        tempSub.readFrom(in);
        long l = in.getFilePointer() - x + tempSub.getNumber();
        in.seek(x);
        byte[] buff = new byte[(int) l];
        in.read(buff);
        entryCount++;
        growOffsets(entryCount);
        offsets[0][entryCount] = out.getFilePointer();
        out.write(buff);
        offsets[1][entryCount] = out.getFilePointer();
    }

    protected int writeEntry(CountedBitSet entry, RandomAccessFile target, int index) throws IOException {
        growOffsets(index);
        offsets[0][index] = target.getFilePointer();
        entry.recount();
        int written = entry.writeTo(target);
        offsets[1][index] = target.getFilePointer();
        return written;
    }

    private void growOffsets(int index) {
        if (index >= offsets[0].length) {
            int size = Math.max(index + 1, offsets[0].length * 2);
            offsets[0] = Arrays.copyOf(offsets[0], size);
            offsets[1] = Arrays.copyOf(offsets[1], size);
        }
    }

    protected void skipEntry(CountedBitSet entry, RandomAccessFile from) throws IOException {
        if (!isFlagged(entry))
            from.skipBytes(entry.getNumber());
    }

    protected void skipBranches(int quantity, RandomAccessFile from) throws IOException, ConnectionRegistry {
        CountedBitSet entry = new CountedBitSet();

        for (int i = 0; i < quantity; i++) {
            entry.readFrom(from);
            if (!(isFlagged(entry) || isMarked(entry))) {
                if ((entry.getHeaderWord() & 0x10) != 0)
                    from.skipBytes(entry.getNumber());
                else {
                    Log.log(this.getClass().getName(), "skipBranches: missing compressed integer", 1);
                    throw new ConnectionRegistry();
                }
            }
        }
    }

    // sums the counts of all set bits and turns the entry into a single counted leaf
    protected void collapseEntry(CountedBitSet entry) {
        int c = entry.getHeaderWord();
        int newFreq = 0;

        if ((c & 0x20) == 0) {
            for (int t = 0; t < 32; t++) {
                if (entry.bits[t] != 0) {
                    for (int i = 0; i < 8; i++) {
                        if (((entry.bits[t] >>> i) & 0x1) != 0)
                            newFreq += entry.counts[8 * t + i];
                    }
                }
            }
        } else {
            newFreq = entry.valueSum;
        }

        int truncated = entry.state & 0x10;
        entry.reset();
        entry.addHeaderFlags((byte) (c | 0xffffffa0));
        entry.header &= ~0x10;
        entry.header &= ~0x40;
        entry.state |= (byte) (2 | truncated);
        entry.valueSum = newFreq;
    }
}
