package app.doc;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.extractor.SlideShowExtractor;
import search.util.PropertyFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Parses a PowerPoint (.ppt) document: the text of its slides and their notes, as Apache POI
 * reads it.
 */
public class SlideShowParser extends ExtractedText
{
    public SlideShowParser(PropertyFile fields)
    {
        super(fields);
    }

    public void parseInto(int mode, ReaderFactory doc)
        throws IOException
    {
        HSLFSlideShow slides = new HSLFSlideShow(new ByteArrayInputStream(readDocument()));
        SlideShowExtractor extractor = new SlideShowExtractor(slides);
        extractor.setNotesByDefault(true);
        text.setLength(0);
        text.append(extractor.getText());
        extractor.close();
        addSection(doc, 0);
    }
}
