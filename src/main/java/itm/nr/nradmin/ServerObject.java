/*
 * Holds one alternate server's settings and parses them from a text line split into tokens by
 * MadTokenizer. The line may start with an ALT_SERVER token. Two entries match when host and admin
 * port match. toString gives host:admin,search for list display.
 */
package itm.nr.nradmin;

public class ServerObject implements Cloneable
{
  protected String server;
  protected int adminport;
  protected int searchport;
  protected int connect;
  protected int read;
  protected boolean enabled;

  public ServerObject()
  {
    this(null);
  }

  public ServerObject(String str){ setValues(str); }

  public  Object clone()
  {
    ServerObject duplicate;

    duplicate = new ServerObject();
    duplicate.server = this.server;
    duplicate.adminport = this.adminport;
    duplicate.searchport = this.searchport;
    duplicate.connect = this.connect;
    duplicate.read =  this.read;
    duplicate.enabled = this.enabled;

    return duplicate;
  }

  /**
   * This overloads equals rather than overriding equals(Object), so Vector.removeElement and
   * similar calls still compare by identity.
   */
  public boolean equals(ServerObject serv)
  {
    if(serv != null)
    {
      if(serv.server != null && this.server != null)
        if(serv.server.equals(server)) if(this.adminport == serv.adminport)
          return true;
    }
    return false;
  }

  public void setValues(String str)
  {
    int index = 0;
    MadTokenizer tokenizer = new MadTokenizer();

    tokenizer.getArgs(str);

    server = tokenizer.getToken(0);
    enabled = false;

    try
    {
      // A leading ALT_SERVER token shifts every index by one. A missing or non-numeric token stops
      // parsing, and fields read before it keep their values.
      index = server.equals("ALT_SERVER")?1:0;
      searchport = Integer.parseInt(tokenizer.getToken(index+1));
      server = tokenizer.getToken(index);
      adminport = Integer.parseInt(tokenizer.getToken(index+2));
      connect = Integer.parseInt(tokenizer.getToken(index+3));
      read = Integer.parseInt(tokenizer.getToken(index+4));
      // enabled is true only when the sixth field starts with 'T'.
      if(tokenizer.getToken(index+5).charAt(0)=='T') enabled = true;
      else enabled = false;
    }
    catch(NullPointerException e){}
    catch(NumberFormatException e){}
  }

  public String toString()
  {
    if(server != null)
    {
      return new StringBuffer(server).append(":").append(adminport)
      .append(",").append(searchport).toString();
    }

    return null;
  }
}
