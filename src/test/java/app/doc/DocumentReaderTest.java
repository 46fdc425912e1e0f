package app.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import itm.nr.index3.Database;
import itm.nr.index3.NRIndexCatalog;
import search.util.Extent2;
import search.util.FieldRecord;
import search.util.OldFileCleanerException;
import search.util.PropertyFile;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each format that DocumentReader names, parsed as the indexer parses it, inside an inversion. */
public class DocumentReaderTest {
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static Database index;

  private ReaderFactory document;
  private FieldRecord record;

  /** The parsers read the user field lists of the index being inverted. */
  @BeforeClass
  public static void invert() throws Exception {
    index = new Database(folder.newFolder("index").getPath(), true);
    index.setInverting();
    NRIndexCatalog.getInstance().put("documents test", index);
  }

  @AfterClass
  public static void done() {
    NRIndexCatalog.getInstance().remove("documents test");
  }

  private static URL file(String name, byte[] data) throws Exception {
    File file = new File(folder.getRoot(), name);
    FileOutputStream out = new FileOutputStream(file);
    out.write(data);
    out.close();
    return file.toURI().toURL();
  }

  private static URL file(String name, String text) throws Exception {
    return file(name, text.getBytes("ISO-8859-1"));
  }

  /** The words of each section, a section starting with '|'; type 0 takes it from the name. */
  private String parse(URL url, int type, PropertyFile fields) throws Exception {
    document = new ReaderFactory();
    document.setUrl(url);
    document.setDocumentType((short) type);
    DocumentReader reader = new DocumentReader(fields);
    reader.select(document);
    reader.parse(document);
    record = reader.getRecord();
    StringBuffer words = new StringBuffer();
    document.rewind();
    while (!document.atEnd()) {
      Extent2 section = document.nextSection();
      reader.seek(section.offset, section.size);
      words.append('|');
      for (StringBuffer word = reader.nextText(); word.length() > 0; word = reader.nextText()) {
        words.append(' ').append(word.toString().toLowerCase());
      }
    }
    reader.close();
    return words.toString();
  }

  @Test
  public void htmlAndShtml() throws Exception {
    URL page = file("page.html", "<html><head><title>Garden Tools</title></head><body>\n"
        + "<h1>Spring</h1><p>Shovel &amp; rake</p><p>Caf&eacute; owners</body></html>");
    String words = parse(page, 0, null);
    assertEquals("Garden Tools", record.getTitle().toString());
    assertTrue(record.getContent().toString(), record.getContent().toString().indexOf("Shovel") > 0);
    assertEquals("| spring| shovel & rake| café owners", words);
    assertEquals(words, parse(page, DocumentFormats.SHTML, null));
  }

  /** A page without a head: its last word, cut from the summary, is read again before the closing tags. */
  @Test
  public void htmlLastWordBeforeClosingTags() throws Exception {
    assertEquals("| a striped zebra", parse(file("zebra.html", "<body>A striped zebra.</body>"), 0, null));
    assertEquals("| home mail", parse(file("links.html", "<a href=\"a.html\">home</a> <a href=\"mailto:me\">mail</a>"), 0, null));
  }

  /** The word after a number and a hyphen keeps its first letter. */
  @Test
  public void htmlWordAfterANumber() throws Exception {
    assertEquals("| open 24 hours daily", parse(file("hours.html", "<body>Open 24-hours daily.</body>"), 0, null));
  }

  /** A tag inside the title stays in the title, out of the summary and the words. */
  @Test
  public void htmlTagInTitle() throws Exception {
    String words = parse(file("em.html", "<head><title>Garden <em>Zebras</em></title></head><body>Stripes</body>"), 0, null);
    assertEquals("Garden <em>Zebras</em>", record.getTitle().toString());
    assertEquals("| stripes", words);
  }

  @Test
  public void textAndDigitalPaper() throws Exception {
    URL notes = file("notes.txt", "Notes about bicycles.\nThe chain needs oil.\n");
    String words = parse(notes, 0, null);
    assertEquals("| notes about bicycles the chain needs oil", words);
    assertEquals(words, parse(notes, DocumentFormats.DP, null));
  }

  @Test
  public void mailOneSectionAMessage() throws Exception {
    String words = parse(file("mail.mbox", "From alice Mon Jan  1 10:00:00 2001\nSubject: Lunch\n\n"
        + "Noodle bar?\n\nFrom bob Mon Jan  1 11:00:00 2001\nSubject: Re: Lunch\n\nYes, noodles.\n"),
        DocumentFormats.MAIL, null);
    assertEquals(DocumentFormats.paging, document.getRecordDefinition());
    assertEquals(2, document.getSectionCount());
    assertTrue(words, words.matches("\\|[^|]* noodle bar\\|[^|]* yes noodles"));
  }

  @Test
  public void postscriptShowsItsStrings() throws Exception {
    String words = parse(file("doc.ps", "%!PS\n(prolog) pop\n%%EndProlog\n"
        + "72 720 moveto (Printed \\(nested\\) words) show % (comment)\n(caf\\351) show\nshowpage\n"), 0, null);
    assertEquals("| printed nested words café", words);
  }

  @Test
  public void pdfTextOfItsPages() throws Exception {
    String words = parse(getClass().getResource("doc.pdf"), 0, null);
    assertEquals("| postscript pages carry nested words café octal", words);
  }

  @Test
  public void quickStream() throws Exception {
    String words = parse(file("boats.qs", "Sailing BOATS\r\nand harbours".getBytes("UTF-16LE")),
        DocumentFormats.QuickS, null);
    assertEquals("| sailing boats and harbours", words);
  }

  /** memo.doc is so short that its WordDocument stream lies in the mini stream. */
  @Test
  public void wordWithATableAndAShortOne() throws Exception {
    String words = parse(getClass().getResource("word.doc"), 0, null);
    assertTrue(words, words.indexOf("about turbines tablecell alpha gamma delta epsilon zeta omega") > 0);
    assertEquals("| a short memo about lighthouses", parse(getClass().getResource("memo.doc"), 0, null));
  }

  @Test
  public void xml() throws Exception {
    String words = parse(file("data.xml", "<?xml version=\"1.0\"?><book><title>Deep Oceans</title>"
        + "<summary>Whales &amp; dolphins</summary></book>"), 0, null);
    assertEquals("Deep Oceans", record.getTitle().toString());
    assertTrue(words, words.endsWith("deep oceans whales dolphins"));
  }

  @Test
  public void excelWorkbookAndWorkspace() throws Exception {
    HSSFWorkbook book = new HSSFWorkbook();
    book.createSheet("Prices").createRow(0).createCell(0).setCellValue("Spreadsheet apples");
    File xls = new File(folder.getRoot(), "book.xls");
    FileOutputStream out = new FileOutputStream(xls);
    book.write(out);
    out.close();
    String words = parse(xls.toURI().toURL(), 0, null);
    assertTrue(words, words.indexOf(" prices spreadsheet apples ") > 0);
    assertEquals("book.xls", record.getTitle().toString());
    File xlw = new File(folder.getRoot(), "book.xlw");
    assertTrue(xls.renameTo(xlw));
    assertEquals(words, parse(xlw.toURI().toURL(), 0, null));
  }

  @Test
  public void powerPoint() throws Exception {
    HSLFSlideShow show = new HSLFSlideShow();
    HSLFTextBox box = show.createSlide().createTextBox();
    box.setText("Quarterly results");
    box.setAnchor(new java.awt.Rectangle(50, 50, 400, 50));
    File ppt = new File(folder.getRoot(), "slides.ppt");
    FileOutputStream out = new FileOutputStream(ppt);
    show.write(out);
    out.close();
    assertEquals("| quarterly results", parse(ppt.toURI().toURL(), 0, null));
  }

  @Test(expected = OldFileCleanerException.class)
  public void unknownFormatFails() throws Exception {
    parse(file("other.dat", "data"), 14, null);
  }

  /** Meta tags, mail header lines and text lines named in <index>/HTMLEntries.usr, MailEntries.usr, TextEntries.usr. */
  @Test
  public void userFields() throws Exception {
    file("index/HTMLEntries.usr", "Author = author 2\n");
    file("index/MailEntries.usr", "Subject = subject: 2\n");
    Field pending = HtmlParser.class.getDeclaredField("initPending");
    pending.setAccessible(true);
    pending.setBoolean(null, true);
    PropertyFile fields = new PropertyFile();
    String words = parse(file("meta.html", "<html><head><meta name=\"author\" content=\"Alice Gardener\">"
        + "</head><body>Roses</body></html>"), 0, fields);
    assertEquals("Alice Gardener", record.getUserField(0));
    char author = (char) fields.getFieldNumber("author");
    assertTrue(words, words.indexOf(author + "alice " + author + "gardener") > 0);
    WordCompleter.needsInit = true;
    words = parse(file("subject.mbox", "From alice Mon Jan  1 10:00:00 2001\nSubject: Lunch plans\n\nHi\n"),
        DocumentFormats.MAIL, fields);
    assertEquals(" Lunch plans", record.getUserField(0));
    char subject = (char) fields.getFieldNumber("subject");
    assertTrue(words, words.indexOf(subject + "lunch " + subject + "plans") > 0);
    file("index/TextEntries.usr", "Heading = title: 1\n");
    WordCompleter.needsInit = true;
    words = parse(file("care.txt", "Title: Bicycle care\nOil the chain.\n"), 0, fields);
    WordCompleter.dictionary = null;
    assertEquals(" Bicycle care", record.getUserField(0));
    assertEquals("| \u0001oil \u0001the \u0001chain", words);
  }
}
