package app.resource;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers of the crawler.
 */
public class UrlUtil
  {
  /**
   * The URL that a text names; blanks around it are dropped.
   */
  public static URL toUrl(String s) throws MalformedURLException
    {
    return new URL(s.trim());
    }

  /**
   * A link found in a page as an absolute URL: a relative link is taken from the page's URL.
   */
  public static URL resolveUrl(URL page, String link) throws MalformedURLException
    {
    return new URL(page, link);
    }
  }
