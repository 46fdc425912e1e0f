package search.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * IndexControl starts and restarts the old file cleaner and keeps the cancelled
 * state and the stage names.
 *
 */
public class IndexControl {
    /**
     * The file name of the extension list file
     */
    public final static String EXT_LIST_NAME = "Ext.lst";
    /**
     * The single running OldFileCleaner. It stays null until a start succeeds.
     */
    private static OldFileCleaner fileCleaner = null;
    /**
     * Set only by cancel. Nothing in this class resets it.
     */
    private static boolean cancelled = false;
    /**
     * getStageName reads this from 1: 1 is "Master Vector" and 5 is "Character Tree".
     */
    private static String[] stageNames = {"Master Vector", "Parsing", "Merging", "Indexing", "Character Tree"};

    /**
     * Stops any running file cleaner and starts a new one
     */
    public static void restartFileCleaner() {
        // The old instance is stopped first. If building the new one throws, the exception is
        // dropped and the stopped instance stays referenced.
        if (fileCleaner != null) {
            fileCleaner.stop();
        }
        try {
            fileCleaner = new OldFileCleaner(AppSettings.getCleanupDirectory(),
                    AppSettings.getCleanupInterval(),
                    AppSettings.getCleanupAge(),
                    Extent.byteLow);
        } catch (IOException e) {
        }
    }

    /**
     * Copies the Ext.lst file from the etc directory into the given directory
     *
     * @param outFile
     * @throws java.io.IOException
     */
    public static void saveToFile(String outFile) throws java.io.IOException {
        DirectoryNotFoundException extFT = new DirectoryNotFoundException();
        // The path is relative to the working directory. outFile is taken as a directory.
        String inFile = "etc" + File.separator + EXT_LIST_NAME;
        extFT.loadFile(inFile);
        extFT.saveToFile(outFile + File.separator + EXT_LIST_NAME, "");
    }

    /**
     * Starts the file cleaner
     */
    public static void startFileCleaner() {
        try {
            // Any instance already running is not stopped, only replaced in this field.
            fileCleaner = new OldFileCleaner(AppSettings.getCleanupDirectory(),
                    AppSettings.getCleanupInterval(),
                    AppSettings.getCleanupAge(),
                    Extent.byteLow);
        } catch (IOException e) {
        }
    }

    /**
     * Gets the host name of the local machine
     *
     * @return The host name of the local machine
     */
    public static String getLocalHostName() {
        String hostName = null;
        try {
            InetAddress localAddr = InetAddress.getLocalHost();
            hostName = localAddr.getHostName();
        } catch (UnknownHostException uhe) {
            // So this method never returns null.
            hostName = "Unknown";
        }

        return hostName;
    }

    /**
     * Checks if the status was cancelled
     *
     * @return true or false
     */
    public static boolean isCancelled() {
        return cancelled;
    }

    /**
     * Gets the name of the stage given by the index number
     *
     * @param index The index number of the stage, starting at 1
     * @return The name of the stage, or "" if there is none
     */
    public static String getStageName(int index) {
        String stageName = "";
        try {
            // Index 0, anything below 0 and anything above 5 return the empty string.
            stageName = stageNames[index - 1];
        } catch (IndexOutOfBoundsException lastIndexOutOfBands) {
        }

        return stageName;
    }

    /**
     * Marks the operation as cancelled
     */
    public static void cancel() {
        cancelled = true;
    }
}
