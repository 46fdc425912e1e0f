package app.index.invert;

import app.doc.DocumentFormats;
import app.doc.FieldLexicon;
import app.doc.FileBase;
import app.doc.WordTreeBuilder;
import itm.nr.index.Listener;
import itm.nr.index3.Database;
import search.util.ConfigException;
import search.util.FieldConstants;
import search.util.FileUtil;
import search.util.IntPairAction;
import search.util.Log;
import search.util.ProgressReporter;
import search.util.PropertyFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;

/**
 * Builds both the MasterVector and the primary index file
 * {@code index.idx} of a database.<br>
 * If there is a serious problem the processing is stopped and the
 * exception is thrown to the caller.
 * <p>Processing is divided into three distinct units, regarded as ACTS :<br>
 * <p> --- MVBUILD ACT<br>
 *         Files are processed in the order appearing in the
 *         database's {@code FileList}. Each file is parsed to
 *         collect the records of the final MasterVector and the terms
 *         for indexing. The records are spooled to temporary files which
 *         are fused into the {@code .mv} file:
 *     <ul>
 *     <li>tmp.mv1 - sequence of 4 byte offsets into tmp.mv2, each followed
 *           by a 1 if starting a document and 0 otherwise
 *     <li>tmp.mv2 - variable length records for the master vector
 *     <li>tmp.mv3 - sequence of 8 byte entries holding the section bounds
 *           of the pages of a document
 *     </ul>
 * <p> --- PARSING ACT<br>
 *         The collected terms are looked up in {@code WordList.dat}.
 * <p> --- INDEXING ACT<br>
 *         The inverter processes each word of the word list making an
 *         entry in the binary index, and then builds the word tree
 *         from the resulting word list.
 */
public class JavaInverter
	implements Service, Listener, DocumentFormats, IndexConstants, FieldConstants
{
	/**
	 * pathRecordCount holds the number of path records written by the master vector pass;
	 * termCount holds the number of terms in the word list and sizes both progress and the word
	 * tree.
	 */
	private int pathRecordCount = 0;
	private int termCount = 0;
	
	private String pathListFile; // : dbase_dir/PathList.pl
	private String wordListBase; // : dbase_dir/WordList
	private String stopWordFile; // : dbase_dir/StopWord.lst
	private String indexFile; // : dbase_dir/index.idx
	private String masterVectorFile; // : dbase_dir/index.mv
	private String indexBase; // : dbase_dir/index
	private String stopWordBase; // : dbase_dir/StopWord
	private String wordListDat; // : dbase_dir/WordList.dat
	private ProgressReporter progressListener;
	private String fileListFile; // : dbase_dir/FileList.lst
	private String urlListFile; // : dbase_dir/urllist.lst
	private String sortedUrlFile; // : dbase_dir/urllist.srt
	private PathIndexer termCollector;
	private String databaseDir;
	private boolean useStopWords = true;
	private boolean indexFields;
	private MasterVectorBuilder masterVectorWriter;
	private RecordReader urlReader;
	private boolean numberedIndex;

	/**
	* Constructs a new inverter
	*/
	public JavaInverter()
	{
		this(false, false);
	}

	/**
	* Constructs a new inverter and tells whether it should
	* index word fields along with the words themselves and
	* whether the index files get a number
	*/
	public JavaInverter(boolean indexFields, boolean numberedIndex)
	{
		this.indexFields = indexFields;
		this.numberedIndex = numberedIndex;
	}

	/**
	* Writes the terms of the word list to the index and builds the word tree.
	*/
	public void buildIdx( ProgressReporter progress ) throws Exception
	{
		Log.log(logTag(), "Building Index", 2);
		int termIndex = 0;
		int indexPointer = 0;
		int reportedPercent = 0;
		int percent = 0;
		FileUtil.deleteFile(logTag(), wordListBase);
		PrintStream wordList = new PrintStream(new FileOutputStream(new File(wordListBase)));
		FileUtil.deleteFile(logTag(), indexFile);
		progress.reportProgress(4, 0);
		IndexBuilder invertEngine = 
			new IndexBuilder(pathListFile, wordListDat, databaseDir);
		invertEngine.openIndexFile(indexFile);
		// With no terms at all, EOFException ends the build before any word list line is written.
		if (!invertEngine.readNextTerm())
		{
			String message = "The selected document(s) contain no terms for indexing.";
			Log.log(logTag(), message, 1);
			throw new EOFException(message);
		}
		try
		{
			do
			{
				// Percent of terms done, e.g. term 50 of 200 gives (50 / 200) * 100 = 25.
				percent = (int) ((double) (termIndex + 1) / (double) termCount * 100D);
				// Reports only when the whole percent rises, so even many thousands of terms cause
				// about a hundred calls.
				if (reportedPercent < percent)
				{
					reportedPercent = percent;
					progress.reportProgress(4, reportedPercent);
				}
				invertEngine.resetBuffers();
				invertEngine.buildIndex();
				// The index pointer is taken right after the term is built and becomes the third
				// column of its word list line.
				indexPointer = invertEngine.getIndexPointer();
				invertEngine.transferLevel(0);
				// Word list line: quoted term, document frequency, index pointer, e.g. "apple" 3
				// 1024; the word tree built below reads these lines.
				wordList.println(
					"\"" + invertEngine.getTerm() + "\" " + 
					invertEngine.getDocFrequency() + " " + indexPointer);
				termIndex++;
			} 
			while (invertEngine.readNextTerm());
			progress.reportProgress(4, 100);
			invertEngine.closeAll();
		}
		finally
		{
			if (wordList != null)
			{
				wordList.close();
			}
		}
		invertEngine.closeIndexFile();
		progress.reportProgress(5, 0);
		// The word list stream was closed in the finally block above, so the file read here is
		// complete.
		FileBase fileBase = new FileBase(wordListBase, true);
		WordTreeBuilder treeBuilder = new WordTreeBuilder(indexBase, wordListBase, fileBase, 5, termCount, progress);
		treeBuilder.build((short) 1);
		// Intermediate files are deleted only after the word tree is built; an exception earlier
		// leaves them in place.
		FileUtil.deleteFile(logTag(), wordListDat);
		FileUtil.deleteFile(logTag(), pathListFile);
	}

	/**
	* Builds the stop word tree and the master vector of the database.
	*/
	public void buildMasterVector( ProgressReporter progress, PropertyFile fieldsfile )
			throws Exception
	{
		Log.log(logTag(), "Building SW Character tree", 2);
		// Fixed count handed to the stop-word tree builder in place of a measured number of stop
		// words.
		int stopWordCount = 10000;
		ConfigException noProgress = new ConfigException();
		// Any failure building the stop-word tree, a missing list included, is not fatal: indexing
		// goes on and the term collector is told to keep every word.
		try
		{
			FileBase fileBase;
			if (indexFields)
				fileBase = new FieldLexicon(stopWordFile, true, true);
			else
				fileBase = new FileBase(stopWordFile, true);
			WordTreeBuilder treeBuilder = new WordTreeBuilder(stopWordBase, stopWordFile, fileBase, 2, stopWordCount, noProgress);
			treeBuilder.build((short) 1);
		}
		catch (Exception exception)
		{
			Log.log(logTag(), "Stopword.lst not found; indexing all words.", 2);
			useStopWords = false;
		}
		Log.log(logTag(), "Building Master Vector", 2);
		urlReader = null;
		FileUtil.deleteFile(logTag(), wordListDat);
		FileUtil.deleteFile(logTag(), indexFile);
		// RandomAccessFile in "rw" mode does not truncate, so a leftover PathList.pl would keep
		// stale bytes past the new records.
		if (!FileUtil.deleteFile(logTag(), pathListFile))
			throw new IOException("Old PathList.pl must be deleted before inversion");
		try
		{
			urlReader = new RecordReader(fileListFile);
		}
		catch (MalformedURLException e)
		{
			throw new MalformedURLException("Bad URL :" + e);
		}
		catch (IOException e)
		{
			throw new IOException("Cannot read the file: " + fileListFile + "\n" + e);
		}
		// The .mv file and the url list are also reopened in "rw" mode, so they must start empty.
		FileUtil.deleteFile(logTag(), masterVectorFile);
		FileUtil.deleteFile(logTag(), urlListFile);
		FileUtil.deleteFile(logTag(), sortedUrlFile);
		termCollector = new PathIndexer(databaseDir, stopWordBase, progress, useStopWords);
		// The url list is passed as the builder's sorted-url target; it receives unsorted number
		// and name records, which sortAndWriteUrls later sorts into urllist.srt. The reader's
		// record count becomes the file limit, possibly capped.
		masterVectorWriter = new MasterVectorBuilder(pathListFile, urlListFile, urlReader.getRecordCount());
		pathRecordCount = masterVectorWriter.buildVectors(urlReader, 2, progress, 1, fieldsfile, termCollector);
		// finish closes the url list writer, so it must run before that list is reopened for
		// sorting.
		masterVectorWriter.finish(indexBase);
		// The sorted url table is built only for unnumbered indexes and only when some entry was
		// written.
		if (!numberedIndex && pathRecordCount > 0)
			masterVectorWriter.sortAndWriteUrls(urlListFile, sortedUrlFile, databaseDir);
		urlReader.closeInput();
		// Raised after the .mv file has been written, so that file remains on disk.
		if (pathRecordCount == 0)
			throw new IOException("All specified files are inaccessible");
		else
			return;
	}

	private static String logTag()
	{
		return "JavaInverter";
	}

	/**
	 * Copies the stop-word list to StopWord2.lst, inserting after the first quote of each line one
	 * character whose code is the line number, so line 3 gets char 3. A line without a quote gets
	 * it at its start. writeBytes keeps only the low 8 bits of each char. Afterwards stopWordFile
	 * names the copy.
	 */
	private void renumberStopWords() throws IOException, FileNotFoundException
	{
		String numberedFile = databaseDir + "StopWord2.lst";
		DataOutputStream output = null;
		int i = 1;
		DataInputStream input = 
			new DataInputStream(new FileInputStream(stopWordFile));
		output = new DataOutputStream(new FileOutputStream(numberedFile));
		do
		{
			String line = null;
			try
			{
				line = input.readLine();
			}
			catch (NullPointerException nullpointerexception)
			{
				break;
			}
			catch (EOFException eofexception)
			{
				break;
			}
			catch (IOException ioexception)
			{
				break;
			}
			if (line == null)
				break;
			// insert the number right after the opening quote
			int quote = line.indexOf('"');
			output.writeBytes(line.substring(0, quote + 1) + (char) i
				+ line.substring(quote + 1) + '\n');
		}
		while (true);
		input.close();
		output.close();
		stopWordFile = numberedFile;
	}

	/**
	* Parsing action : looks up the collected terms in the
	* word list WordList.dat and keeps their count
	*/
	public void parsing(ProgressReporter progress, PropertyFile fieldsfile ) throws Exception
	{
		// termCount must be set before buildIdx, which divides by it for progress.
		termCount = termCollector.finishAndCountTerms(wordListDat);
	}

	/**
	* Starts inverter's content gathering
	*/
	public void start(ProgressReporter progress, Database database) throws Exception
	{
		databaseDir = database.getPath();
		if (databaseDir == null)
			throw new IOException("database directory missing");
		// The trailing separator lets every file name below be appended directly.
		databaseDir += File.separator;
		pathListFile = databaseDir + "PathList.pl";
		fileListFile = databaseDir + "FileList.lst";
		stopWordBase = databaseDir + "StopWord";
		stopWordFile = stopWordBase + ".lst";
		wordListBase = databaseDir + "WordList";
		wordListDat = wordListBase + ".dat";
		urlListFile = databaseDir + "urllist.lst";
		sortedUrlFile = databaseDir + "urllist.srt";
		indexBase = databaseDir + "index";
		if (numberedIndex)
		{
			// Numbered indexes take the database's update version plus one, never below 2; a
			// non-numeric version also gives 2. E.g. version "3" gives index4.idx, index4.mv and the
			// stop-word tree StopWord4.
			String string = database.getUpdateVersion();
			int suffix;
			try
			{
				suffix = Integer.parseInt(string) + 1;
			}
			catch (NumberFormatException nfe)
			{
				suffix = 2;
			}
			if (suffix < 2)
				suffix = 2;
			indexBase += new Integer(suffix).toString();
			stopWordBase = databaseDir + "StopWord" + (new Integer(suffix)).toString();
			// The stop-word source list stays unnumbered; only the tree built from it carries the
			// suffix.
			stopWordFile = databaseDir + "StopWord.lst";
		}
		indexFile = indexBase + ".idx";
		masterVectorFile = indexBase + ".mv";
		progressListener = progress;
		// Without field indexing the parser receives a null fields file.
		PropertyFile fields = null;
		if (indexFields)
			fields = database.getFieldList();
		// Order matters: the master vector pass fills the term collector, parsing counts its
		// terms, and buildIdx needs that count.
		buildMasterVector(progressListener, fields);
		parsing(progressListener, fields);
		// The fields object loaded above is stored back after the master vector and parsing passes
		// have used it.
		if (indexFields)
			database.setFields(fields);
		buildIdx(progress);
	}

	/**
	* Starts the inversion for a caller that reports progress as a pair of ints
	*/
	public void startInversion(final IntPairAction result, Database database) throws Exception
	{
		start(new ProgressReporter()
		{
			public void reportProgress(int stage, int percent)
			{
				result.perform(stage, percent);
			}
		}, database);
	}

	/**
	* Stops processing the files
	*/
	public void stopInversion()
	{
		stop();
	}

	/**
	* Stops processing the files
	*/
	public void stop()
	{
		// May run before start or more than once; the null checks skip what was never opened, and
		// both references are cleared afterwards.
		if (urlReader != null)
			urlReader.closeInput();
		if (masterVectorWriter != null)
			try
			{
				masterVectorWriter.closePathFile();
			}
			catch (IOException ioexception)
			{
				Log.log(logTag(), "Unable to close PathList file", 0);
			}
		urlReader = null;
		masterVectorWriter = null;
	}
}
