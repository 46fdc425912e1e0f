package app.resource;

import java.net.URL;

/**
 * Holds the fields exactly as passed to the constructor.
 */
public class ResourceEntry
  {
  public String name;

  URL url;

  int flags;

  int length;

  public String mimeType;

  public ResourceEntry(String s, URL url1, int i, int j, String s1)
    {
    name = s;
    url = url1;
    flags = i;
    length = j;
    mimeType = s1;
    }
  }
