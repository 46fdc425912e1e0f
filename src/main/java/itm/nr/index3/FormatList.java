package itm.nr.index3;

import search.util.DirectoryNotFoundException;
import search.util.ItemNotFoundException;
import search.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Format transformation list for a database.
 *
 */
public class FormatList extends DirectoryNotFoundException implements ContentFormats {

    /**
     * Path of this database's Format.lst. It stays null for the no-argument constructor.
     */
    String formatFile;

    public FormatList() {
    }

    /**
     * Open an existing databases file format list.
     * If the file cannot be read, it is written from the default templates.
     * This information is unique to a database.
     */
    public FormatList(String physicalPath) throws IOException {

        // Built with the platform separator, unlike the '/' joins in DatabaseInfo2.
        formatFile = new StringBuffer(String.valueOf(physicalPath)).append(File.separator).append(
            "Format.lst").toString();
        try {
            loadFile(formatFile);
        } catch (IOException ioe) {
            // This is not fatal, just backup.
            Log.log(getLogTag(),
                    new StringBuffer("Could not open format file; ").append(
                physicalPath).append(", using default").toString(),
                    Log.DEBUG);

            // After this the file exists on disk. An IOException while writing the defaults
            // escapes the constructor.
            writeDefaults(CustomFormatTemplateCatalog.getTemplates());
        }
    }

    private String getLogTag() {
        return "FormatTemplate";
    }

    private void writeDefaults(DirectoryNotFoundException defaultDefaults) throws
        IOException {
        defaultDefaults.saveToFile(formatFile, "");

        // Rereading makes this object hold exactly what was saved.
        loadFile(formatFile); // from disk
    }

    /**
     * Get the format stored for a key. Returns empty string if none is set.
     */
    public String getFormat(String catKey) {
        return getProperty(catKey, "");
    }

    /**
     * Compares values, not keys. Returns true if any key maps to exactly this format.
     */
    public boolean hasValue(String checkFormat) {
        for (Enumeration en = elements(); en.hasMoreElements(); ) {
            if ( ( (String) en.nextElement()).equals(checkFormat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Change a format without rebuilding the database.
     * An empty format removes the entry; otherwise the file must exist under HTML.
     */
    public void setFormat(String catKey, String newFormat) throws IOException, ItemNotFoundException {

        // The format is trimmed, and a blank one removes the key. Otherwise the file must exist
        // under the HTML directory of the working directory. A missing file throws before anything
        // changes. Every change is saved at once.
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
        saveToFile(formatFile, "");
    }

    /* end of class */
}
