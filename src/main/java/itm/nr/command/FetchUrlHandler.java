/*
 * Maps a URL through a named index onto a local directory and streams that directory's entries to
 * the client. Bad arguments are rejected before "0 OK" is printed. After that, any lookup or
 * listing failure only shortens the reply, which always ends with sendEnd.
 */
package itm.nr.command;

import itm.nr.index3.NRIndexCatalog;
import itm.nr.url.ResultFileLocator;
import search.util.PathNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Command handler class for Fetch User File requests.
 */
class FetchUrlHandler extends NrcpFile implements CommandHandler2 {
    public FetchUrlHandler(PrintStream out) {
        super(out, 0);
    }

    public void handle(Request r) {
        request = r;

        Vector args = request.getArguments();
        String indexName, urlStr;

        // get data from arguments and normalize URL
        try {
            indexName = (String) args.elementAt(0);
            urlStr = ResultFileLocator.normalize((String) args.elementAt(1));
            // The URL object is built only as a syntax check; a MalformedURLException gives the
            // same error code as a missing argument.
            URL url = new URL(urlStr);
        } catch (ArrayIndexOutOfBoundsException e) {
            printError("1 Syntax Error"); sendEnd(); return;
        } catch (MalformedURLException e) {
            printError("1 Syntax Error"); sendEnd(); return;
        }

        // report success, then listing of files (if any)
        printError("0 OK");
        try {
            Vector mapping = findMapping(NRIndexCatalog.getInstance().getIndex(indexName), urlStr);
            // The mapping must hold exactly a URL prefix and a local path; any other size ends the
            // reply with no entries after "0 OK".
            if (mapping.size() != 2) {
                sendEnd(); return;
            }
            String prefix = (String) mapping.elementAt(0);
            String path = (String) mapping.elementAt(1);

            if(!path.endsWith("/")) path += "/";
            String basePath = path;
            String urlPart = urlStr.substring(prefix.length());
            path += urlPart;

            // This blocks paths whose ".." segments climb out of the mapped directory; such paths
            // list nothing.
            if (isWithin(basePath, path)) {
                try {
                    sendListing(path);
                } catch(IOException e) {
                    // retry with a trailing dot
                    sendListing(path + ".");
                }
            }
        } catch (IOException e) {
            // no files mapped or other problem opening file
        } catch (PathNotFoundException e) {
            // no such NRindex, no files
        }
        sendEnd();
    }

    /**
     * Both paths are made absolute and normalized, then compared by whole name elements. So
     * "/data/x" is within "/data", but "/data2" and "/data/../etc" are not.
     */
    private static boolean isWithin(String base, String target) {
        java.nio.file.Path basePath = new File(base).getAbsoluteFile().toPath().normalize();
        java.nio.file.Path targetPath = new File(target).getAbsoluteFile().toPath().normalize();
        return targetPath.startsWith(basePath);
    }

    private void sendListing(String pathStr) throws IOException {
        String typeStr;
        String fileData[] = {null, null}; // result of getFileInfo()

        File target = new File(pathStr);

        // if directory, try listing files and do proper formatting
        if(target.exists() && target.isDirectory()) {
            String content[] = target.list();

            // A null list() result raises IOException, which makes handle retry with a trailing
            // dot. A path that does not exist or is not a directory lists nothing and throws
            // nothing.
            if(content == null) throw new IOException();
            for(int i = 0; i < content.length; i++) {
                File current = new File(target, content[i]);
                if(content[i].startsWith(".")) continue;

                if(current.isDirectory())
                    typeStr = "T";
                else
                    typeStr = "F";

                fileData = getFileInfo(current);

                // Each line holds T or F, the encoded name, "FILE", and the two getFileInfo
                // fields.
                printWithRequestId(typeStr + " " +
                                   ResultFileLocator.encode(ResultFileLocator.normalize(content[i])) + " " +
                                   "FILE" + " " +
                                   fileData[0] + " " +
                                   fileData[1]);
            }
        }
    }
}
