package brilavel.serve;

import search.util.AppSettings;
import search.util.DirectoryEntries;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/** 
 Sub-class of ServerBase with functionality specific to MS-Windows.
 @see                ServerBase
 */
public class WindowsServer extends ServerBase {
  public WindowsServer(String cddrive, String caption) {
    super(cddrive, caption);
  }
  protected String getServerName() {
    return "WinServer";
  }
  /**
   * Errors are printed, not thrown, so the caller carries on with the next file.
   */
  private void copyFile(File src, File dest) {
    FileInputStream in = null;
    FileOutputStream out = null;
    try {
      in = new FileInputStream(src);
      out = new FileOutputStream(dest);
      int bytesAvailable = in.available();
      byte[] tempBuffer = new byte[bytesAvailable];
      int totalBytesRead = 0;
      int bytesRead = 0;
      while ((bytesRead = in.read(tempBuffer)) > 0) {
        out.write(tempBuffer, 0, bytesRead);
      }
      out.flush();
    } catch (IOException e) {
      System.out.println("EXCEPTION RAISED");
      e.printStackTrace();
    } finally {
      try {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
  /** 
   * Builds a root path from the first element of the working directory.
   * @return  String  the first element of "user.dir" prefixed with a slash, e.g. /C:
   */
  private String getRootPath() {
    String rootPath = "";
    String dirPath = System.getProperty("user.dir");
    String branches = File.separator; // "\"
    // For example, C:\Apps\Disc splits on the separator to give C:, and the result is /C:. A
    // user.dir holding only separators makes nextToken throw.
    StringTokenizer tokenizer = new StringTokenizer(dirPath, branches);
    String driveLetter = tokenizer.nextToken();
    rootPath = "/" + driveLetter;
    return rootPath;
  }
  /**
   * Resolves the base path from the text of the path field. A bare drive
   * such as C: or C:\ becomes the drive root; any other path is resolved
   * through DirectoryEntries. Exits the application if this fails.
   * @return  String  the resolved base path
   */
  protected String resolveBasePath() throws IOException {
    // False marks a bare drive form, which maps straight to the drive root. True sends the text
    // through DirectoryEntries.
    boolean cedentialsAreTrue = true;
    try {
      userDir = System.getProperty("user.dir");
      String typedPath = new String(pathField.getText().trim());
      StringTokenizer st = new StringTokenizer(typedPath, ":");
      // The text before the first colon, for example D for D:\data. An empty field throws here.
      driveLetter = st.nextToken();
      if (typedPath.equals(driveLetter + ":")) {
        cedentialsAreTrue = false;
        basePath = driveLetter + ":" + "\\";
      }
      if (typedPath.equals(driveLetter + ":" + "\\")) {
        cedentialsAreTrue = false;
        basePath = driveLetter + ":" + "\\";
      }
      if (cedentialsAreTrue) {
        directoryEntries = new DirectoryEntries(typedPath);
        basePath = directoryEntries.path;
      }
    } catch (Exception e) {
      // Any failure, including an empty path field, ends the process with status 0.
      System.exit(0);
    }
    return basePath;
  }
  /**
   * Copies etc/Server.cfg and the files of the temp folder from the working
   * directory to the base path, creating the base path if needed.
   */
  private void installFiles(String destination) {
    try {
      // resolveBasePath runs again for each destination, rereading the path field and possibly
      // rebuilding DirectoryEntries.
      File file = new File(resolveBasePath());
      boolean exists = (file.exists());
      if (!exists) {
        boolean success = file.mkdirs();
        // mkdirs also creates any missing parent levels. If that fails, nothing is copied.
        if (!success)
          return;
      }
      String currentDir = System.getProperty("user.dir");
      //copy the default configuration settings to the local hard drive(s)
      String jarCache = currentDir + File.separator + "etc" + File.separator;
      File src = new File(jarCache + "Server.cfg");
      File dest = new File(resolveBasePath() + File.separator + "Server.cfg");
      copyFile(src, dest);
      //copy the contents of the temp folder to the local hard drive(s)
      String mediaCache = currentDir + File.separator + "temp";
      File temp = new File(mediaCache);
      // listFiles returns null when temp is missing. The resulting exception is caught below and
      // printed, and the remaining copies are skipped.
      File[] files = temp.listFiles();
      for (int i = 0; i < files.length; ++i) {
        src = files[i];
        dest = new File(resolveBasePath() + File.separator + src.getName());
        copyFile(src, dest);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Installs the default files to the base path, loads Server.cfg from there
   * and passes the root path, the base path and the URLs built from it to
   * <code>AppSettings</code>.
   */
  protected void configureServer() throws IOException {
    // basePath must already hold a resolved path. The files are copied first so that the
    // Server.cfg loaded next is the one just installed.
    installFiles(basePath);
    AppSettings.loadConfig(basePath + File.separator + "Server.cfg");
    if (AppSettings.rootPreset) {
      // A root preset from the loaded config takes precedence over the drive derived from
      // user.dir.
      AppSettings.setRootPath(AppSettings.getPresetRoot());
    } else {
      AppSettings.setRootPath(getRootPath());
    }
    // D:\data gives the base path D:/data/. After the colon becomes a bar, it gives the URL
    // file:/D|/data/.
    basePath = basePath.replace('\\', '/');
    AppSettings.setBasePath(basePath + "/");
    basePath = basePath.replace(':', '|');
    AppSettings.setBaseUrl("file:/" + basePath + "/");
    AppSettings.setNoResultsUrl("file:/" + basePath + "/" + "noResults.html");
    AppSettings.applySettings();
  }
}
