package app.resource;

import java.net.URL;

/**
 * All four notifications share one signature: a string, a URL and an object.
 */
public interface UrlCallback
  {
  public abstract void onOpen(String s, URL url, Object obj);

  public abstract void onLoad(String s, URL url, Object obj);

  public abstract void onError(String s, URL url, Object obj);

  public abstract void onClose(String s, URL url, Object obj);
  }
