// Stand-in for the store's licensing library (no registry serves it): obfuscates the cached answer.
package com.android.vending.licensing;

/**
 * Keys the policy's cache to this app and device. The stand-in's policy caches nothing.
 */
public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
