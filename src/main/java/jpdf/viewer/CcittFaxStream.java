/*
 * Decodes a CCITT fax-coded bitmap from the wrapped ByteSource into packed bytes, eight pixels per
 * byte with the first pixel in the high bit. readBit feeds decodeCode, which matches growing bit
 * strings against tables indexed by code length; decodeRow uses those codes to build a row as a
 * list of color-change positions in codingLine, measured against the previous row in refLine for
 * two-dimensional modes, then returns one output byte per call from the runs between changes. read
 * and peek share a one-byte lookahead in lastPixel. The constructor and open set the same start
 * state, so the first row is decoded against an all-white reference row.
 */
package jpdf.viewer;

import java.io.IOException;

class CcittFaxStream
  extends ByteSource
{
  /**
   * Matches the bound of decodeCode's loop and the last index of each code tree.
   */
  private static final int MAX_CODE_LENGTH = 13;
  /**
   * The code 1 read in 12 bits decodes to -2 in all three trees, and decodeRow's switch skips it
   * without changing the row.
   */
  private static final short MODE_NONE = -2;
  private static final int MODE_PASS = 0;
  private static final int MODE_HORIZONTAL = 1;
  private static final int MODE_V0 = 2;
  private static final int MODE_VR1 = 3;
  private static final int MODE_VL1 = 4;
  private static final int MODE_VR2 = 5;
  private static final int MODE_VL2 = 6;
  private static final int MODE_VR3 = 7;
  private static final int MODE_VL3 = 8;
  private static final int MODE_RUN = 9;
  private static final CodeEntry[] CODES_LEN1 = { new CodeEntry(1, 2) };
  private static final CodeEntry[] CODES_LEN2 = { new CodeEntry(1, 1), new CodeEntry(2, 4), new CodeEntry(3, 3) };
  private static final CodeEntry[] CODES_LEN3 = { new CodeEntry(1, 0) };
  private static final CodeEntry[] CODES_LEN4 = { new CodeEntry(2, 6), new CodeEntry(3, 5) };
  private static final CodeEntry[] CODES_LEN5 = { new CodeEntry(2, 8), new CodeEntry(3, 7) };
  private static final CodeEntry[] CODES_LEN6 = { new CodeEntry(1, -2) };
  /**
   * Entry n holds the codes that are n bits long, sorted ascending by code so decodeCode can
   * binary-search them; null means no code has that length, and index 0 is never read because
   * lengths are counted from 1.
   */
  private static final CodeEntry[][] MODE_CODE_TREE = { null, CODES_LEN1, null, CODES_LEN2, CODES_LEN3, null, CODES_LEN4, CODES_LEN5, null, null, null, null, CODES_LEN6, null };
  private static final CodeEntry[] WHITE_RUN_SHORT = { new CodeEntry(7, 2), new CodeEntry(8, 3), new CodeEntry(11, 4), new CodeEntry(12, 5), new CodeEntry(14, 6), new CodeEntry(15, 7) };
  private static final CodeEntry[] WHITE_RUN_MED = { new CodeEntry(7, 10), new CodeEntry(8, 11), new CodeEntry(18, 128), new CodeEntry(19, 8), new CodeEntry(20, 9), new CodeEntry(27, 64) };
  private static final CodeEntry[] WHITE_RUN_LONG = { new CodeEntry(3, 13), new CodeEntry(7, 1), new CodeEntry(8, 12), new CodeEntry(23, 192), new CodeEntry(24, 1664), new CodeEntry(42, 16), new CodeEntry(43, 17), new CodeEntry(52, 14), new CodeEntry(53, 15) };
  private static final CodeEntry[] WHITE_RUN_LEN7 = { new CodeEntry(3, 22), new CodeEntry(4, 23), new CodeEntry(8, 20), new CodeEntry(12, 19), new CodeEntry(19, 26), new CodeEntry(23, 21), new CodeEntry(24, 28), new CodeEntry(36, 27), new CodeEntry(39, 18), new CodeEntry(40, 24), new CodeEntry(43, 25), new CodeEntry(55, 256) };
  private static final CodeEntry[] WHITE_RUN_LEN8 = { new CodeEntry(2, 29), new CodeEntry(3, 30), new CodeEntry(4, 45), new CodeEntry(5, 46), new CodeEntry(10, 47), new CodeEntry(11, 48), new CodeEntry(18, 33), new CodeEntry(19, 34), new CodeEntry(20, 35), new CodeEntry(21, 36), new CodeEntry(22, 37), new CodeEntry(23, 38), new CodeEntry(26, 31), new CodeEntry(27, 32), new CodeEntry(36, 53), new CodeEntry(37, 54), new CodeEntry(40, 39), new CodeEntry(41, 40), new CodeEntry(42, 41), new CodeEntry(43, 42), new CodeEntry(44, 43), new CodeEntry(45, 44), new CodeEntry(50, 61), new CodeEntry(51, 62), new CodeEntry(52, 63), new CodeEntry(53, 0), new CodeEntry(54, 320), new CodeEntry(55, 384), new CodeEntry(74, 59), new CodeEntry(75, 60), new CodeEntry(82, 49), new CodeEntry(83, 50), new CodeEntry(84, 51), new CodeEntry(85, 52), new CodeEntry(88, 55), new CodeEntry(89, 56), new CodeEntry(90, 57), new CodeEntry(91, 58), new CodeEntry(100, 448), new CodeEntry(101, 512), new CodeEntry(103, 640), new CodeEntry(104, 576) };
  private static final CodeEntry[] WHITE_RUN_LEN9 = { new CodeEntry(152, 1472), new CodeEntry(153, 1536), new CodeEntry(154, 1600), new CodeEntry(155, 1728), new CodeEntry(204, 704), new CodeEntry(205, 768), new CodeEntry(210, 832), new CodeEntry(211, 896), new CodeEntry(212, 960), new CodeEntry(213, 1024), new CodeEntry(214, 1088), new CodeEntry(215, 1152), new CodeEntry(216, 1216), new CodeEntry(217, 1280), new CodeEntry(218, 1344), new CodeEntry(219, 1408) };
  private static final CodeEntry[] WHITE_RUN_LEN11 = { new CodeEntry(8, 1792), new CodeEntry(12, 1856), new CodeEntry(13, 1920) };
  private static final CodeEntry[] WHITE_RUN_LEN12 = { new CodeEntry(1, -2), new CodeEntry(18, 1984), new CodeEntry(19, 2048), new CodeEntry(20, 2112), new CodeEntry(21, 2176), new CodeEntry(22, 2240), new CodeEntry(23, 2304), new CodeEntry(28, 2368), new CodeEntry(29, 2432), new CodeEntry(30, 2496), new CodeEntry(31, 2560) };
  /**
   * Maps white-run codes to run lengths; a value of 64 or more is followed by further codes,
   * summed until one below 64 ends the run.
   */
  private static final CodeEntry[][] WHITE_RUN_TREE = { null, null, null, null, WHITE_RUN_SHORT, WHITE_RUN_MED, WHITE_RUN_LONG, WHITE_RUN_LEN7, WHITE_RUN_LEN8, WHITE_RUN_LEN9, null, WHITE_RUN_LEN11, WHITE_RUN_LEN12, null };
  private static final CodeEntry[] ROW_CODES_A = { new CodeEntry(2, 3), new CodeEntry(3, 2) };
  private static final CodeEntry[] ROW_CODES_B = { new CodeEntry(2, 1), new CodeEntry(3, 4) };
  private static final CodeEntry[] ROW_CODES_C = { new CodeEntry(2, 6), new CodeEntry(3, 5) };
  private static final CodeEntry[] ROW_CODES_D = { new CodeEntry(3, 7) };
  private static final CodeEntry[] ROW_CODES_E = { new CodeEntry(4, 9), new CodeEntry(5, 8) };
  private static final CodeEntry[] ROW_CODES_F = { new CodeEntry(4, 10), new CodeEntry(5, 11), new CodeEntry(7, 12) };
  private static final CodeEntry[] ROW_CODES_G = { new CodeEntry(4, 13), new CodeEntry(7, 14) };
  private static final CodeEntry[] ROW_CODES_H = { new CodeEntry(24, 15) };
  private static final CodeEntry[] ROW_CODES_I = { new CodeEntry(8, 18), new CodeEntry(15, 64), new CodeEntry(23, 16), new CodeEntry(24, 17), new CodeEntry(55, 0) };
  private static final CodeEntry[] ROW_CODES_J = { new CodeEntry(8, 1792), new CodeEntry(12, 1856), new CodeEntry(13, 1920), new CodeEntry(23, 24), new CodeEntry(24, 25), new CodeEntry(40, 23), new CodeEntry(55, 22), new CodeEntry(103, 19), new CodeEntry(104, 20), new CodeEntry(108, 21) };
  private static final CodeEntry[] ROW_CODES_K = { new CodeEntry(1, -2), new CodeEntry(18, 1984), new CodeEntry(19, 2048), new CodeEntry(20, 2112), new CodeEntry(21, 2176), new CodeEntry(22, 2240), new CodeEntry(23, 2304), new CodeEntry(28, 2368), new CodeEntry(29, 2432), new CodeEntry(30, 2496), new CodeEntry(31, 2560), new CodeEntry(36, 52), new CodeEntry(39, 55), new CodeEntry(40, 56), new CodeEntry(43, 59), new CodeEntry(44, 60), new CodeEntry(51, 320), new CodeEntry(52, 384), new CodeEntry(53, 448), new CodeEntry(55, 53), new CodeEntry(56, 54), new CodeEntry(82, 50), new CodeEntry(83, 51), new CodeEntry(84, 44), new CodeEntry(85, 45), new CodeEntry(86, 46), new CodeEntry(87, 47), new CodeEntry(88, 57), new CodeEntry(89, 58), new CodeEntry(90, 61), new CodeEntry(91, 256), new CodeEntry(100, 48), new CodeEntry(101, 49), new CodeEntry(102, 62), new CodeEntry(103, 63), new CodeEntry(104, 30), new CodeEntry(105, 31), new CodeEntry(106, 32), new CodeEntry(107, 33), new CodeEntry(108, 40), new CodeEntry(109, 41), new CodeEntry(200, 128), new CodeEntry(201, 192), new CodeEntry(202, 26), new CodeEntry(203, 27), new CodeEntry(204, 28), new CodeEntry(205, 29), new CodeEntry(210, 34), new CodeEntry(211, 35), new CodeEntry(212, 36), new CodeEntry(213, 37), new CodeEntry(214, 38), new CodeEntry(215, 39), new CodeEntry(218, 42), new CodeEntry(219, 43) };
  private static final CodeEntry[] ROW_CODES_L = { new CodeEntry(74, 640), new CodeEntry(75, 704), new CodeEntry(76, 768), new CodeEntry(77, 832), new CodeEntry(82, 1280), new CodeEntry(83, 1344), new CodeEntry(84, 1408), new CodeEntry(85, 1472), new CodeEntry(90, 1536), new CodeEntry(91, 1600), new CodeEntry(100, 1664), new CodeEntry(101, 1728), new CodeEntry(108, 512), new CodeEntry(109, 576), new CodeEntry(114, 896), new CodeEntry(115, 960), new CodeEntry(116, 1024), new CodeEntry(117, 1088), new CodeEntry(118, 1152), new CodeEntry(119, 1216) };
  /**
   * Same layout and rules as WHITE_RUN_TREE, for black runs, with codes from 2 to 13 bits.
   */
  private static final CodeEntry[][] BLACK_RUN_TREE = { null, null, ROW_CODES_A, ROW_CODES_B, ROW_CODES_C, ROW_CODES_D, ROW_CODES_E, ROW_CODES_F, ROW_CODES_G, ROW_CODES_H, ROW_CODES_I, ROW_CODES_J, ROW_CODES_K, ROW_CODES_L };
  private ByteSource source;
  /**
   * 0 makes every row one-dimensional, a positive value makes each row start with a tag bit, and a
   * negative value makes every row two-dimensional.
   */
  private int kParam;
  /**
   * When set, the unread bits of the current byte are dropped before each row, so a row's codes
   * start on a byte boundary.
   */
  private boolean byteAlign;
  private int columns;
  private int rows;
  /**
   * Inverts each output byte; otherwise white pixels come out as 1 bits and black as 0 bits.
   */
  private boolean blackIs1;
  /**
   * Set on end of data or on a row overflow; decodeRow then returns -1 once the current row has
   * been drained.
   */
  private boolean eofReached;
  private int currentByte;
  /**
   * Counts the unread bits of currentByte, which are taken from its high end.
   */
  private int bitsLeft;
  /**
   * Change positions of the previous row, ended by two entries equal to columns so lookups at
   * refIndex + 1 stay in range.
   */
  private short[] refLine;
  private int refIndex;
  /**
   * Change positions of the current row, starting with 0; even indices begin white runs and odd
   * indices black runs, and the first entry reaching columns ends the row.
   */
  private short[] codingLine;
  private int codingIndex;
  /**
   * Pixels of the run at codingIndex not yet packed into output bytes.
   */
  private int runRemaining;
  /**
   * One-byte lookahead for peek; -1 means empty.
   */
  private int lastPixel;
  
  CcittFaxStream(ByteSource stream, int K, boolean encodedByteAlign, int columns, int rows, boolean blackIs1samples)
  {
    this.source = stream;
    this.kParam = K;
    this.byteAlign = encodedByteAlign;
    this.columns = columns;
    this.rows = rows;
    this.blackIs1 = blackIs1samples;
    // Room for one change per column plus the leading 0 and the terminator; refLine has one more
    // slot for its second terminator.
    this.refLine = new short[columns + 3];
    this.codingLine = new short[columns + 2];
    this.eofReached = false;
    this.bitsLeft = 0;
    this.codingLine[0] = 0;
    // codingLine[1] = columns with codingIndex 1 marks the row as fully emitted, so the first read
    // starts decoding, and the row 0, columns becomes an all-white reference.
    this.codingLine[1] = (this.refLine[2] = (short)columns);
    this.codingIndex = 1;
    this.lastPixel = -1;
  }
  
  void reset()
  {
    // Only the wrapped source is reset; the row state returns to its start only in open.
    this.source.reset();
  }
  
  ByteSource asStream() { return this.source.asStream(); }
  
  int readBit()
  {
    if (this.bitsLeft == 0)
    {
      int b;
      if ((b = this.source.read()) == -1) return -1;
      this.currentByte = b;
      this.bitsLeft = 8;
    }
    // For byte 0xB0 the first two calls return 1 then 0; -1 is returned when the source ends.
    int bit = this.currentByte >>> this.bitsLeft - 1 & 0x1;
    
    this.bitsLeft -= 1;
    
    return bit;
  }
  
  int read()
  {
    // A byte decoded by a preceding peek is used first; clearing lastPixel afterwards is needed
    // because decodeRow also stores its result there.
    int b = (this.lastPixel != -1) ? this.lastPixel : decodeRow();
    this.lastPixel = -1;
    return b;
  }
  
  int peek()
  {
    // An end value of -1 leaves lastPixel empty, so the next read calls decodeRow again.
    if (this.lastPixel == -1) this.lastPixel = decodeRow();
    return this.lastPixel;
  }
  
  // reads bits until they match an entry of the table for that code length (binary search)
  private short decodeCode(CodeEntry[][] tree) {
    // code collects the bits read so far, first bit highest, and after each bit the table for the
    // current length is searched. In the mode tree a single 1 bit gives MODE_V0, and bits 0, 1, 1
    // give code 3 at length 3, whose value is 3, MODE_VR1.
    short code = 0; int bits = 0;
    do {
      int bit;
      if ((bit = readBit()) == -1) return -1;
      code = (short)((code << 1) + bit);
      bits++;
      if (tree[bits] != null) {
        int first = -1; int last = tree[bits].length;
        
        int j = 0;
        while (last - first > 1) {
          j = (first + last) / 2;
          if (tree[bits][j].code < code) {
            first = j;
          }
          else if (tree[bits][j].code > code) {
            last = j;
          }
          else {
            // A match collapses the range so the loop stops; after the loop j is the last index
            // probed, which is tested for equality.
            last = first = j;
          }
        }
        if (tree[bits][j].code == code) return tree[bits][j].value; 
      }
    } while (bits < 13);
    // No match within 13 bits is reported and gives -1, the same value as end of input, which
    // decodeRow's mode switch treats as end of data.
    PdfErrors.report(getPosition(), "Bad code (" + Integer.toHexString(code) + ") in CCITTFax stream"); return -1;
  }
  
  RangeStream getParent() {
    return this.source.getParent();
  }

  int getPosition()
  {
    return this.source.getPosition();
  }

  int decodeRow()
  {
    // After end of data, -1 is returned only once the last row's bytes have all been handed out.
    if ((this.eofReached) && (this.codingLine[this.codingIndex] >= this.columns)) { return -1;
    }
    // A new row is decoded only after every run of the current one has been output; the finished
    // row becomes the reference row.
    if (this.codingLine[this.codingIndex] >= this.columns) {
      int i;
      for (i = 0; this.codingLine[i] < this.columns; i++) this.refLine[i] = this.codingLine[i];
      // The left index is taken before i++ and the right after it, so refLine[i] and refLine[i +
      // 1] both become columns.
      this.refLine[(i++)] = (this.refLine[i] = (short)this.columns);
      this.refIndex = 1;
      this.codingIndex = 0;
      this.codingLine[0] = 0;
      int a0 = 0;
      // Zero bitsLeft makes the next readBit fetch a fresh byte.
      if (this.byteAlign) this.bitsLeft = 0;
      // K = 0 codes every row in one dimension; K > 0 tags each row, 1 for one dimension
      boolean oneD = (this.kParam == 0) || ((this.kParam > 0) && (readBit() == 1));
      for (;;) {
        // A negative kParam leaves oneD false, so every row uses the mode tree. In one-dimensional
        // rows the parity of codingIndex picks the white or black tree, and a run code becomes
        // MODE_RUN unless it is -1 or -2, which pass through as modes.
        short runCode = oneD ? decodeCode(((this.codingIndex & 0x1) == 0) ? WHITE_RUN_TREE : BLACK_RUN_TREE) : 0;
        short mode = !oneD ? decodeCode(MODE_CODE_TREE) : (runCode < 0) ? runCode : MODE_RUN;
        if ((mode >= MODE_PASS) && (mode <= MODE_RUN)) {
          int room = (mode == MODE_HORIZONTAL) ? 2 : 1;
          boolean stepsBack = (mode == MODE_VL1) || (mode == MODE_VL2) || (mode == MODE_VL3);
          // Horizontal mode writes two changes and the others one, so the row must have room; left
          // vertical modes step refIndex back and need it to be at least 1. Otherwise decoding
          // stops as at end of data.
          if ((this.codingIndex + room >= this.codingLine.length) || (stepsBack && (this.refIndex < 1))) {
            PdfErrors.report(getPosition(), "CCITTFax row has too many changes (" + Integer.toHexString(mode) + ")");
            this.eofReached = true;
            this.codingIndex = 0;
            this.codingLine[this.codingIndex] = ((short)this.columns);
            return -1;
          }
        }
        switch (mode) {
        case -2: 
          break;
        case -1: 
          this.eofReached = true;
          this.codingIndex = 0;
          this.codingLine[this.codingIndex] = ((short)this.columns);
          return -1;
        case 0: 
          // Pass mode moves a0 to the reference change after refLine[refIndex] and writes no
          // change, so the current color continues.
          if (this.refLine[this.refIndex] < this.columns) {
            a0 = this.refLine[(this.refIndex + 1)];
            this.refIndex += 2;
          }
          break;
        case 1: 
          // Horizontal mode reads two runs, the first in the color given by codingIndex's parity
          // and the second in the other. Example: from a0 = 0, white values 64 and 3 then black 5
          // put changes at 67 and 72 and leave a0 at 72.
          int n1 = 0;
          int n2 = 0;
          if ((this.codingIndex & 0x1) == 0)
          {
            short code;
            do {
              code = decodeCode(WHITE_RUN_TREE);
              n1 += code;
            } while (code >= 64);
            do {
              code = decodeCode(BLACK_RUN_TREE);
              n2 += code;
            } while (code >= 64);
          } else {
            short code;
            do {
              code = decodeCode(BLACK_RUN_TREE);
              n1 += code;
            } while (code >= 64);
            do {
              code = decodeCode(WHITE_RUN_TREE);
              n2 += code;
            } while (code >= 64);
          }
          this.codingLine[(this.codingIndex + 1)] = ((short)(a0 + n1));
          this.codingIndex += 1;
          a0 = this.codingLine[(this.codingIndex + 1)] = (short)(this.codingLine[this.codingIndex] + 
            n2);
          
          this.codingIndex += 1;
          // refIndex moves in steps of 2, keeping its parity and so its color, until its change
          // lies right of the new change or reaches columns.
          while ((this.refLine[this.refIndex] <= this.codingLine[this.codingIndex]) && (this.refLine[this.refIndex] < this.columns))
          {
            this.refIndex += 2;
          }break;
        case 2: 
          // Vertical modes place the change at refLine[refIndex] shifted by 0, 1, 2 or 3 right or
          // 1, 2 or 3 left, then move refIndex past it; for example reference change 10 with
          // MODE_VR1 gives a change at 11.
          a0 = this.codingLine[(++this.codingIndex)] = this.refLine[this.refIndex];
          if (this.refLine[this.refIndex] < this.columns) {
            this.refIndex += 1;
            while ((this.refLine[this.refIndex] <= this.codingLine[this.codingIndex]) && (this.refLine[this.refIndex] < this.columns))
            {
              this.refIndex += 2;
            }
          }
          break;
        case 3: 
          a0 = this.codingLine[(++this.codingIndex)] = (short)(this.refLine[this.refIndex] + 1);
          if (this.refLine[this.refIndex] < this.columns) {
            this.refIndex += 1;
            while ((this.refLine[this.refIndex] <= this.codingLine[this.codingIndex]) && (this.refLine[this.refIndex] < this.columns))
            {
              this.refIndex += 2;
            }
          }
          break;
        case 4: 
          a0 = this.codingLine[(++this.codingIndex)] = (short)(this.refLine[this.refIndex] - 1);
          // Left modes step refIndex back one first, which is why the capacity check requires
          // refIndex of at least 1.
          this.refIndex -= 1;
          while ((this.refLine[this.refIndex] <= this.codingLine[this.codingIndex]) && (this.refLine[this.refIndex] < this.columns))
            this.refIndex += 2;
          break;
        case 5: 
          a0 = this.codingLine[(++this.codingIndex)] = (short)(this.refLine[this.refIndex] + 2);
          if (this.refLine[this.refIndex] < this.columns) {
            this.refIndex += 1;
            while ((this.refLine[this.refIndex] <= this.codingLine[this.codingIndex]) && (this.refLine[this.refIndex] < this.columns))
            {
              this.refIndex += 2;
            }
          }
          break;
        case 6: 
          a0 = this.codingLine[(++this.codingIndex)] = (short)(this.refLine[this.refIndex] - 2);
          this.refIndex -= 1;
          while ((this.refLine[this.refIndex] <= this.codingLine[this.codingIndex]) && (this.refLine[this.refIndex] < this.columns))
            this.refIndex += 2;
          break;
        case 7: 
          a0 = this.codingLine[(++this.codingIndex)] = (short)(this.refLine[this.refIndex] + 3);
          if (this.refLine[this.refIndex] < this.columns) {
            this.refIndex += 1;
            while ((this.refLine[this.refIndex] <= this.codingLine[this.codingIndex]) && (this.refLine[this.refIndex] < this.columns))
            {
              this.refIndex += 2;
            }
          }
          break;
        case 8: 
          a0 = this.codingLine[(++this.codingIndex)] = (short)(this.refLine[this.refIndex] - 3);
          this.refIndex -= 1;
          while ((this.refLine[this.refIndex] <= this.codingLine[this.codingIndex]) && (this.refLine[this.refIndex] < this.columns)) {
            this.refIndex += 2;
          }
          break;
        case 9: 
          // The run sums further codes while the last was 64 or more: values 128 then 10 give a
          // run of 138 added to a0.
          int run = runCode;
          while (runCode >= 64) run += runCode = decodeCode(((this.codingIndex & 0x1) == 0) ? WHITE_RUN_TREE : BLACK_RUN_TREE);
          a0 = this.codingLine[(++this.codingIndex)] = (short)(a0 + run);
          break;
        default: 
          // Unknown mode values are reported and return -1 without setting eofReached.
          PdfErrors.report(getPosition(), "Bad 2D code " + Integer.toHexString(mode) + " in CCITTFax stream");
          return -1;
        }
        // The row ends when a change reaches columns.
        if (this.codingLine[this.codingIndex] >= this.columns) {
          break;
        }
      }
      // A row that overshoots columns is reported and emission goes ahead.
      if (this.codingLine[this.codingIndex] != this.columns) PdfErrors.report(getPosition(), "CCITTFax row is wrong length (" + this.codingLine[this.codingIndex] + ")");
      this.codingIndex = 0;
      // Emission restarts at the first run, from position 0 to the first change.
      this.runRemaining = (this.codingLine[(this.codingIndex + 1)] - this.codingLine[this.codingIndex]);
    }
    int b;
    // With fewer than 8 pixels left in the run, the byte is assembled from several runs, setting
    // bits only for white runs at even indices.
    if (this.runRemaining < 8) {
      b = 0;
      int bitsNeeded = 8;
      // If the row ends before 8 bits are filled, the loop stops and the unfilled low bits stay 0.
      do {
        if (this.runRemaining > bitsNeeded) {
          int bits = bitsNeeded;
          bitsNeeded = 0;
          if ((this.codingIndex & 0x1) == 0) b |= 255 >>> 8 - bits;
          this.runRemaining -= bits;
        }
        else {
          int bits = this.runRemaining;
          bitsNeeded -= this.runRemaining;
          // The run's bits sit just above the bits still needed: changes 0, 3, 10 give 3 white
          // bits with 5 still needed, so (255 >>> 5) << 5 = 0xE0, then 5 of the 7 black pixels
          // fill the rest and 2 remain.
          if ((this.codingIndex & 0x1) == 0) b |= 255 >>> 8 - bits << bitsNeeded;
          this.runRemaining = 0;
          this.codingIndex += 1;
          if (this.codingLine[this.codingIndex] < this.columns) {
            this.runRemaining = (this.codingLine[(this.codingIndex + 1)] - this.codingLine[this.codingIndex]);
          }
        }
      }
      while ((bitsNeeded > 0) && (this.codingLine[this.codingIndex] < this.columns));
    } else {
      // A run of 8 or more gives a whole byte, 0xFF for white or 0 for black, and moves to the
      // next run when used up exactly.
      b = 
        (this.codingIndex & 0x1) == 0 ? 255 : 0;
      if ((this.runRemaining -= 8) == 0) {
        this.codingIndex += 1;
        if (this.codingLine[this.codingIndex] < this.columns) {
          this.runRemaining = (this.codingLine[(this.codingIndex + 1)] - this.codingLine[this.codingIndex]);
        }
      }
    }
    // With blackIs1 set, 0xE0 becomes 0x1F.
    this.lastPixel = (this.blackIs1 ? b ^ 0xFF : b);
    return this.lastPixel;
  }
  
  public static void main(String[] argv)
  {
    // Expects a file name and a column count; K = 0 decodes every row one-dimensionally, and raw
    // bytes go to standard output until read returns -1.
    if (argv.length != 2) {
      System.err.println("Usage: java jpdf.CCITTFaxStream <filename> <columns>");
      return;
    }
    FileInput file = null;
    try {
      file = new FileInput(argv[0]);
    } catch (IOException ex) {
      System.err.println("I/O error: " + ex.getMessage());
      return;
    }
    ByteSource stream = new CcittFaxStream(new RangeStream(file, 0, -1, null), 0, false, Integer.parseInt(argv[1]), 0, false);
    stream.open();
    int b;
    while ((b = stream.read()) != -1) System.out.write(b);
    System.out.flush();
  }
  
  void open() {
    // Sets the same start state as the constructor, so decoding begins again at the first row
    // against an all-white reference.
    this.source.open();
    this.eofReached = false;
    this.bitsLeft = 0;
    this.codingLine[0] = 0;
    this.codingLine[1] = (this.refLine[2] = (short)this.columns);
    this.codingIndex = 1;
    this.lastPixel = -1;
  }
}
