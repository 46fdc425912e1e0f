package itm.nr.command;

import itm.nr.index.DeleteList;
import itm.nr.index.MasterVector;
import itm.nr.index3.Database;
import search.util.FileUtil;
import search.util.FileList;
import search.util.ItemNotFoundException;
import search.util.Log;
import search.util.Tokenizer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * incremental inversion in a separate thread. Files to re-read and entries to
 * delete are taken from "index.mod" if it exists; otherwise "FileList.fst" is
 * compared against the master index file list "index.fl"
 */
public class UpdateInversionThread extends InversionThread
		implements FileNames {
	private FileList fileList; // master index file list

	private DeleteList deleteList;

	private String indexDir;

	private int changeCount;

	/**
	 * Create and start a new inversion thread for updating a database
	 */
	public UpdateInversionThread(final Database newDatabase,
			final boolean setActive) {
		// Update builds pass true for in-memory mode. If field status cannot be read, inversion
		// runs without field mode and the error message is kept.
		super(newDatabase, setActive, true);
		boolean charMode = false;
		try {
			charMode = newDatabase.hasFieldStatus();
		} catch (IOException ex) {
			errorMessage = "Unable to use database catalog during inversion";
			Log.log(logName(), errorMessage, Log.ERROR);
		}
		setCharMode(charMode);
		this.start();
	}

	private String logName() {
		return "UpdateInversionThread";
	}

	/**
	 * final tasks required to complete updating the index
	 */
	protected void finishBuild() {
		// finally complete the database
		MasterVector.deleteEntries(indexDir, "index.mv", deleteList);
		deleteList.finish();
		try {
			// fileList is set only on the FileList.fst path. After an index.mod run, index.fl is
			// not rewritten.
			if (fileList != null)
				fileList.saveToFile(indexDir + "index.fl");
		} catch (IOException ex) {
			Log.log(
					logName(),
					ex,
					"while saving the master index file list");
		}

		if (!databaseName.equals(originalName)) {
			// copy index into original directory so it can be used afterwards
			restoreOriginal();
		}

		try {
			// With no files re-read, the update version stays the same and the index is reset
			// instead.
			if (changeCount > 0)
				database.incrementUpdateVersion();
			else
				database.resetIndex();
		} catch (IOException ex) {
			errorMessage = "Unable to use database catalog during version update";
			Log.log(logName(), errorMessage, Log.ERROR);
		}

		super.finishBuild();
	}

	/**
	 * writes the files to be re-read into "FileList.lst" and collects the
	 * entries to delete from the index
	 * 
	 * @return true if there are files to re-read
	 */
	protected boolean expandFileList(final String listName) throws IOException,
			ItemNotFoundException {
		// indexDir, deleteList and changeCount are set here, and finishBuild depends on them.
		indexDir = database.getPath() + File.separator;
		String indexMod = indexDir + "index.mod";
		File deletions = new File(indexMod);
		deleteList = new DeleteList(indexDir);
		changeCount = 0;
		if (deletions.exists()) {
			// combine master list with mods
			String line;
			DataInputStream dataStream = new DataInputStream(
					new FileInputStream(indexMod));
			PrintStream outputStream = new PrintStream(new FileOutputStream(
					indexDir + "FileList.lst"));
			try {
			while (true)
				try {
					if ((line = dataStream.readLine()) != null) {
						if (line.length() == 0)
							continue;
						Vector pair = Tokenizer.tokenize(line.toString());
						// A line starting with + re-adds a file and one starting with - deletes
						// it. Field 1 is the path; on + lines, fields 2 and 3 name the language
						// and encoding.
						if (line.charAt(0) == '+') {
							int language = 0, encoding = 0;
							try {
								language = UrlFileCommand
										.getLetterCode((String) pair
												.elementAt(2));
								encoding = UrlFileCommand
										.getPairCode((String) pair.elementAt(3));
							} catch (ItemNotFoundException ex) {
								// if this fails, we can't re-add the file,
								// so go to next one
								continue;
							} catch (ArrayIndexOutOfBoundsException ex) {
								continue;
							}
							// Written as path, language code, encoding code and a fixed last
							// field, e.g. "a.html 3 1 filler".
							outputStream.println((String) pair.elementAt(1)
									+ " " + language + " " + encoding
									+ " filler");
							changeCount++;
						} else if (line.charAt(0) == '-') {
							deleteList.addEntry((String) pair.elementAt(1));
						} else {
							Log.log(logName(),
									"Invalid line in modification file",
									Log.DEBUG);
						}
					} else
						break;
				} catch (IOException ex) {
					Log.log(logName(), ex,
							"Reading modification file");
					break;
				}
			} finally {
			try {
				outputStream.close();
				dataStream.close();
			} catch (IOException ex) {
			}
			}

			// once we've written a new list, remove the old one.
			FileUtil.deleteFile(logName(), indexMod);
		} else {
			super.expandFileList("FileList.fst");
			String sourceList = indexDir + "FileList.fst";

			FileList newFiles = new FileList(sourceList);

			String oldListName = indexDir + "index.fl";
			// now convert the master index list into a filelist so we can work
			// with it
			fileList = new FileList(oldListName);
			FileList[] lists = newFiles.partition(fileList);
			// files to re-read
			lists[0].saveToFile(indexDir + "FileList.lst");
			fileList = lists[1]; // the new master index file list
			FileList nullFiles = lists[2];
			// entries to delete from the index
			int count = nullFiles.files.size();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					Vector pair = Tokenizer.tokenize((String) nullFiles.files.elementAt(i));
					deleteList.addEntry((String) pair.elementAt(0));
				}
			}
			// Only re-read files count as changes. Deletions alone leave changeCount at 0, so the
			// version is not incremented.
			changeCount = lists[0].files.size();
		}
		deleteList.rewind();

		return (changeCount > 0);
	}
}
