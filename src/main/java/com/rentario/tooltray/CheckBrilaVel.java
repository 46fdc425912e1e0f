package com.rentario.tooltray;

import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Asks a BrilaVel server on local port 6018 to shut down.
 */
public class CheckBrilaVel {
  /**
   * Returns false only when the connection cannot be opened. Once connected, it returns true even
   * if writing the request fails.
   */
  public boolean isShutDown() {
    Socket skt = null;
    try {
      skt = new Socket("127.0.0.1",6018);
    } catch (Exception e) {
      System.out.println("BrilaVel is not running!!!");
      return false;
    }
    if(skt != null) {
      try {
        String cmd = "\n SPECIAL /?OP=SHUTDOWN\n";
        DataOutputStream dOutpStr  = new DataOutputStream(skt.getOutputStream());
        // writeBytes keeps only the low byte of each char, which is enough for this ASCII command.
        for (int i = 0; i < 10; i++) {
          dOutpStr.writeBytes(cmd);
        }
        dOutpStr.flush();
        dOutpStr.close();
        skt.close();
        System.out.println("BrilaVel stopped!!!");
        return true;
      } catch (Exception e) {
        // Closing errors are ignored here because the result is already decided.
        try { skt.close(); } catch (Exception e2) {}
        return true;
      }
    }
    return false;
  }

  public static void main(String args[]) {
    Socket skt = null;
    try {
      skt = new Socket("127.0.0.1",6018);
    } catch (Exception e) {
      System.out.println("BrilaVel is not running!!!");
      return;
    }
    if(skt != null) {
      try {
        String cmd = "\n SPECIAL /?OP=SHUTDOWN\n";
        DataOutputStream dOutpStr  = new DataOutputStream(skt.getOutputStream());
        for (int i = 0; i < 10; i++) {
          dOutpStr.writeBytes(cmd);
        }
        dOutpStr.flush();
        dOutpStr.close();
        skt.close();
        System.out.println("BrilaVel stopped!!!");
        return;
      } catch (Exception e) {
        try { skt.close(); } catch (Exception e2) {}
      }
    }
  }

}
