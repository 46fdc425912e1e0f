package itm.nr.url;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * This class creates a NetResultsStreamHandler for every protocol.
 *
 */
public class NetResultsStreamHandlerFactory
  implements URLStreamHandlerFactory {
  /**
   * Ignores the protocol: every scheme gets a handler whose connections always fail.
   */
  public URLStreamHandler createURLStreamHandler(String protocol) {
    return new NetResultsStreamHandler();
  }

}
