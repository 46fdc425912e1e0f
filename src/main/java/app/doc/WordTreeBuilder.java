package app.doc;

import search.util.Holder;
import search.util.ProcessingException;
import search.util.ProgressReporter;
import search.util.Log;
import search.util.CompressedInt;
import itm.nr.index2.IntBytes;
import itm.nr.index2.MaxNodesException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Builds a character tree file and its accelerator segment file
 * from a sorted word list. Progress is reported through an
 * IndexManager.
 */

public class WordTreeBuilder extends CharTree {

  private final static int FLAG_ON = 1;
  private final static int FLAG_OFF = 0;
  private final static String REVISION_DATE = "April 29, 1996";
  private final static int VERSION_CODE = 1;

  /**
   * The tree memory is never allocated smaller than this many bytes
   */
  private final static int MIN_TREE_SIZE = 10240;
  private final static int DEFAULT_BUFFER_SIZE = 10240;

  /* Memory allocation items for BuildTree(), ProcessNode() and
     related routines
  */
  private short[] childCounts = null;
  private int rootSize;
  private int nodeCapacity;
  private long[] nodeOffsets = new long[512];
  private byte[] nodeTypes = new byte[512];
  private int maxDepth;
  private int outputLength;
  private int nodeCount;
  private long totalNodes;
  private boolean skipRoot;
  private byte[] nodeBuffer = null;
  private byte[] intScratch = new byte[5];
  private RandomAccessFile treeOutput;
  private int treeStart;

  /*
Memory allocation items for buildAccTree(), processAccTree() and
related routines.
  */
  private RandomAccessFile rootFile;
  private byte[] rootBuffer;
  private int rootBufferSize;
  private int rootCount;
  private byte[] outBuffer;
  private int outLength;
  private int maxOutLength;
  private long pathDepth;
  private long[] addresses = new long[512];
  private long fileOffset;
  private long wordCount;

  private long curAllocBytes = 0;
  private long maxAllocBytes = 0;
  private long totalAllocBytes = 0;
  private int bufferSize;
  private ProgressReporter progressListener;
  private int progressId;
  private int progressValue;
  private int progressStep;
  private int lastProgress;
  private int progressScale;
  private int resumeProgress;
  private long inputLength;
  private int buildCount = 0;
  private int lastSize = 0;
  private long accCounter = 0;
  private Holder holder = new Holder();
  private byte addrBuffer[] = new byte[5];
  private CompressionStats stats;
  private String logTag;
  private int segmentSpan;
  private String baseName;
  private FileBase wordReader;

  /**
   * Creates a new builder.
   *
   * @param output     base name of the output files, also used for the .root file
   * @param treeFile   name passed to the CharTree constructor
   * @param words      the sorted word list reader
   * @param amount     id under which progress is reported
   * @param bufferSize total used to scale progress while reading the word list
   * @param callback   receiver of progress reports
   */
  public WordTreeBuilder(String output,
                         String treeFile,
                         FileBase words,
                         int amount,
                         int bufferSize,
                         ProgressReporter callback)
      throws IOException {

    super(output, treeFile);

    this.progressId = amount;
    this.bufferSize = bufferSize;
    this.progressListener = callback;
    progressValue = 0;
    resumeProgress = 0;
    logTag = getClass().getName();
    stats = new CompressionStats();
    this.baseName = output;
    this.wordReader = words;
  }

  /**
   * Reports only forward steps of current * progressScale / max, added to the running
   * progressValue. Scale 45, current 200 and max 1000 give step 9. A negative step takes back the
   * current phase's steps. max must be nonzero, since long division by zero throws
   * ArithmeticException.
   */
  public void updateProgress(long current, long max) {

    progressStep = (int) (current * progressScale / max);
    if (progressStep > lastProgress) {
      progressValue += (progressStep - lastProgress);
      progressListener.reportProgress(progressId, progressValue);
      lastProgress = progressStep;
    } else if (progressStep < 0) {
      progressValue -= lastProgress;
      progressListener.reportProgress(progressId, progressValue);
      lastProgress = 0;
    }
  }

  /**
   * Builds the tree and the accelerator file; when the node array
   * overflows it is enlarged and the build is restarted.
   */
  public void
  build(short mode)
      throws IOException, ProcessingException {

    fieldMode = mode;

    Log.log(logTag, "\r\nBEGIN CHARACTER TREE BUILD ...\n", 0);
    nodeCapacity = 1000000;           /* Tree node base size */
    childCounts = new short[nodeCapacity];
    nodeBuffer = new byte[DEFAULT_BUFFER_SIZE];

    // A MaxNodesException from pass 1 means childCounts would overflow. The array grows by 1,000,000 and the
    // whole build restarts from a rewound word list. resumeProgress keeps the steps already
    // reported.
    while (true) {
      try {
        buildTree();
        nodeBuffer = null;
        // The accelerator pass reuses the tree memory buffer as its output buffer. Both references
        // are dropped afterwards.
        outBuffer = treeBuffer;
        buildAccTree();
        outBuffer = null;
        treeBuffer = null;
      }
      catch (MaxNodesException re) {
        Log.log(logTag, re.toString(), 0);
        childCounts = null;
        nodeCapacity = nodeCapacity + 1000000;
        childCounts = new short[nodeCapacity];
        resumeProgress = lastProgress;
        stats.clearStats();
        wordReader.rewind();
        Log.log(logTag, "\r\n\tNode array reallocated with " +
            nodeCapacity + " nodes\r\n\r\n", 0);
        continue;
      }
      catch (ProcessingException me) {
        Log.log(logTag, me, "");
        throw me;
      }
      catch (IOException e) {
        Log.log(logTag, e, "");
        throw e;
      }
      try {
        wordReader.close();
      }
      catch (Exception e) {
        Log.log(logTag,
            "Problems closing the WordListReader file! " +
                "(Output file from ct-tree.build)\n", 1);
      }
      break;
    }
    Log.log(logTag, "\r\n ... FINISHED BUILDING CHARACTER TREE\r\n", 0);
  }

  public void buildAccTree()
      throws IOException, ProcessingException {
    try {
      treeFile = new RandomAccessFile(treeFileName, "r");
      inputLength = treeFile.length();
    }
    catch (IOException e) {
      throw new IOException("buildAccTree(): Unable to open input: " +
          treeFileName + "\n");
    }
    // The accelerator and root files are deleted and recreated on each run. On an open failure,
    // the files already opened are closed before throwing.
    try {
      File af = new File(accelFileName);
      if (af.exists()) {
        af.delete();
      }
      accelFile = new RandomAccessFile(accelFileName, "rw");
    }
    catch (IOException e) {
      treeFile.close();
      throw new IOException("buildAccTree(): Unable to open output: " +
          accelFileName + "\n");
    }
    try {
      File rf = new File(baseName + ".root");
      if (rf.exists()) {
        rf.delete();
      }
      rootFile = new RandomAccessFile(baseName + ".root", "rw");
    }
    catch (IOException e) {
      treeFile.close();
      accelFile.close();
      throw new IOException("buildAccTree(): Unable to open output: " +
          baseName + ".root\n");
    }
    Log.log(logTag, "\r\n ... starting build of accelerator segment file\t" +
        accelFileName + "\r\n", 0);
    try {
      long start = System.currentTimeMillis();
      processAccTree();
      long finish = System.currentTimeMillis();
      Log.log(logTag, "\r\n\tfinished accelerator segment build : "
          + "\r\n\tTOTAL TIME : " + (finish - start) + " milliseconds.\r\n",
          0);
      Log.log(logTag, "\r\n\tbufAccAllocMaxAmount = " + maxAllocBytes + "\r\n",
          2);
      Log.log(logTag, "\r\n\tbufAccAllocTotal = " + totalAllocBytes + "\r\n",
          2);
    }
    finally {
      treeFile.close();
      accelFile.close();
      rootFile.close();
    }
  }

  public void buildAccSegments()
      throws IOException, ProcessingException {
    final int INCREMENT = 512;
    int fileSize;
    File actualFile;
    File name;
    // Runs 24 builds with spans 512 up to 12288, renaming each output to baseName + k + "_HK.acc"
    // for k = 1 to 24. The tree file's length bounds what the accelerator pass buffers.
    outBuffer = new byte[(int) new File(treeFileName).length()];
    segmentSpan = INCREMENT;
    do {
      buildAccTree();
      String fname = baseName + (segmentSpan / INCREMENT) + "_HK.acc";
      actualFile = new File(accelFileName);
      name = new File(fname);
      if (actualFile.exists()) {
        actualFile.renameTo(name);
      }
      fileSize = (int) name.length() + segmentSpan;
      Log.log(logTag, "File Name = " + fname + "; FileSize+Span = "
          + fileSize, 2);
      segmentSpan = segmentSpan + INCREMENT;
    } while (segmentSpan < 12500);
    segmentSpan = 0;
    outBuffer = null;
  }

  public void
  buildTree() throws IOException, ProcessingException, MaxNodesException {

    if (buildCount == 0) {
      Log.log(logTag, "\r\n\r\n" + "STARTING NEW BUILD" + " (" +
          buildCount + ") ... \r\n", 0)
      ;
    } else {
      Log.log(logTag, "\r\n\r\n" + "... REBUILDING" + " (" +
          buildCount + ") ... \r\n", 0);
    }

    Log.log(logTag, "\r\n ... Primary File\t" + treeFileName + "\r\n"
        + " ... WordList File\t" + userPrefix + "\r\n"
        + " ... mode=" + fieldMode + "\r\n", 0);
    buildCount++;

    try {
      File cur = new File(treeFileName);
      if (cur.exists()) {
        cur.delete();
      }
      treeOutput = new RandomAccessFile(treeFileName, "rw");
    }
    catch (IOException e) {
      throw new IOException("buildTree(): Unable to open output: " +
          treeFileName + "\n");
    }

    // Only modes 0 and 1 are known. The output file has already been recreated when this check
    // runs.
    if (fieldMode < 0 ||
        fieldMode > 1)
    {
      treeOutput.close();
      throw new ProcessingException("buildTree(): Unknown mode value " +
          fieldMode + ".\n");
    }

    try {
      buildCharTree();
    }
    catch (MaxNodesException re) {
      treeOutput.close();
      throw new MaxNodesException();
    }
    catch (IOException e) {
      Log.log(logTag, "from process(): IOException raised.\r\n", 1);
      treeOutput.close();
      throw e;
    }
    treeOutput.close();

  }

  /**
   * Copies one node, and recursively its subtree, from the tree file into the accelerator output.
   * Returns 0 once the tree file ends, and every caller then unwinds with 0 too. Otherwise it
   * returns curCnode.
   */
  public int
  processNode(int curCnode, boolean hopped, int indexSize)
      throws ProcessingException, IOException {
    int toNode;
    int saveOutLen;
    boolean compSize = false;
    accCounter++;
    this.updateProgress(fileOffset + headerLength, inputLength);
    pathDepth++;
    toNode = curCnode;
    long saveFileOffset = fileOffset;
    saveOutLen = outLength;
    byte ch;

    try {
      ch = readChar(false);
    }
    catch (EOFException eof) {
      pathDepth--;
      return 0;
    }
    outBuffer[outLength++] = ch;
    // The low six bits hold the child or label count. 63 means the real count follows in the next
    // byte, so counts up to 255 fit.
    short nodeSize = (short) ((ch & 0xff) & 0x3f);
    if (nodeSize == 63) {
      nodeSize = (short) (readChar(false) & 0xff);
      outBuffer[outLength++] = (byte) (nodeSize & 0xff);
    }
    // the top two bits select the node type
    short nodeType = (short) (((ch & 0xff)) >> 6);
    // Type 0 is a branch node with one label byte per child, 1 a string of single-child labels, 2
    // a leaf with its remaining label and data, 3 a size node holding a varint before the next
    // node. writeNode must produce the same layout.
    byte[] nodeLabel;
    if (nodeType == 0) {
      // A child reached through a zero label keeps the parent's depth index, so +1 puts its offset
      // in the same slot as a child reached through a letter.
      if (hopped) {
        addresses[toNode + 1] = saveFileOffset;
      } else {
        addresses[toNode] = saveFileOffset;
      }
      nodeLabel = new byte[nodeSize];
      compSize = true;
      // curAllocBytes counts label bytes held by the branch nodes on the current recursion path.
      // Each return subtracts nodeSize again, and the peak is logged as bufAccAllocMaxAmount.
      curAllocBytes = curAllocBytes + nodeSize;
      totalAllocBytes = totalAllocBytes + nodeSize;
      if (curAllocBytes > maxAllocBytes) maxAllocBytes = curAllocBytes;
      for (int n = 0; n < nodeSize; n++) {
        ch = readChar(false);
        nodeLabel[n] = ch;
        outBuffer[outLength++] = ch;
      }
      // Only the root (pathDepth 1) is copied to both output files. Its labels fill the label
      // slots of rootBuffer, which start after the 8-byte header.
      if (pathDepth < 2) {
        for (int i = 0; i < outLength; i++) {
          accelFile.writeByte(outBuffer[i]);
        }
        for (int i = 0; i < outLength; i++) {
          rootFile.writeByte(outBuffer[i]);
        }
        for (int i = 0; i < nodeSize; i++) {
          int pos = 8 + i * (1 + addressSize);
          rootBuffer[pos] = nodeLabel[i];
        }
        outLength = 0;
      }
      for (int n = 0; n < nodeSize; n++) {
        if (nodeLabel[n] != 0) {
          int out = processNode(toNode + 1, false, indexSize);
          if (out == 0) {
            pathDepth--;
            curAllocBytes = curAllocBytes - nodeSize;
            return 0;
          }
        } else {
          int out = processNode(toNode, true, indexSize);
          if (out == 0) {
            pathDepth--;
            curAllocBytes = curAllocBytes - nodeSize;
            return 0;
          }
        }
      }
    } else if (nodeType == 1) {
      addresses[toNode] = saveFileOffset;
      for (int n = 0; n < nodeSize; n++) {
        ch = readChar(false);
        toNode++;
        outBuffer[outLength++] = ch;
      }
      if (processNode(toNode, false, indexSize) == 0) {
        pathDepth--;
        return 0;
      }
    } else if (nodeType == 2) {
      for (int n = 0; n < nodeSize; n++) {
        ch = readChar(false);
        toNode++;
        outBuffer[outLength++] = ch;
      }
      // Mode 0 leaves carry the two 4-byte offsets written by writeNode, so exactly 8 bytes are
      // skipped. Mode 1 reads the varints that writeNode chose by the same header flags.
      if (fieldMode == 0) {
        for (int i = 1; i <= 8; i++) {
          ch = readChar(false);
        }
      } else {
        if (hasAccelFields) {
          ch = readChar(true);
          long vectAddr = CompressedInt.decodeEncodedInt(smallBuffer);
          ch = readChar(true);
          long vectToken = CompressedInt.decodeEncodedInt(smallBuffer);
        } else if (hasTagEight) {
          ch = readChar(true);
          long frequency = CompressedInt.decodeEncodedInt(smallBuffer);
        }
      }
    } else if (nodeType == 3) {
      // A size node's varint comes before the node it describes, which is read next at the same
      // depth.
      ch = readChar(true);
      lastSize = CompressedInt.decodeEncodedInt(smallBuffer);
      if (processNode(toNode, false, indexSize) == 0) {
        pathDepth--;
        return 0;
      }
    }

    // For the root's children (saveFileOffset > 0 excludes the root itself), the address also goes
    // to the root file and into the next rootBuffer slot, one byte after its label.
    if ((pathDepth <= 2) && (saveFileOffset > 0)) {
      Log.log(logTag, "Address3 : " + (saveFileOffset + headerLength) +
          "\n", 2);
      rootFile.writeByte(-128);
      IntBytes.writeIntPartial((int) (saveFileOffset + headerLength),
          addrBuffer, addressSize);
      for (int i = 0; i < addressSize; i++) {
        rootFile.writeByte(addrBuffer[i]);
      }
      int pos = 8 + rootCount * (1 + addressSize);
      pos++;
      writeIntBytes((int) (saveFileOffset + headerLength),
          rootBuffer,
          addressSize,
          pos);
      rootCount++;
    }
    /// if size is too small, copy it to memory
    if ((fileOffset - saveFileOffset) <= indexSize) {
      // Drops the subtree bytes buffered since this node started. In their place go a 0x80 byte
      // and the node's absolute tree file address, headerLength plus its offset.
      outLength = saveOutLen;
      outBuffer[outLength++] = -128;
      IntBytes.writeIntPartial((int) (saveFileOffset + headerLength),
          addrBuffer, addressSize);
      for (int i = 0; i < addressSize; i++) {
        outBuffer[outLength++] = addrBuffer[i];
      }
    }
    /// if size is too big, copy it to disk, or if depth < 3
    if ((fileOffset - saveFileOffset) > indexSize || pathDepth < 3) {
      // The root and its children are always written out, whatever their span.
      for (int i = 0; i < outLength; i++) {
        accelFile.writeByte(outBuffer[i]);
      }
      if (outLength > maxOutLength) {
        maxOutLength = outLength;
      }
      outLength = 0;
    }
    pathDepth--;
    if (compSize) {
      curAllocBytes = curAllocBytes - nodeSize;
    }

    return curCnode;
  }

  /**
   * Second pass: writes the nodes for the previous word into the tree
   * buffer.
   *
   * @param prev     the previous word, whose nodes are written
   * @param prevTerm the length of the previous word
   * @param prevN    the prefix length of the previous word, -1 before the first word
   * @param word     the current word
   * @param length   the length of the current word
   * @param n        the prefix length of the current word
   * @param mark     depth at which a size node is written
   * @param val      the value written into the size node
   */
  public void
  writeNode(String prev, int prevTerm, int prevN,
            String word, int length, int n, int mark,
            int val, long fixedOffset, long fixedCount, long weightedOffset,
            long weightedCount) throws IOException {

    int newDepth;
    int count;
    int labelLength;

    // The first word only arms skipRoot. Its nodes are written on the next call, starting from
    // depth 0.
    if (prevN == -1) {
      skipRoot = true;
      return;
    } else {
      newDepth = prevN + 1;
    }
    if (skipRoot) {
      newDepth = 0;
    }

    // A previous flag of 0 flushes everything buffered past the root and restarts the buffer at
    // rootSize. The root bytes stay at the front until buildCharTree writes them into the reserved
    // space.
    if (prevN == 0) {
      for (int i = rootSize; i < outputLength; ) {
        treeOutput.writeByte(treeBuffer[i]);
        i++;
      }
      if (outputLength > 0) {
        outputLength = rootSize;
      }
      for (int i = 1; i < 512; i++) {
        nodeOffsets[i] = 0;
        nodeTypes[i] = 0;
      }
    }

    while (newDepth <= n) {
      // nodeTypes[d] is the offset, from nodeOffsets[d], of its last written label byte. It starts
      // at 1, and with the 63 escape nodeOffsets[d] points at the count byte; the sibling write
      // below increments it before writing.
      nodeOffsets[newDepth] = outputLength;

      nodeTypes[newDepth] = 1;
      if (childCounts[nodeCount] > 62) {
        treeBuffer[outputLength++] = 63;
        treeBuffer[outputLength++] =
            (byte) (childCounts[nodeCount] & 255);
        nodeOffsets[newDepth]++;
        if (newDepth < prev.length()) {
          treeBuffer[outputLength] = (byte) (prev.charAt(newDepth) & 255);
        } else {
          treeBuffer[outputLength] = 0;
        }
        // Room is left for one label per child. The first label is written now and the rest are
        // filled in as later words branch at this depth.
        outputLength += childCounts[nodeCount++];
      } else if (childCounts[nodeCount] <= 1) {
        // a run of single-child nodes is packed into one string node
        count = 0;
        int z = nodeCount;
        int k = 1;
        // A chain of nodes with childCounts == 1 is packed behind one 64 + count header byte.
        // newDepth-- undoes the extra step the outer loop will add.
        while (childCounts[z] == 1) {
          treeBuffer[outputLength + k] = (byte) (prev.charAt(newDepth) & 255);
          newDepth++;
          count++;
          z++;
          k++;
        }
        treeBuffer[outputLength] = (byte) (64 + count);
        outputLength += count + 1;
        nodeCount += count;
        newDepth--;
      } else {
        treeBuffer[outputLength++] = (byte) (childCounts[nodeCount] & 255);
        if (newDepth < prev.length()) {
          treeBuffer[outputLength] = (byte) (prev.charAt(newDepth) & 255);
        } else {
          treeBuffer[outputLength] = 0;
        }
        outputLength += childCounts[nodeCount++];
      }
      newDepth++;
    }

    if (skipRoot) {
      skipRoot = false;
    } else {
      nodeTypes[prevN]++;
      int currentPtr = (int) nodeOffsets[prevN];
      treeBuffer[(currentPtr + (nodeTypes[prevN] & 0xff))] =
          (byte) (prev.charAt(prevN) & 255);
    }

    int smallOut = 0;
    int leafFlag = 128;
    // The label is the rest of prev after the shared prefix. If sharedPrefix returns 2, i is 3,
    // and a 6-character prev leaves the 3-character label prev[3..5].
    int i = IntBytes.max(prevN, n) + 1;
    labelLength = prevTerm - i;

    if (labelLength < 0) labelLength = 0;
    // Leaf header is 0x80 | length. Lengths above 62 use 63 plus a length byte, which keeps only
    // the low 8 bits.
    if (labelLength > 62) {
      nodeBuffer[smallOut++] = (byte) (leafFlag | 63);
      nodeBuffer[smallOut++] = (byte) labelLength;
    } else {
      nodeBuffer[smallOut++] = (byte) (leafFlag | labelLength);
    }
    int k = 0;
    while (k < labelLength) {
      nodeBuffer[smallOut++] = (byte) (prev.charAt(i) & 255);
      i++;
      k++;
    }
    int startSeek = smallOut;

    // Mode 0 writes two fixed 4-byte offsets. Mode 1 writes varints chosen by the header flags.
    // processNode reads them back the same way.
    if (fieldMode == 0) {
      IntBytes.writeInt((int) fixedOffset, intScratch);
      for (int z = 0; z < 4; z++) {
        nodeBuffer[smallOut++] = intScratch[z];
      }

      IntBytes.writeInt((int) fixedCount, intScratch);
      for (int z = 0; z < 4; z++) {
        nodeBuffer[smallOut++] = intScratch[z];
      }
    } else {    // weighted mode
      if (hasAccelFields) {
        int offsetLength = CompressedInt.encode((int) weightedOffset, intScratch);
        for (int z = 0; z < offsetLength; z++) {
          nodeBuffer[smallOut++] = intScratch[z];
        }

        int countLength = CompressedInt.encode((int) weightedCount, intScratch);
        for (int z = 0; z < countLength; z++) {
          nodeBuffer[smallOut++] = intScratch[z];
        }
      } else if (hasTagEight) {
        int markerLength = CompressedInt.encode(48059, intScratch);
        for (int z = 0; z < markerLength; z++) {
          nodeBuffer[smallOut++] = intScratch[z];
        }
      }
    }

    // A size node, 0xC0 | data length followed by val as a varint, is placed before the leaf.
    if (newDepth == mark) {
      treeBuffer[outputLength++] =
          (byte) (0xc0 | smallOut - startSeek);
      count = CompressedInt.encode(val, intScratch);
      for (int z = 0; z < count; z++) {
        treeBuffer[outputLength++] = intScratch[z];
      }
    }

    for (int z = 0; z < smallOut; z++) {
      treeBuffer[outputLength++] = nodeBuffer[z];
    }
  }

  /**
   * writeTreeHeader
   */
  public void
  writeTreeHeader() throws IOException {

    StringBuffer header = new StringBuffer(2 * 1024);

    header.append("\n<1/Version Code>=").append(VERSION_CODE).append("\n");
    header.append("<2/Revision Number>=").append(0).append("\n");
    header.append("<3/Revision Date>=").append(REVISION_DATE).append("\n");
    header.append("<4/Version Data>=").append(VERSION_CODE).append("\n");
    header.append("<5/Index File>=").append("indexes").append("\n");
    header.append("<6/Data File>=").append("datafile").append("\n");

    // The mode sets the field flags that writeNode and processNode use for leaf data, so the
    // header must be written before pass 2.
    if (this.fieldMode == 0) {
      header.append("<10/Inversion Mode>\n");
      hasTagSeven = false;
      hasTagEight = false;
      hasTagNine = false;
      hasTagEleven = false;
      hasTagTwelve = false;
      hasAccelFields = false;
      hasTagFourteen = false;
      hasTagFifteen = false;
    } else {
      header.append("<11/remote vector address>\n");
      header.append("<13/raw frequency>\n");
      hasTagSeven = false;
      hasTagEight = false;
      hasTagNine = false;
      hasTagEleven = true;
      hasTagTwelve = false;
      hasAccelFields = true;
      hasTagFourteen = false;
      hasTagFifteen = false;
    }

    int len = header.length();

    // The header is a 0xC0 byte, a 4-byte big-endian length, then the text written one byte per
    // char, low byte only.
    byte tagFlag = (byte) -64;

    try {
      treeOutput.writeByte(tagFlag);
      treeOutput.writeInt(len);
      treeOutput.writeBytes(header.toString());
    }
    catch (IOException ex) {
      throw new IOException(
          "CTBuilder.do_tree_header() raised IOException()" + ex);
    }
  }

  /**
   * The root's child count is the first byte after the header, in the same 6-bit form, with 63
   * escaping to the next byte read unsigned.
   */
  private int
  readRootChoices()
      throws IOException {
    treeFile.seek(headerLength);

    byte b = (byte) (treeFile.readByte() & 63);
    int rootChoices = b;
    if (b == 63) {
      b = treeFile.readByte();
      rootChoices = b & 255;
    }
    return rootChoices;
  }

  /**
   * Grows slightly slower than the square root of the tree file size. A 1,000,000-byte file gives
   * round(1,000,000^0.4948 * 0.0057 * 1024), about 5432. Never below 512.
   */
  private int
  estimateTreeMemory()
      throws IOException {

    int grab;
    double approx = Math.rint(
        Math.pow(((double) treeFile.length()), 0.4948) * 0.0057 * 1024.0);
    if (approx < (512.0)) approx = 512.0;
    grab = (int) approx;
    return grab;
  }

  /**
   * Reads the next byte, or a compressed value into smallBuffer,
   * from the tree file and advances the file offset.
   */
  public byte
  readChar(boolean compressed)
      throws ProcessingException, IOException {
    byte value;
    if (compressed) {
      int size = readCompressedInt(smallBuffer);
      value = smallBuffer[0];
      // fileOffset counts bytes from the end of the header, so the absolute position is fileOffset
      // + headerLength.
      fileOffset += size;
    } else {
      value = treeFile.readByte();
      fileOffset++;
    }

    return value;
  }

  /**
   * Writes the low size bytes of n, most significant first, from start on. For n = 0x12345 and
   * size 3 this gives 0x01, 0x23, 0x45. Higher bytes are dropped.
   */
  private void
  writeIntBytes(int n, byte[] buffer, int size, int start) {
    int y = 0;
    int x = 4 - size;
    for (; x < 4; x++) {
      buffer[start + y] = (byte) (((n << (x << 3)) >> 24) & 0xff);
      y = y + 1;
    }
  }

  /**
   * Runs one pass over the word list: pass 1 counts the nodes,
   * pass 2 writes the tree into treeBuffer.
   */
  public boolean
  processWordList(int pass) throws MaxNodesException, IOException {

    long offset;
    long count;
    long prevOffset = 0;
    long prevCount = 0;
    long prevWeightedOffset = 0;
    long prevWeightedCount = 0;
    int length = 0;

    String prev = "";
    String word;
    int n = -1;
    int smallSize = 0;
    int prefixLength;
    int oldN = -1;
    int oldFlag = -1;
    int oldType = -1;
    int pendingType = -1;

    // Pass 1 increments before each new node, so the root becomes node 0. Pass 2 starts at 0 and
    // walks childCounts in the order pass 1 created it.
    nodeCount = -1;

    if (pass == 2) {
      nodeCount = 0;
    }

    lastProgress = 0;

    if (pass == 1) {
      wordReader.setCounting(true);
      // Phase scales 32, 45, 10 and 13 add up to 100. After a restart, pass 1 only gets what is
      // left of its 32.
      progressScale = 32 - resumeProgress;
    } else {
      wordReader.rewind();
      wordReader.setCounting(false);
      progressScale = 45;
    }

    while (wordReader.hasNext()) {

      wordCount++;
      updateProgress(wordCount, bufferSize);

      prefixLength = wordReader.getPrefixLength();
      word = wordReader.getWord();
      offset = wordReader.getOffset();
      count = wordReader.getCount();

      length = word.length();

      if (pass == 1) {    /* first pass create the childCounts[] arry */
        this.countNode(prev, smallSize, n, word, length, prefixLength);
        stats.addEntry(word, (int) offset, (int) count);
      } else {  //second pass to create the index in treeBuffer[]
        this.writeNode(prev,
            smallSize,
            n,
            word,
            length,
            prefixLength,
            oldN,
            oldType,
            prevOffset,
            prevCount,
            prevWeightedOffset,
            prevWeightedCount);

        // Records buffer use for the finished top-level subtree just before the next writeNode
        // call flushes it.
        if ((prefixLength == 0) && (n != -1)) {
          stats.setMemoryUsed(prev, this.outputLength);
        }
      }

      // writeNode always writes the previous word, so its values are kept one word behind. The
      // last word is flushed after the loop with an empty word and prefixLength 0.
      n = prefixLength;
      smallSize = length;
      oldN = oldFlag;
      oldType = pendingType;
      if (fieldMode == 0) {
        prevOffset = offset;
        prevCount = count;
      } else {
        prevWeightedOffset = offset;
        prevWeightedCount = count;
      }
      prev = word;
    }
    if (pass == 1) {
      // this is the end returned signal
      this.countNode(prev, smallSize, n, "", 0, 0);
    } else {
      this.writeNode(prev,
          smallSize,
          n,
          "",
          0,
          0,
          oldN,
          oldType,
          prevOffset,
          prevCount,
          prevWeightedOffset,
          prevWeightedCount);

      stats.setMemoryUsed(prev, this.outputLength);
    }

    totalNodes = nodeCount + 1;
    return true;

  }

  /**
   * Builds a tree directly from a word list.
   */
  public void buildCharTree()
      throws MaxNodesException, IOException {

    long start;
    long middle;
    long finish;
    long firstPass;
    long total;

    /* process one to fill childCounts[x] */
    maxDepth = 0;
    wordCount = 0;
    start = System.currentTimeMillis();
    if (!this.processWordList(1)) return;

    middle = System.currentTimeMillis();
    firstPass = middle - start;
    Log.log(logTag, "\r\nProcessing " + wordCount + " words in list.\r\n" +
        "Pass #1 took: " + firstPass + " milliseconds.\r\n",
        0);

    int nodeMem = ((int) stats.getTotalSize());

    if (nodeMem < MIN_TREE_SIZE) nodeMem = MIN_TREE_SIZE;
    Log.log(logTag, "\r\n\tTREE MEMORY to allocate = " + nodeMem + "\r\n",
        2);
    treeBuffer = new byte[nodeMem];
    Log.log(logTag, "\r\n\tTREE MEMORY allocated = " + nodeMem + "\r\n",
        2);
    outputLength = 0;

    //write the header and reserve space for the index
    this.writeTreeHeader();

    /* process two to fill treeBuffer[x]
        initialize stuff */
    wordCount = 0;
    start = System.currentTimeMillis();
    this.computeRootSize();
    // Zero bytes hold the root's place, since the root is only final after pass 2. It is written
    // over them at treeStart at the end.
    treeStart = (int) treeOutput.length();   //leave room for root
    for (int i = 0; i < rootSize; i++) {
      treeOutput.writeByte(0);
    }
    this.processWordList(2);

    finish = System.currentTimeMillis();
    total = firstPass + (finish - start);

    Log.log(logTag, "\r\nProcessing " + wordCount + " words in list.\r\n" +
        "Pass #2 took: " + (finish - start) + " milliseconds.\r\n",
        0);

    progressScale = 10;
    middle = System.currentTimeMillis();
    for (int i = rootSize; i < outputLength; ) {
      treeOutput.writeByte(treeBuffer[i]);
      i++;
    }

    //position random access file to the reserved root space and write the root
    treeOutput.seek(treeStart);

    for (int i = 0; i < rootSize; i++) {
      treeOutput.writeByte(treeBuffer[i]);
    }

    finish = System.currentTimeMillis();
    progressValue = progressValue + progressScale; // make forward progress
    progressListener.reportProgress(progressId, progressValue);

    Log.log(logTag, "\r\nOutput of Character Tree took: " + (finish - middle) +
        " milliseconds.\r\n" + "\tTOTAL TIME : " +
        (total + (finish - middle)) + " milliseconds.\r\n",
        0);

    stats.dumpStats();
  }

  public void
  processAccTree() throws IOException, ProcessingException {

    outLength = 0;
    fileOffset = 0;
    textLength = 0;
    try {
      initAddressSize();
    }
    catch (IOException ioe) {
      Log.log(logTag,
          " ... in processAccTree(): " +
              "IOException raised from getAddressSize().\n",
          1);
      throw ioe;
    }
    try {
      readHeader();
      // blockSize becomes the span threshold passed to processNode as indexSize: the span that
      // buildAccSegments sets, else the estimate.
      blockSize = (segmentSpan > 0) ? segmentSpan : estimateTreeMemory();
    }
    catch (IOException ioe) {
      Log.log(logTag,
          " ... in processAccTree(): " +
              "IOException raised from getTreeHeader().\n",
          1);
      throw ioe;
    }
    pathDepth = 0;
    addresses[0] = 0;
    int rootChoices;
    try {
      rootChoices = readRootChoices();
    }
    catch (IOException ioe) {
      Log.log(logTag,
          " ... in processAccTree(): " +
              "IOException raised from getRootChoices().\n",
          1);
      throw ioe;
    }
    treeFile.seek(headerLength);
    // Layout is 2 bytes buffer size, 3 bytes blockSize, 3 bytes maximum memory used, then one label
    // byte and addressSize address bytes per root choice. With 10 choices and 3-byte
    // addresses this is 8 + 10 * 4 = 48 bytes. The 2-byte size field holds at most 65535.
    rootBufferSize = 8 + rootChoices * (1 + addressSize);
    rootBuffer = new byte[rootBufferSize];
    this.writeIntBytes(rootBufferSize, rootBuffer, 2, 0);
    this.writeIntBytes(blockSize, rootBuffer, 3, 2);
    this.writeIntBytes((int) stats.maxMemoryUsed(), rootBuffer, 3, 5);
    rootCount = 0;
    // Written first as a placeholder so the tree data follows it, then rewritten at offset 0 once
    // processNode has filled in the root addresses.
    accelFile.write(rootBuffer);
    accCounter = 0;
    progressScale = 13;
    lastProgress = 0;
    maxOutLength = 0;
    processNode(0, false, blockSize);
    byte b = 0;
    // A complete tree ends where the root's recursion stops, so one more read must hit end of
    // file. Any byte found is only logged, and the root header is then not rewritten.
    try {
      b = readChar(false);
    }
    catch (EOFException eof) {
      updateProgress(fileOffset + headerLength, inputLength);
      // End of tree is expected
      for (int i = 0; i < outLength; i++) {
        accelFile.writeByte(outBuffer[i]);
      }
      accelFile.seek(0);
      for (int i = 0; i < rootBufferSize; i++) {
        accelFile.writeByte(rootBuffer[i]);
      }
      if (outLength > maxOutLength) {
        maxOutLength = outLength;
      }
      Log.log(logTag, "\r\nmax_out_len = " + maxOutLength + "\r\n", 2);
      outLength = 0;
      return;
    }
    Log.log(logTag,
        "processAccTree(): " +
            "Anomaly... tree does not end at " +
            (fileOffset) + " bytes\n",
        1);
  }

  /**
   * One header byte plus one label per child, and one more byte when the count needs the 63
   * escape. 10 children give 11 bytes and 70 give 72.
   */
  private void computeRootSize() {
    if (childCounts[0] > 62) {
      rootSize = childCounts[0] + 2;
    } else {
      rootSize = childCounts[0] + 1;
    }
  }

  /**
   * First pass: counts the children of each node.
   *
   * @param prev     the previous word
   * @param prevTerm the length of the previous word
   * @param prevN    the prefix length of the previous word, -1 before the first word
   * @param word     the current word
   * @param length   the length of the current word
   * @param n        the prefix length of the current word
   */
  public void
  countNode(String prev, int prevTerm, int prevN, String word,
            int length, int n)
      throws MaxNodesException, IOException {

    // Creates one node per depth from prevN + 1 to n and records its index in nodeOffsets, then
    // counts one more child for the node at depth prevN. Depths index 512-entry arrays.
    for (int newDepth = prevN + 1; newDepth <= n; newDepth++) {
      nodeOffsets[newDepth] = ++nodeCount;
      // Thrown before childCounts can overflow. build() catches it, enlarges the array and restarts.
      if (nodeCount > nodeCapacity - 2) {
        throw new MaxNodesException();
      }
      if (maxDepth < newDepth) {
        maxDepth = newDepth;
      }
      childCounts[nodeCount] = 1;
    }

    if (prevN == -1) {
      childCounts[0] = 0;
    } else {
      childCounts[(int) nodeOffsets[prevN]]++;
    }
  }
}
