package com.ice.jni.registry;

/**
 * Stand-in for a string value of the Windows registry library
 * com.ice.jni.registry, which needs a Windows host.
 */
public class RegStringValue {
	private String data;

	public RegStringValue(RegistryKey key, String name, String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
