package com.ice.jni.registry;

/**
 * Stand-in for a DWORD value of the Windows registry library
 * com.ice.jni.registry, which needs a Windows host.
 */
public class RegDWordValue {
	private int data;

	RegDWordValue(int data) {
		this.data = data;
	}

	public int getData() {
		return data;
	}
}
