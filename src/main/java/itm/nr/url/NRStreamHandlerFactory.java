package itm.nr.url;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * This class creates an NRStreamHandler for every protocol.
 *
 */
public class NRStreamHandlerFactory
  implements URLStreamHandlerFactory {
  /**
   * Ignores the protocol: every scheme gets a handler whose connections always fail.
   */
  public URLStreamHandler createURLStreamHandler(String protocol) {
    return new NRStreamHandler();
  }

}
