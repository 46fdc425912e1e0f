package itm.nr.index3;

import search.util.ItemNotFoundException;
import search.util.Log;
import search.util.Tokenizer;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Format transformation list for a database.
 */
public class FormatList2 extends Tokenizer implements DatabaseCatalog  {

    /**
     * Path of this database's Format.lst. It stays null for the no-argument constructor.
     */
    String formatFile2;

    public FormatList2() {
    }

    /**
     * Open an existing databases file format list. If the file cannot be read, it is written from the default
     * templates. This information is unique to a database.
     */
    public FormatList2(String physicalPath) throws IOException {

        formatFile2 = new StringBuffer(String.valueOf(physicalPath)).append(File.separator).append("Format.lst").toString();
        try {
            loadFromFile(formatFile2);
        } catch (IOException ioe) {
            // This is not fatal, just backup.
            Log.log(getLogTag(), new StringBuffer("Could not open format file; ").append(physicalPath).append(", using default").
                    toString(), 2);

            // After this the file exists on disk. An IOException while writing the defaults
            // escapes the constructor.
            writeDefaults(AltServerCatalog.getTemplates());
        }
    }

    private String getLogTag() {
        return "FormatTemplate";
    }

    private void writeDefaults(Tokenizer defaultDefaults) throws IOException {
        defaultDefaults.saveToFile(formatFile2, "");

        // Rereading makes this object hold exactly what was saved.
        loadFromFile(formatFile2); // from disk
    }

    /**
     * Get the format stored for a key. Returns empty string if none is set.
     */
    public String getFormat2(String catKey) {
        return getProperty(catKey, "");
    }

    /**
     * Compares values, not keys. Returns true if any key maps to exactly this format.
     */
    public boolean hasValue2(String checkFormat) {
        for (Enumeration en = elements(); en.hasMoreElements(); ) {
            if (( (String) en.nextElement()).equals(checkFormat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Change a format without rebuilding the database.
     * An empty format removes the entry; otherwise the file must exist under HTML.
     */
    public void setFormat2(String catKey, String newFormat) throws IOException, ItemNotFoundException {

        // The format is trimmed, and a blank one removes the key. Otherwise the file must exist
        // under HTML. A missing file throws before anything changes. Every change is saved at
        // once.
        newFormat = newFormat.trim();
        if (newFormat.equals("")) {
            remove(catKey);
        } else {
            File check = new File("HTML", newFormat);
            if (!check.exists() || !check.isFile()) {
                throw new ItemNotFoundException();
            }
            put(catKey, newFormat);
        }
        saveToFile(formatFile2, "");
    }

    /* end of class */
}
