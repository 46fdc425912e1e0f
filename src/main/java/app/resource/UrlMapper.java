/*
 * Declares four mappings, each turning a string plus its page URL and a context object into
 * another string.
 */
package app.resource;

import java.net.URL;

public interface UrlMapper
  {
  public abstract String mapUrl(String s, URL url, Object obj);

  public abstract String mapName(String s, URL url, Object obj);

  public abstract String mapPath(String s, URL url, Object obj);

  public abstract String mapKey(String s, URL url, Object obj);
  }
