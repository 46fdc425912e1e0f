package com.ice.util;

import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import java.util.Enumeration;

public class ProxyBypass {
    private RegistryKey InternetSettingKey;
    private RegDWordValue proxyValue;
    private RegStringValue proxyOverride;

    Enumeration  enumeration;


    /**
     * A ProxyEnable value of zero means no proxy is in use, and the override is then left
     * untouched.
     */
    public ProxyBypass() {
        // get internet settings key
        try {
            //open the Internet Settings key
            InternetSettingKey = Registry.HKEY_CURRENT_USER.openSubKey("SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", 4 );

            //get ProxyEnable value
            proxyValue = (RegDWordValue) InternetSettingKey.getValue("ProxyEnable");


            //if proxy server is enabled
            if (proxyValue.getData() != 0) {

                //create the ProxyOverride value
                proxyOverride = new RegStringValue(InternetSettingKey, "ProxyOverride","127.0.0.1;localhost;");
                //store it in the key
                InternetSettingKey.setValue("ProxyOverride",proxyOverride);

            }
        }
        catch (Exception ex) {
            // A missing key or value, or a value that is not a DWORD, ends up here and is only
            // printed; the constructor still returns normally.
            System.out.println(ex.toString());
        }
        finally {
            // The key is closed whenever it was opened, even if reading or writing failed.
            if (InternetSettingKey != null) {
                try {
                    InternetSettingKey.closeKey();
                }
                catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        }

    }

    public static void main(String[] args) {
        ProxyBypass proxyBypass = new ProxyBypass();
    }
}
