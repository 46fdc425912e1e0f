/*
 * Declares four handlers, each receiving a link string, the page URL it came from, and a
 * caller-supplied context object.
 */
package app.resource;

import java.net.URL;

public interface UrlCallback
  {
  public abstract void onHref(String link, URL page, Object context);

  public abstract void onSrc(String link, URL page, Object context);

  public abstract void onError(String link, URL page, Object context);

  public abstract void onClose(String link, URL page, Object context);
  }
