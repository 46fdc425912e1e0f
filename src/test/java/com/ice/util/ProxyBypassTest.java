package com.ice.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ProxyBypassTest {
  static final String KEY = "[HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Internet Settings]\n";

  private String run(String values) throws Exception {
    // Each run works on its own temporary file. The finally block clears the property and deletes
    // the file, so no later test sees either.
    File registry = File.createTempFile("registry", ".reg");
    try {
      Files.write(registry.toPath(), (KEY + values).getBytes("ISO-8859-1"));
      System.setProperty("registry.file", registry.getPath());
      // The constructor alone rewrites the file, and the instance is not kept.
      new ProxyBypass();
      return new String(Files.readAllBytes(registry.toPath()), "ISO-8859-1");
    } finally {
      System.clearProperty("registry.file");
      registry.delete();
    }
  }

  @Test
  public void enabledProxyBypassesLocalAddresses() throws Exception {
    assertEquals(KEY + "\"ProxyOverride\"=\"127.0.0.1;localhost;\"\n\"ProxyEnable\"=dword:00000001\n",
                 run("\"ProxyEnable\"=dword:00000001\n"));
  }

  @Test
  public void disabledProxyIsLeftAsItIs() throws Exception {
    assertEquals(KEY + "\"ProxyEnable\"=dword:00000000\n", run("\"ProxyEnable\"=dword:00000000\n"));
  }
}
