package itm.nr.document;

import app.doc.ExtractedText;
import app.doc.ReaderFactory;
import jpdf.viewer.PdfDocument;
import jpdf.viewer.PdfException;
import jpdf.viewer.StreamRenderer;
import search.util.FileUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Parses an Acrobat PDF document for the index. The PDF library renders the text of each page
 * through a StreamRenderer into a temporary file; with the paging unit every page is a section
 * of its own, otherwise the whole text is one.
 */
public class PdfParser extends ExtractedText
{
    public PdfParser()
    {
        super(null);
    }

    public void parseInto(int mode, ReaderFactory doc)
        throws IOException
    {
        String copy = FileUtil.nextTempFileName();
        String pageText = copy + ".txt";
        try {
            FileOutputStream out = new FileOutputStream(copy);
            try {
                out.write(readDocument());
            }
            finally {
                out.close();
            }
            text.setLength(0);
            PdfDocument pdf = new PdfDocument(copy);
            for (int page = 1; page <= pdf.getPageCount(); page++) {
                int start = text.length();
                pdf.render(new StreamRenderer(pageText, true), page, 72, 0, true);
                FileInputStream in = new FileInputStream(pageText);
                byte[] shown;
                try {
                    shown = new byte[in.available()];
                    new DataInputStream(in).readFully(shown);
                }
                finally {
                    in.close();
                }
                text.append(new String(shown));
                if (mode == paging) {
                    addSection(doc, start);
                }
            }
        }
        catch (PdfException e) {
            throw new IOException(e.getMessage());
        }
        finally {
            new File(copy).delete();
            new File(pageText).delete();
        }
        if (mode != paging) {
            addSection(doc, 0);
        }
    }
}
