package brilavel.serve;

/**
 * The desktop edition's start. The program runs from the CD, so the working folder stands for the
 * CD unless a path is given. On Windows the server is installed on the hard disk first
 * (WindowsServer); elsewhere the CD path is confirmed (CdPathFrame). Either then starts the server.
 */
public class DesktopServer {
  static String className() {
    return "DesktopServer";
  }

  public static void main(String[] args) {
    String cdPath = args.length > 0 ? args[0] : System.getProperty("user.dir");
    if (System.getProperty("os.name").startsWith("Win"))
      new WindowsServer(cdPath, "BrilaVel - Install");
    else
      new CdPathFrame(cdPath, false);
  }
}
