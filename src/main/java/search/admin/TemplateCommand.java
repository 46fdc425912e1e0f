/*
 * Sends the contents of a named format template from the HTML directory, resolved against the
 * working directory, back to the client line by line after "0 OK". The name is checked with
 * isInsideDir before the file is opened, and a read error simply ends the listing.
 */
package search.admin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
// Class TemplateCommand
////////////////////////////////////////////////////////////////////////////////
class TemplateCommand extends ContentsWriter implements CommandHandler {
   ////////////////////////////////////////
   // Constructors
   ////////////////////////////////////////

   public TemplateCommand(PrintStream out) {
      super(out, 0);
   }


   ////////////////////////////////////////
   // CommandHandler methods
   ////////////////////////////////////////

   public void handle(NrcpRequest r) {
      request = r;

      Vector args = request.getArgs();
      String tmplName;

      // extract template name
      try {
         tmplName = (String)args.elementAt(0);
      } catch (ArrayIndexOutOfBoundsException e) {
         printResult("1 Syntax Error");
         printEnd();
         return;
      }

      String templateSubDir = "HTML";
      File tmplFile = new File(templateSubDir, tmplName);
      // The canonical-path check rejects names such as "../other" that resolve outside HTML,
      // reporting them with code 17 just like a file that does not exist.
      if (!tmplFile.exists() || !isInsideDir(new File(templateSubDir), tmplFile)) {
         printResult("17 No such format template");
         printEnd();
         return;
      }

      FileInputStream stream;
      try {
         stream = new FileInputStream(templateSubDir + File.separator + tmplName);
      } catch (IOException e) {
         printResult("17 No such format template");
         printEnd();
         return;
      }
      DataInputStream in = new DataInputStream(stream);

      printResult("0 OK");

      String str;
      for(;;) {
         try {
            // A read error is treated like end of file: the lines already sent stand and the
            // response is closed normally with printEnd.
            str = in.readLine();
            if (str == null) break;
         } catch (IOException e) {
            break;
         }
         printCaseLine(str);
      }
      try {
         stream.close();
      } catch (IOException e) {}

      printEnd();
   }

   private static boolean isInsideDir(File dir, File file) {
      try {
         String base = dir.getCanonicalPath();
         // The trailing separator stops a sibling directory such as HTMLOLD from passing the
         // prefix test; canonical paths resolve ".." and symbolic links, and an IOException counts
         // as outside.
         if (!base.endsWith(File.separator)) base += File.separator;
         return file.getCanonicalPath().startsWith(base);
      } catch (IOException e) {
         return false;
      }
   }
}
