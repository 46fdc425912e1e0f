package jpdf.viewer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An open PDF file: its cross-reference table and trailer, the pages of its page tree, its
 * named destinations and the links of the page last rendered.
 */
public class PdfDocument
{
  private static final String ROOT_KEY = "/Root".intern();
  private static final String PREV_KEY = "/Prev".intern();
  private static final String PAGES_KEY = "/Pages".intern();
  private static final String KIDS_KEY = "/Kids".intern();
  private static final String DESTS_KEY = "/Dests".intern();
  private static final String NAMES_KEY = "/Names".intern();
  private static final String DEST_KEY = "/D".intern();
  private static final String SUBTYPE_KEY = "/Subtype".intern();
  private static final String LINK_NAME = "/Link".intern();
  private static final String PAGES_NAME = "/Pages".intern();

  private String path;
  private PdfDictionary catalog;
  /** The PdfPage objects in order, and the reference of each to find it by. */
  private Vector pages = new Vector();
  private Vector pageRefs = new Vector();
  private int currentPage = 0;
  private Vector links = new Vector();

  public PdfDocument(String path) throws PdfException
  {
    this.path = path;
    FileInput file;
    try
    {
      file = new FileInput(path);
    }
    catch (IOException e)
    {
      throw new PdfException("Cannot open " + path + ": " + e.getMessage());
    }
    RangeStream fileStream = new RangeStream(file, 0, -1, null);
    fileStream.open();
    fileStream.checkPdfHeader();
    // "startxref" and the offset of the last cross-reference section end the file
    fileStream.seek(-1024);
    StringBuffer tail = new StringBuffer(1024);
    int c;
    while ((c = fileStream.read()) != -1)
    {
      tail.append((char)c);
    }
    String end = tail.toString();
    int at = end.lastIndexOf("startxref");
    int offset = -1;
    try
    {
      offset = Integer.parseInt(new StringTokenizer(end.substring(at + 9)).nextToken());
    }
    catch (RuntimeException e)
    {
    }
    if (at < 0 || offset < 0)
    {
      throw new PdfException("No startxref in " + path + ": not a PDF file");
    }
    ObjectResolver resolver = new ObjectResolver(file, fileStream, fileStream.getStart());
    PdfDictionary trailer = resolver.readXref(offset);
    Object prev = trailer.getValue(PREV_KEY);
    while (prev instanceof Integer)
    {
      prev = resolver.readXref(((Integer)prev).intValue()).getValue(PREV_KEY);
    }
    Object root = trailer.getValue(ROOT_KEY);
    if (!(root instanceof PdfDictionary))
    {
      throw new PdfException("No document catalog in " + path);
    }
    catalog = (PdfDictionary)root;
    addPages(catalog.getUnresolved(PAGES_KEY), null);
  }

  /** Adds the pages below a node of the page tree, given by reference or directly. */
  private void addPages(Object node, PageGeometry inherited) throws PdfException
  {
    FontFile ref = (node instanceof FontFile) ? (FontFile)node : null;
    if (ref != null)
    {
      node = ObjectResolver.resolve(ref);
    }
    if (!(node instanceof PdfDictionary))
    {
      PdfErrors.report("Bad page tree node " + ref);
      return;
    }
    PdfDictionary dict = (PdfDictionary)node;
    PageGeometry geometry = new PageGeometry(inherited, dict);
    Object kids = dict.getValue(KIDS_KEY);
    if (dict.isType(PAGES_NAME) && kids instanceof PdfArray)
    {
      for (int i = 0; i < ((PdfArray)kids).size(); i++)
      {
        addPages(((PdfArray)kids).get(i), geometry);
      }
    }
    else
    {
      pages.addElement(new PdfPage(pages.size() + 1, dict, geometry));
      pageRefs.addElement(ref);
    }
  }

  public int getPageCount()
  {
    return pages.size();
  }

  public String getPath()
  {
    return path;
  }

  /** The page number, from 1, of the page that ref names, or 0 if it names no page. */
  int pageIndexOf(FontFile ref)
  {
    for (int i = 0; i < pageRefs.size(); i++)
    {
      FontFile pageRef = (FontFile)pageRefs.elementAt(i);
      if (pageRef != null && pageRef.number == ref.number)
      {
        return i + 1;
      }
    }
    return 0;
  }

  /**
   * Looks a named destination up in the catalog's /Dests dictionary, then in its /Names /Dests
   * name tree. Returns null when the name is not found or its destination is bad.
   */
  ExplicitDestination findDestination(String name)
  {
    Object dest = null;
    Object dests = catalog.getValue(DESTS_KEY);
    if (dests instanceof PdfDictionary)
    {
      dest = ((PdfDictionary)dests).getValue("/" + name);
    }
    Object names = catalog.getValue(NAMES_KEY);
    if (dest == null && names instanceof PdfDictionary)
    {
      dest = lookupName(((PdfDictionary)names).getValue(DESTS_KEY), name);
    }
    if (dest instanceof FontFile)
    {
      dest = ObjectResolver.resolve((FontFile)dest);
    }
    if (dest instanceof PdfDictionary)
    {
      dest = ((PdfDictionary)dest).getValue(DEST_KEY);
    }
    if (dest instanceof PdfArray)
    {
      try
      {
        return new ExplicitDestination((PdfArray)dest, true);
      }
      catch (PdfException e)
      {
        PdfErrors.report(e.getMessage());
      }
    }
    return null;
  }

  /** Searches a name tree: /Names holds key and value pairs, /Kids the nodes below. */
  private Object lookupName(Object node, String name)
  {
    if (node instanceof FontFile)
    {
      node = ObjectResolver.resolve((FontFile)node);
    }
    if (!(node instanceof PdfDictionary))
    {
      return null;
    }
    Object names = ((PdfDictionary)node).getValue(NAMES_KEY);
    for (int i = 0; names instanceof PdfArray && i + 1 < ((PdfArray)names).size(); i += 2)
    {
      Object key = ((PdfArray)names).get(i);
      if (key instanceof PdfString && ((PdfString)key).getValue().equals(name))
      {
        return ((PdfArray)names).get(i + 1);
      }
    }
    Object kids = ((PdfDictionary)node).getValue(KIDS_KEY);
    for (int i = 0; kids instanceof PdfArray && i < ((PdfArray)kids).size(); i++)
    {
      Object found = lookupName(((PdfArray)kids).get(i), name);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  /** The action of the link of the page last rendered that holds the point, or null. */
  Destination getLinkAt(Point2D point)
  {
    for (int i = 0; i < links.size(); i++)
    {
      LinkAnnotation link = (LinkAnnotation)links.elementAt(i);
      if (link.contains(point))
      {
        return link.getAction();
      }
    }
    return null;
  }

  boolean hasLinkAt(Point2D point)
  {
    return getLinkAt(point) != null;
  }

  /** Reads the link annotations of a page; a bad one is reported and left out. */
  private void loadLinks(PdfPage page)
  {
    links = new Vector();
    Object annotations = page.getAnnotations();
    for (int i = 0; annotations instanceof PdfArray && i < ((PdfArray)annotations).size(); i++)
    {
      Object annotation = ((PdfArray)annotations).get(i);
      if (annotation instanceof FontFile)
      {
        annotation = ObjectResolver.resolve((FontFile)annotation);
      }
      if (annotation instanceof PdfDictionary
          && ((PdfDictionary)annotation).getValue(SUBTYPE_KEY) == LINK_NAME)
      {
        try
        {
          links.addElement(new LinkAnnotation((PdfDictionary)annotation));
        }
        catch (PdfException e)
        {
          PdfErrors.report(e.getMessage());
        }
      }
    }
  }

  /**
   * Renders a page, numbered from 1, onto target at scale dots per inch with the given extra
   * rotation. With finish the target then ends its output.
   */
  public void render(PdfRenderTarget target, int page, int scale, int rotation, boolean finish)
  {
    if (page >= 1 && page <= pages.size())
    {
      PdfPage pdfPage = (PdfPage)pages.elementAt(page - 1);
      if (page != currentPage)
      {
        currentPage = page;
        loadLinks(pdfPage);
      }
      pdfPage.renderTo(target, scale, rotation);
      // links with a border are outlined
      for (int i = 0; i < links.size(); i++)
      {
        LinkAnnotation link = (LinkAnnotation)links.elementAt(i);
        if (link.getBorderWidth() > 0)
        {
          target.drawLinkBorder(link.getLowerLeft(), link.getUpperRight(), link.getBorderWidth());
        }
      }
      target.flushImage();
    }
    if (finish)
    {
      target.finish();
    }
  }

  /** Writes a copy of the file under another name. */
  void save(String targetPath)
  {
    try
    {
      FileInputStream in = new FileInputStream(path);
      try
      {
        FileOutputStream out = new FileOutputStream(targetPath);
        try
        {
          byte[] buffer = new byte[4096];
          int n;
          while ((n = in.read(buffer)) > 0)
          {
            out.write(buffer, 0, n);
          }
        }
        finally
        {
          out.close();
        }
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      PdfErrors.report("Cannot save " + targetPath + ": " + e.getMessage());
    }
  }
}
