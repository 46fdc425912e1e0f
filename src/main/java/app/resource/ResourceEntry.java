/*
 * Plain data record storing a name, URL, hop count, depth and prefix exactly as given to the
 * constructor.
 */
package app.resource;

import java.net.URL;

public class ResourceEntry
  {
  public String name;

  URL url;

  int hops;

  int depth;

  public String prefix;

  public ResourceEntry(String name, URL url, int hops, int depth, String prefix)
    {
    this.name = name;
    this.url = url;
    this.hops = hops;
    this.depth = depth;
    this.prefix = prefix;
    }
  }
