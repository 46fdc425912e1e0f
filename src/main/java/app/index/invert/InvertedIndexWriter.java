package app.index.invert;

import search.util.CompressedInt;
import search.util.FileUtil;
import search.util.ProgressReporter;
import search.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Builds an on-disk term list from term/index pairs. Batches of ENTRIES pairs are sorted and
 * written to tmpWL.wrd, and each batch is merged into the current run file WordL0.n. finish() then
 * merges the run files pairwise into WordList.dat. Every term file is a sequence of records sorted
 * by key with no key repeated: the key bytes, a 0 byte, the encoded document count, the encoded
 * posting length, then that many posting bytes.
 */
public class InvertedIndexWriter implements IndexConstants {

  // Holds the SortKeys until we've read ENTRIES keys,
  // then we sort and write them to a temporary file
  private SortKey[] entries;
  private int entryCount;

  // The temporary term file and the current run file
  private String tmpWordListPath;
  private String wordListPath;

  // A temporary term file for use during merging
  private String tmpMergePath;

  // Count the number of sorted and merged files
  private int fileCount;

  // Prefix of all index file names
  private String baseDir;

  // Used to hold the overflow file
  private String overflowPath;

  // ProgressReporter for progress reporting
  private ProgressReporter progress;

  // Buffers for posting data. Longer data is copied
  // in chunks of BUFFER bytes.
  private byte[] dataBuf;
  private byte[] dataBuf2;

  // Buffers for keys while merging.
  private byte[] termBuf;
  /**
   * termBuf holds the current key of the first merge input and termBuf2 that of the second;
   * countTerms also uses termBuf2.
   */
  private byte[] termBuf2;

  private static final int BUFFER = 50000;
  private static final int ENTRIES = 30000;


 /**
  * Constructor takes a ProgressReporter for progress reporting
  * and builds needed structures.
  */
  public InvertedIndexWriter(String baseDir, ProgressReporter progress) {

    int c;

    this.baseDir = baseDir;

    entries = new SortKey[ENTRIES + 1];

    for (c = 0; c <= ENTRIES; c++) {
      entries[c] = new SortKey();
    }

    entryCount = 0;
    // fileCount stays one more than the number of mergeTemp calls so far; run file numbers are
    // derived from it.
    fileCount = 1;

    this.tmpWordListPath = this.baseDir + "tmpWL.wrd";
    this.wordListPath = this.baseDir + "WordL0.0";
    this.tmpMergePath = this.baseDir + "tmpML.wrd";
    this.overflowPath = this.baseDir + "nrovfl.$$$";
    this.progress = progress;

    // Keys read back from term files must fit these 62 bytes, since the read loops stop only at a
    // 0 byte or end of file.
    this.termBuf = new byte[61 + 1];
    this.termBuf2 = new byte[61 + 1];
    this.dataBuf = new byte[BUFFER];
    this.dataBuf2 = new byte[BUFFER];
  }


 /**
  * Add a term/index to the lexicon. When the lexicon
  * is full, sort and write its contents to a temporary
  * file.
  */
  public void addTerm(String key, int index) throws IOException {

    // add key and index to lexicon
    this.entries[this.entryCount].key = key;
    this.entries[this.entryCount].index = index;

    // count words and check if we've reached capacity
    this.entryCount++;

    // Flushing at exactly ENTRIES keeps entryCount inside the array. The batch is sorted,
    // collapsed and merged before its slots are reused.
    if (this.entryCount == ENTRIES) {
      // this lexicon is full, sort it and write contents
      // to the temporary term file, then merge it into the
      // current WordL0 run and reset lexicon for next
      // ENTRIES entries
      sortRange(0, this.entryCount-1);
      writeTerms(this.entryCount);
      mergeTemp();
      this.entryCount = 0;
    }
  }

  private String logTag() {
    return "TermList";
  }

 /**
  * Count the terms stored in a term list file.
  */
  public int countTerms(String fileName) throws IOException {

    int count = 0;
    RandomAccessFile input = new RandomAccessFile(fileName, "r");

    while (true) {
      int i = 0;
      int byteRead;

      // A key ends at its 0 byte (read returns 0) or at end of file (read returns -1), so a key
      // cannot contain a 0 byte.
      while ((byteRead = input.read()) > 0) {
        termBuf2[i++] = (byte) byteRead;
      }

      // End of file while reading a key ends the count; a partial key there is not counted.
      if (byteRead == -1) {
        break;
      }

      count++;

      // skip the document count and the posting data
      CompressedInt.readEncodedInt(input);
      // Posting data is skipped by its stored length and never decoded.
      input.skipBytes(CompressedInt.readEncodedInt(input));

      if (input.read() == -1) {
        break;
      }

      input.skipBytes(-1);
    }

    input.close();
    return count;
  }

 /**
  * Merge the contents of all temporary files into one.
  * Merges pairwise until there is a single file.
  */
  public void finish() throws IOException {

    int count = 0;
    int passes = 0;
    int currentPass = 0;

    String outputFileName = "";
    String file1 = "";
    String file2 = "";

    // Write the final term list into one of the temporary files
    sortRange(0, this.entryCount - 1);
    writeTerms(this.entryCount);
    mergeTemp();

    // progress report update: done with lexicon
    progress.reportProgress(2, 100);

    this.entryCount = 0;

    // Merge the WordL run files pairwise until a single file is left.
    int i = 0;                 // input file prefix: "WordL" + i + ".*"
    int j = 1;                 // output file prefix: "WordL" + j + ".*"
    // Each run file WordL0.n collects five batches, so fileCount/5 + 1 covers every run index.
    // Example: after 12 merges fileCount is 13 and m is 3, for WordL0.0 to WordL0.2.
    int m = fileCount/5 + 1;    // number of files available for first merge pass

    count = 0;
    outputFileName = "";
    file1 = "";
    file2 = "";
    currentPass = 0;
    // Used only as the progress denominator. Example: 5 files need 3 + 2 + 1 = 6 merges.
    passes = passCount(m);     // number of pairwise merges required
    int currentPercent = 0;

    while (true) {
      // A single merge pass: merge the m files pairwise
      for (int n=0; n < m; n = n+2) {
        // Get the names of the two input files and of the output file
        file1 = this.baseDir + "WordL" + i + "." + n;
        file2 = this.baseDir + "WordL" + i + "." + (n + 1);
        outputFileName = this.baseDir + "WordL" + j + "." + count;

        // Example: after 3 of 6 merges the report is 50.
        currentPercent = (int)((double)currentPass / passes * 100.0);
        this.progress.reportProgress(3, currentPercent);

        // Arguments go in reverse because mergeFiles opens its second name as its first input. So
        // file1 (.n) becomes the first input, and for equal keys the postings of the
        // lower-numbered file are written first.
        mergeFiles(file2, file1, outputFileName);

        currentPass++;
        // Inputs are deleted only after mergeFiles has closed the output that now holds their
        // content.
        FileUtil.deleteFile(logTag(), file1);
        FileUtil.deleteFile(logTag(), file2);
        count++;
      }

      // Even a single starting file goes through one merge pass, so WordList.dat is always a
      // merged copy.
      if (count == 1) {
        // a single file is left; it becomes WordList.dat
        this.progress.reportProgress(3, currentPercent);
        File oldFile = new File(outputFileName);
        String mapFile = this.baseDir + "WordList.dat";
        File newFile = new File(mapFile);
        FileUtil.deleteFile(logTag(), mapFile);
        if (!oldFile.renameTo(newFile)) {
          throw new IOException("Failed to rename " + outputFileName + " to " + mapFile);
        }
        this.wordListPath = this.baseDir + "WordList.dat";
        break;
      }

      // the outputs of this pass are the inputs of the next
      i = j++;
      // The next pass reads WordL j.0 to WordL j.(count-1); i takes the old j and j moves to a new
      // prefix.
      m = count;
      count = 0;
    }
  }


  /**
   * Takes filenames for two termlist files as input,
   * and merges these files into the output file in key
   * order. Records with equal keys are combined; their
   * posting data is copied without decoding.
   */
  private void mergeFiles(String input1, String input2, String output) throws IOException {

    RandomAccessFile inputTemp1;
    RandomAccessFile inputTemp2;
    RandomAccessFile outputTemp;

    // indicators for EOF temporary files
    boolean eof1 = false;
    boolean eof2 = false;

    // indicators for posting data exceeding BUFFER
    int chunked1 = 0;
    int chunked2 = 0;

    // bytes of posting data still to copy
    int remaining1 = 0;
    int remaining2 = 0;

    String key1 = "";
    String key2 = "";

    int docCount1 = 0;
    int docCount2 = 0;

    byte[] encodedBuffer = new byte[5];

    // bytes of posting data of the current key
    int current1 = 0;
    int current2 = 0;

    // Open the input streams and output stream.
    // If termList files don't exist yet, create them.
    if (new File(this.wordListPath).exists()) {
      inputTemp1 = new RandomAccessFile(input2, "r");
    } else {
      inputTemp1 = new RandomAccessFile(input2, "rw");
      inputTemp1.close();
      inputTemp1 = new RandomAccessFile(input2, "r");
    }

    if (new File(this.tmpWordListPath).exists()) {
      inputTemp2 = new RandomAccessFile(input1, "r");
    } else {
      inputTemp2 = new RandomAccessFile(input1, "rw");
      inputTemp2.close();
      inputTemp2 = new RandomAccessFile(input1, "r");
    }

    outputTemp = new RandomAccessFile(output, "rw");

    // initialize key/doc/index buffers from first records in both temporary term files
    int i = 0;
    int byteRead = 0;

    while ((byteRead = inputTemp1.read()) > 0) {
      termBuf[i++] = (byte) byteRead;
    }

    // EOF here means the first input is empty
    if (byteRead == -1) {
      eof1 = true;
    } else {
      // This String constructor makes one char per byte with a zero high byte. So key1.length()
      // equals the byte count written back later, and compareTo orders keys by unsigned byte
      // value.
      key1 = new String(termBuf, 0, 0, i);
      docCount1 = CompressedInt.readEncodedInt(inputTemp1);
      current1 = CompressedInt.readEncodedInt(inputTemp1);

      // if indexes for this key are larger than BUFFER,
      // read the first chunk and set chunked1
      // otherwise read all indexes into buffer
      if (current1 > BUFFER) {
        inputTemp1.read(this.dataBuf, 0, BUFFER);
        // Example: current1 = 120000 reads 50000 now and leaves remaining1 = 70000 in the stream.
        // The copy step later moves 50000, then the last 20000.
        remaining1 = current1-BUFFER;
        chunked1 = 1;
      } else {
        inputTemp1.read(this.dataBuf, 0, current1);
        chunked1 = 0;
      }
    }

    i = 0;
    byteRead = 0;

    while ((byteRead = inputTemp2.read()) > 0) {
      termBuf2[i++] = (byte) byteRead;
    }

    if (byteRead == -1) {
      eof2 = true;
    } else {
      key2 = new String(termBuf2, 0, 0, i);
      docCount2 = CompressedInt.readEncodedInt(inputTemp2);
      current2 = CompressedInt.readEncodedInt(inputTemp2);

      if (current2 > BUFFER) {
        inputTemp2.read(this.dataBuf2, 0, BUFFER);
        remaining2 = current2-BUFFER;
        chunked2 = 1;
      } else {
        inputTemp2.read(this.dataBuf2, 0, current2);
        chunked2 = 0;
      }
    }

    // these loops handle merge
    while (eof1 == false || eof2 == false) {
      // write records of the first input while its key is the smaller one
      while (eof2 == true || key1.compareTo(key2) < 0) {
        // An exhausted input keeps its last key, so the eof flags, not the key comparison, decide
        // which side is written.
        if (eof1 == true) {
          break;
        }

        outputTemp.write(this.termBuf, 0, key1.length());
        outputTemp.writeByte(0);
        // encode returns the number of bytes it put into encodedBuffer.
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(docCount1, encodedBuffer));
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(current1, encodedBuffer));

        // The rest of this record's posting data must be drained before the next key is read,
        // since the stream still sits inside that data.
        if (chunked1 == 1) {
          outputTemp.write(this.dataBuf, 0, BUFFER);

          while (remaining1 > BUFFER) {
            inputTemp1.read(this.dataBuf, 0, BUFFER);
            outputTemp.write(this.dataBuf, 0, BUFFER);
            remaining1 -= BUFFER;
          }

          inputTemp1.read(this.dataBuf, 0, remaining1);
          outputTemp.write(this.dataBuf, 0, remaining1);
        } else {
          outputTemp.write(this.dataBuf, 0, current1);
        }

        i = 0;
        byteRead = 0;
 
        while ((byteRead = inputTemp1.read()) > 0) {
          termBuf[i++] = (byte) byteRead;
        }

        if (byteRead == -1) {
          eof1 = true;
          break;
        } else {
          key1 = new String(termBuf, 0, 0, i);
          docCount1 = CompressedInt.readEncodedInt(inputTemp1);
          current1 = CompressedInt.readEncodedInt(inputTemp1);

          if (current1 > BUFFER) { 
            inputTemp1.read(this.dataBuf, 0, BUFFER);
            remaining1 = current1-BUFFER;
            chunked1 = 1;
          } else {
            inputTemp1.read(this.dataBuf, 0, current1);
            chunked1 = 0;
          }
        }
      }

      // Equal keys become one record: counts add and the postings are concatenated, first input
      // first. Example: counts 3 and 2 with 10 and 7 posting bytes give 5 and 17. The eof checks
      // matter because an exhausted side keeps a stale key.
      if (key1.compareTo(key2) == 0 && eof1 == false && eof2 == false) {
        int totalDocs = docCount1 + docCount2;
        int totalIndexes = current1 + current2;

        outputTemp.write(this.termBuf, 0, key1.length());
        outputTemp.writeByte(0);
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(totalDocs, encodedBuffer));
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(totalIndexes, encodedBuffer));

        if (chunked1 == 1) {
          outputTemp.write(this.dataBuf, 0, BUFFER);

          while (remaining1 > BUFFER) {
            inputTemp1.read(this.dataBuf, 0, BUFFER);
            outputTemp.write(this.dataBuf, 0, BUFFER);
            remaining1 -= BUFFER;
          }

          inputTemp1.read(this.dataBuf, 0, remaining1);
          outputTemp.write(this.dataBuf, 0, remaining1);
        } else {
          outputTemp.write(this.dataBuf, 0, current1);
        }

        if (chunked2 == 1) {
          outputTemp.write(this.dataBuf2, 0, BUFFER);
          while (remaining2 > BUFFER) {
            inputTemp2.read(this.dataBuf2, 0, BUFFER);
            outputTemp.write(this.dataBuf2, 0, BUFFER);
            remaining2 -= BUFFER;
          }

          inputTemp2.read(this.dataBuf2, 0, remaining2);
          outputTemp.write(this.dataBuf2, 0, remaining2);
        } else {
          outputTemp.write(this.dataBuf2, 0, current2);
        }

        i = 0;
        byteRead = 0;

        // Both inputs advance, since both current records have been consumed.
        while ((byteRead = inputTemp1.read()) > 0) {
          termBuf[i++] = (byte) byteRead;
        }

        if (byteRead == -1) {
          eof1 = true;
        } else {
          key1 = new String(termBuf, 0, 0, i);
          docCount1 = CompressedInt.readEncodedInt(inputTemp1);
          current1 = CompressedInt.readEncodedInt(inputTemp1);

          if (current1 > BUFFER) { 
            inputTemp1.read(this.dataBuf, 0, BUFFER);
            remaining1 = current1-BUFFER;
            chunked1 = 1;
          } else {
            inputTemp1.read(this.dataBuf, 0, current1);
            chunked1 = 0;
          }
        }

        i = 0;
        byteRead = 0;

        while ((byteRead = inputTemp2.read()) > 0) {
          termBuf2[i++] = (byte) byteRead;
        }

        if (byteRead == -1) {
          eof2 = true;
        } else {
          key2 = new String(termBuf2, 0, 0, i);
          docCount2 = CompressedInt.readEncodedInt(inputTemp2);
          current2 = CompressedInt.readEncodedInt(inputTemp2);

          if (current2 > BUFFER) {
            inputTemp2.read(this.dataBuf2, 0, BUFFER);
            remaining2 = current2-BUFFER;
            chunked2 = 1;
          } else {
            inputTemp2.read(this.dataBuf2, 0, current2);
            chunked2 = 0;
          }
        }
      }

      while (eof1 == true || key1.compareTo(key2) > 0) {
        if (eof2 == true) {
          break;
        }

        outputTemp.write(this.termBuf2, 0, key2.length());
        outputTemp.writeByte(0);
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(docCount2, encodedBuffer));
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(current2, encodedBuffer));

        if (chunked2 == 1) {
          outputTemp.write(this.dataBuf2, 0, BUFFER);

          while (remaining2 > BUFFER) {
            inputTemp2.read(this.dataBuf2, 0, BUFFER);
            outputTemp.write(this.dataBuf2, 0, BUFFER);
            remaining2 -= BUFFER;
          }

          inputTemp2.read(this.dataBuf2, 0, remaining2);
          outputTemp.write(this.dataBuf2, 0, remaining2);
        } else {
          outputTemp.write(this.dataBuf2, 0, current2);
        }

        i = 0;
        byteRead = 0;

        while ((byteRead = inputTemp2.read()) > 0) {
          termBuf2[i++] = (byte) byteRead;
        }

        if (byteRead == -1) {
          eof2 = true;
          break;
        } else {
          key2 = new String(termBuf2, 0, 0, i);
          docCount2 = CompressedInt.readEncodedInt(inputTemp2);
          current2 = CompressedInt.readEncodedInt(inputTemp2);

          if (current2 > BUFFER) {
            inputTemp2.read(this.dataBuf2, 0, BUFFER);
            remaining2 = current2-BUFFER;
            chunked2 = 1;
          } else {
            inputTemp2.read(this.dataBuf2, 0, current2);
            chunked2 = 0;
          }
        }
      }
    }

    inputTemp1.close();
    inputTemp2.close();
    outputTemp.close();
  }

  /**
   * Merge the temporary term file into the current run file.
   * Every fifth call starts a new run file WordL0.n.
   */
  private void mergeTemp() throws IOException {

    RandomAccessFile inputTemp1;
    RandomAccessFile inputTemp2;
    RandomAccessFile outputTemp;

    // indicators for EOF temporary files
    boolean eof1 = false;
    boolean eof2 = false;

    // indicators for posting data exceeding BUFFER
    int chunked1 = 0;
    int chunked2 = 0;

    // bytes of posting data still to copy
    int remaining1 = 0;
    int remaining2 = 0;

    // current keys of both inputs
    String key1 = "";
    String key2 = "";

    // number of docs this key is in
    int docCount1 = 0;
    int docCount2 = 0;

    // buffer for encoding counts
    byte[] encodedBuffer = new byte[5];

    // bytes of posting data of the current key
    int current1 = 0;
    int current2 = 0;

    // Open the input streams and output stream.
    // If termList files don't exist yet, create them.
    if (new File(this.wordListPath).exists()) {
      // The first merge into a run file finds no file; an empty one is created so the merge simply
      // copies the batch.
      inputTemp1 = new RandomAccessFile(this.wordListPath, "r");
    } else {
      inputTemp1 = new RandomAccessFile(this.wordListPath, "rw");
      inputTemp1.close();
      inputTemp1 = new RandomAccessFile(this.wordListPath, "r");
    }

    // writeTerms always runs just before this, so the batch file exists. The run file is the first
    // input, so for equal keys its earlier postings precede those of the new batch.
    inputTemp2 = new RandomAccessFile(this.tmpWordListPath, "r");
    outputTemp = new RandomAccessFile(this.tmpMergePath, "rw");

    // initialize key/doc/index buffers from first records in both temporary term files
    int i = 0;
    int byteRead = 0;

    while ((byteRead = inputTemp1.read()) > 0) {
      termBuf[i++] = (byte) byteRead;
    }

    // EOF here means the run file is empty
    if (byteRead == -1) {
      eof1 = true;
    } else {
      key1 = new String(termBuf, 0, 0, i);

      docCount1 = CompressedInt.readEncodedInt(inputTemp1);
      current1 = CompressedInt.readEncodedInt(inputTemp1);

      // if indexes for this key are larger than BUFFER,
      // read the first chunk and set chunked1
      // otherwise read all indexes into buffer
      if (current1 > BUFFER) {
        inputTemp1.read(this.dataBuf, 0, BUFFER);
        remaining1 = current1-BUFFER;
        chunked1 = 1;
      } else {
        inputTemp1.read(this.dataBuf, 0, current1);
        chunked1 = 0;
      }
    }

    i = 0;
    byteRead = 0;

    while ((byteRead = inputTemp2.read()) > 0) {
      termBuf2[i++] = (byte) byteRead;
    }

    if (byteRead == -1) {
      eof2 = true;
    } else {
      key2 = new String(termBuf2, 0, 0, i);
      docCount2 = CompressedInt.readEncodedInt(inputTemp2);
      current2 = CompressedInt.readEncodedInt(inputTemp2);

      if (current2 > BUFFER) {
        inputTemp2.read(this.dataBuf2, 0, BUFFER);
        remaining2 = current2-BUFFER;
        chunked2 = 1;
      } else {
        inputTemp2.read(this.dataBuf2, 0, current2);
        chunked2 = 0;
      }
    }

    // these loops handle merge
    while (eof1 == false || eof2 == false) {

      // write records of the run file while its key is the smaller one
      while (eof2 == true || key1.compareTo(key2) < 0) {
        if (eof1 == true) {
          break;
        }

        outputTemp.write(this.termBuf, 0, key1.length());
        outputTemp.writeByte(0);
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(docCount1, encodedBuffer));
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(current1, encodedBuffer));

        if (chunked1 == 1) {
          outputTemp.write(this.dataBuf, 0, BUFFER);

          while (remaining1 > BUFFER) {
            inputTemp1.read(this.dataBuf, 0, BUFFER);
            outputTemp.write(this.dataBuf, 0, BUFFER);
            remaining1 -= BUFFER;
          }

          inputTemp1.read(this.dataBuf, 0, remaining1);
          outputTemp.write(this.dataBuf, 0, remaining1);
        } else {
          outputTemp.write(this.dataBuf, 0, current1);
        }

        i = 0;
        byteRead = 0;
 
        while ((byteRead = inputTemp1.read()) > 0) {
          termBuf[i++] = (byte) byteRead;
        }

        if (byteRead == -1) {
          eof1 = true;
          break;
        } else {
          key1 = new String(termBuf, 0, 0, i);
          docCount1 = CompressedInt.readEncodedInt(inputTemp1);
          current1 = CompressedInt.readEncodedInt(inputTemp1);

          if (current1 > BUFFER) { 
            inputTemp1.read(this.dataBuf, 0, BUFFER);
            remaining1 = current1-BUFFER;
            chunked1 = 1;
          } else {
            inputTemp1.read(this.dataBuf, 0, current1);
            chunked1 = 0;
          }
        }
      }

      if (key1.compareTo(key2) == 0 && eof1 == false && eof2 == false) {
        int totalDocs = docCount1 + docCount2;
        int totalIndexes = current1 + current2;

        outputTemp.write(this.termBuf, 0, key1.length());
        outputTemp.writeByte(0);
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(totalDocs, encodedBuffer));
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(totalIndexes, encodedBuffer));

        if (chunked1 == 1) {
          outputTemp.write(this.dataBuf, 0, BUFFER);

          while (remaining1 > BUFFER) {
            inputTemp1.read(this.dataBuf, 0, BUFFER);
            outputTemp.write(this.dataBuf, 0, BUFFER);
            remaining1 -= BUFFER;
          }

          inputTemp1.read(this.dataBuf, 0, remaining1);
          outputTemp.write(this.dataBuf, 0, remaining1);
        } else {
          outputTemp.write(this.dataBuf, 0, current1);
        }

        if (chunked2 == 1) {
          outputTemp.write(this.dataBuf2, 0, BUFFER);
          while (remaining2 > BUFFER) {
            inputTemp2.read(this.dataBuf2, 0, BUFFER);
            outputTemp.write(this.dataBuf2, 0, BUFFER);
            remaining2 -= BUFFER;
          }

          inputTemp2.read(this.dataBuf2, 0, remaining2);
          outputTemp.write(this.dataBuf2, 0, remaining2);
        } else {
          outputTemp.write(this.dataBuf2, 0, current2);
        }

        i = 0;
        byteRead = 0;

        while ((byteRead = inputTemp1.read()) > 0) {
          termBuf[i++] = (byte) byteRead;
        }

        if (byteRead == -1) {
          eof1 = true;
        } else {
          key1 = new String(termBuf, 0, 0, i);
          docCount1 = CompressedInt.readEncodedInt(inputTemp1);
          current1 = CompressedInt.readEncodedInt(inputTemp1);

          if (current1 > BUFFER) { 
            inputTemp1.read(this.dataBuf, 0, BUFFER);
            remaining1 = current1-BUFFER;
            chunked1 = 1;
          } else {
            inputTemp1.read(this.dataBuf, 0, current1);
            chunked1 = 0;
          }
        }

        i = 0;
        byteRead = 0;

        while ((byteRead = inputTemp2.read()) > 0) {
          termBuf2[i++] = (byte) byteRead;
        }

        if (byteRead == -1) {
          eof2 = true;
        } else {
          key2 = new String(termBuf2, 0, 0, i);
          docCount2 = CompressedInt.readEncodedInt(inputTemp2);
          current2 = CompressedInt.readEncodedInt(inputTemp2);

          if (current2 > BUFFER) {
            inputTemp2.read(this.dataBuf2, 0, BUFFER);
            remaining2 = current2-BUFFER;
            chunked2 = 1;
          } else {
            inputTemp2.read(this.dataBuf2, 0, current2);
            chunked2 = 0;
          }
        }
      }

      while (eof1 == true || key1.compareTo(key2) > 0) {
        if (eof2 == true) {
          break;
        }

        outputTemp.write(this.termBuf2, 0, key2.length());
        outputTemp.writeByte(0);
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(docCount2, encodedBuffer));
        outputTemp.write(encodedBuffer, 0, CompressedInt.encode(current2, encodedBuffer));

        if (chunked2 == 1) {
          outputTemp.write(this.dataBuf2, 0, BUFFER);

          while (remaining2 > BUFFER) {
            inputTemp2.read(this.dataBuf2, 0, BUFFER);
            outputTemp.write(this.dataBuf2, 0, BUFFER);
            remaining2 -= BUFFER;
          }

          inputTemp2.read(this.dataBuf2, 0, remaining2);
          outputTemp.write(this.dataBuf2, 0, remaining2);
        } else {
          outputTemp.write(this.dataBuf2, 0, current2);
        }

        i = 0;
        byteRead = 0;

        while ((byteRead = inputTemp2.read()) > 0) {
          termBuf2[i++] = (byte) byteRead;
        }

        if (byteRead == -1) {
          eof2 = true;
          break;
        } else {
          key2 = new String(termBuf2, 0, 0, i);
          docCount2 = CompressedInt.readEncodedInt(inputTemp2);
          current2 = CompressedInt.readEncodedInt(inputTemp2);

          if (current2 > BUFFER) {
            inputTemp2.read(this.dataBuf2, 0, BUFFER);
            remaining2 = current2-BUFFER;
            chunked2 = 1;
          } else {
            inputTemp2.read(this.dataBuf2, 0, current2);
            chunked2 = 0;
          }
        }
      }
    }

    inputTemp1.close();
    inputTemp2.close();
    outputTemp.close();

    // Both inputs are deleted before the rename so the merged file can take the run file's name.
    FileUtil.deleteFile(logTag(), this.tmpWordListPath);
    FileUtil.deleteFile(logTag(), this.wordListPath);

    // the merged file replaces the current run file
    File oldFile = new File(this.tmpMergePath);
    File newFile = new File(this.wordListPath);

    if (!oldFile.renameTo(newFile)) {
      throw new IOException("Failed to rename " + this.tmpMergePath + " to " + this.wordListPath);
    }

    // every fifth merge starts a new run file
    if (this.fileCount % 5 == 0) {
      // Example: at fileCount 5 the path becomes WordL0.1, and at 10 it becomes WordL0.2. So
      // WordL0.0 takes the batches of calls 1 to 5.
      this.wordListPath = this.baseDir + "WordL0." + new Integer(this.fileCount/5).toString();
      // A leftover file with the new name is removed, so the next merge starts from an empty run.
      FileUtil.deleteFile(logTag(), this.wordListPath);
    }

    fileCount++;
  }


  /**
   * Computes the number of pairwise merges required to merge n files.
   */
  private static int passCount(int n) {
    int pass = 0;

    do {
      // Halving rounds up because an odd file out still takes a merge of its own; n = 1 gives 1.
      pass = pass + (n + 1)/2;
      n = (n + 1)/2;
    } while (n > 1);

    return pass;
  }


  /**
   * Collapse the lexicon to eliminate duplicate keys and write
   * the results to a temporary file.
   */
  private void writeTerms(int total) throws IOException {

    // "rw" does not truncate, so an older, longer file would leave trailing bytes after the new
    // records.
    FileUtil.deleteFile(logTag(), this.tmpWordListPath);

    RandomAccessFile tmpFile;

    try {
      tmpFile = new RandomAccessFile(this.tmpWordListPath, "rw");
    } catch (IOException e) {
      Log.log(logTag(), e, "Failed to open new temporary term file");
      throw e;
    } catch (SecurityException e) {
      Log.log(logTag(), e, "Failed to open new temporary term file");
      throw e;
    }

    int start = 0;
    int stop = 0;
    int value = 0;
    int length = 0;
    byte[] count = new byte[5];
    int docs = 0;
    int records = 0;
    int dataLen = 0;
    int overflowSize = 0;
    boolean extended = false;
    RandomAccessFile overflow;
    
    try {
      overflow = new RandomAccessFile(this.overflowPath, "rw");
    } catch (IOException e) {
      Log.log(logTag(), e, "Failed to open overflow file");
      throw e;
    } catch (SecurityException e) {
      Log.log(logTag(), e, "Failed to open overflow file");
      throw e;
    }

    while (stop < total) {
      int counter = 0;

      // Each pass handles one run of equal (key, index) pairs. It relies on the sort placing equal
      // pairs next to each other.
      while (stop < total && entries[start].key.compareTo(entries[stop].key) == 0) {
        int occurrences = 0;
        int index = stop;

        while (stop < total && entries[index].index == entries[stop].index && entries[index].key.compareTo(entries[stop].key) == 0) {
          occurrences++;
          stop++;
        }

        counter += occurrences;

        // Posting data per index is the encoded occurrence count followed by the encoded index.
        // Example: index 7 added twice and index 9 once give enc(2) enc(7) enc(1) enc(9), with
        // counter 3.
        int size = CompressedInt.encode(occurrences, count);
        records += size;

        // spill the full buffer to the overflow file
        if (dataLen + size > BUFFER) {
          overflow.write(this.dataBuf, 0, dataLen);
          overflowSize += dataLen;
          dataLen = 0;
          extended = true;
        }

        for (int j = 0; j < size; j++) {
          this.dataBuf[dataLen++] = count[j];
        }

        int bytes = CompressedInt.encode(entries[index].index, count);
        records += bytes;

        if (dataLen + bytes > BUFFER) {
          overflow.write(this.dataBuf, 0, dataLen);
          overflowSize += dataLen;
          dataLen = 0;
          extended = true;
        }

        for (int j = 0; j < bytes; j++) {
          this.dataBuf[dataLen++] = count[j];
        }

        // More indexes follow under the same key, so collection continues before the record is
        // written.
        if (stop < total && entries[index].key.compareTo(entries[stop].key) == 0) {
          continue;
        }

        tmpFile.writeBytes(entries[start].key);
        tmpFile.writeByte(0);

        // The document count written is the sum of occurrences, not the number of distinct
        // indexes.
        int docBytes = CompressedInt.encode(counter, count);
        tmpFile.write(count, 0, docBytes);

        // records counts every posting byte, spilled ones included, so it matches what is copied
        // below.
        int encoded = CompressedInt.encode(records, count);
        tmpFile.write(count, 0, encoded);

        // The tail still in dataBuf is appended first, so the overflow file holds all records
        // bytes in order.
        if (extended == true) {
          // copy the whole posting data back from the overflow file
          overflow.write(this.dataBuf, 0, dataLen);
          overflowSize += dataLen;
          overflow.seek(0);

          int chunk = overflowSize;
          while (chunk > BUFFER) {
            overflow.read(this.dataBuf, 0, BUFFER);
            tmpFile.write(this.dataBuf, 0, BUFFER);
            chunk -= BUFFER;
          }

          overflow.read(this.dataBuf, 0, chunk);
          tmpFile.write(this.dataBuf, 0, chunk);
        } else {
          tmpFile.write(this.dataBuf, 0, records);
        }

        // The overflow file is reused from offset 0 for the next key. overflowSize bounds the
        // reads, so stale bytes past it are never read.
        overflowSize = 0;
        extended = false;
        overflow.seek(0);
        counter = 0;
        records = 0;
        dataLen = 0;
        start = stop;
      }
    }

    try {
      overflow.close();
      FileUtil.deleteFile(logTag(), this.overflowPath);
    } catch (IOException e) {
      Log.log(logTag(), e, "Failed to dispose of overflow file");
      throw e;
    } finally {
      // The batch file is closed even when disposing of the overflow file fails.
      tmpFile.close();
      Runtime.getRuntime().gc();
    }
  }       


 /**
  * Sort a range of lexicon lines.
  */
  private void sortRange(int start, int end) {
    int i = start;
    int j = end;

    if (end > start) {
      // The middle element is the pivot; the i < end and j > start guards keep both scans inside
      // the range.
      SortKey reference = this.entries[(start + end)/2];
      SortKey swap;

      while (i <= j) {
        while (i < end && this.entries[i].compareTo(reference) < 0) {
          i++;
        }
        while (j > start && this.entries[j].compareTo(reference) > 0) {
          j--;
        }

        if (i <= j) {
          swap = this.entries[i];
          this.entries[i] = this.entries[j];
          this.entries[j] = swap;
          i++;
          j--;
        }
      }

      // After partitioning, start..j holds nothing above the pivot and i..end nothing below, so
      // each side is sorted on its own.
      if (start < j) {
        sortRange(start, j);
      }
      if (i < end) {
        sortRange(i, end);
      }
    }
  }
}
