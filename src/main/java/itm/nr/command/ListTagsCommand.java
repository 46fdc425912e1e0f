/*
 * Replies OK, then sends each non-blank line of etc/Tags.lst (relative to the working directory),
 * trimmed and wrapped in double quotes, and closes with sendEnd.
 */
package itm.nr.command;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

class ListTagsCommand extends ContentsCommands implements CommandHandler2 {
  public ListTagsCommand(final PrintStream output) {
    super(output, 0);
  }

  public void handle(final Request request)
  {
    this.request = request;
    String line;

    printError("0 OK");

    // send back available tags

    FileInputStream inputStream = null;

    // When the file cannot be opened, the reply is still OK followed by an empty list.
    try {
      inputStream = new FileInputStream("etc" + File.separator + "Tags.lst");
    }
    catch (IOException exc) {
      sendEnd();
      return;
    }

    DataInputStream dataStream = new DataInputStream(inputStream);

    try {
      while ((line = dataStream.readLine()) != null) {
        line = line.trim();
        if (line.length() != 0) {
          printWithRequestId("\"" + line + "\"");
        }
      }
    }
    catch (IOException ex) {
    }

    try {
      inputStream.close();
    }
    catch (IOException ex) {
    }

    sendEnd();
  }
}
