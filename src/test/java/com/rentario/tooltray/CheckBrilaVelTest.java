package com.rentario.tooltray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class CheckBrilaVelTest {
  static final String SHUTDOWN = "\n SPECIAL /?OP=SHUTDOWN\n";

  /** Reads all that the next client sends to the server socket. */
  static String receive(ServerSocket server) throws Exception {
    // Waits at most 10 seconds for a client, then reads until the client closes, so everything it
    // sent arrives as one string.
    server.setSoTimeout(10000);
    Socket socket = server.accept();
    InputStream in = socket.getInputStream();
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    for (int b; (b = in.read()) != -1; )
      data.write(b);
    socket.close();
    return data.toString("ISO-8859-1");
  }

  @Test
  public void sendsTheShutdownRequestToTheLocalServer() throws Exception {
    // Binds only the loopback address, with a backlog of 1. It is closed in finally, because
    // reportsNoServer needs this port to be free.
    ServerSocket server = new ServerSocket(6018, 1, InetAddress.getByName("127.0.0.1"));
    try {
      assertTrue(new CheckBrilaVel().isShutDown());
      StringBuffer expected = new StringBuffer();
      for (int i = 0; i < 10; i++)
        expected.append(SHUTDOWN);
      assertEquals(expected.toString(), receive(server));
    } finally {
      server.close();
    }
  }

  @Test
  public void reportsNoServer() {
    assertFalse(new CheckBrilaVel().isShutDown());
  }
}
