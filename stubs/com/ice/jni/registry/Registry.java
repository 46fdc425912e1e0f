package com.ice.jni.registry;

/**
 * Stand-in for the Windows registry library com.ice.jni.registry, which needs
 * a Windows host. The root key of the current user; its keys and values are
 * kept in a file (see RegistryKey).
 */
public class Registry {
	public static final RegistryKey HKEY_CURRENT_USER = new RegistryKey("HKEY_CURRENT_USER");
}
