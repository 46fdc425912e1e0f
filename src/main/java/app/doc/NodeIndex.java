/*
 * Abstract positioned character source: subclasses supply seek, getPosition and readChar, and
 * close does nothing.
 */
package app.doc;

import java.io.IOException;

public abstract class NodeIndex
{

  protected String name;

  public void close()
  {
  }




  public abstract void seek(int pos)
        throws IOException;

  public abstract int getPosition();

  public abstract char readChar()
        throws IOException;

}
