// Stand-in for the store's licensing library (no registry serves it): the policy that reads the server's answer.
package com.android.vending.licensing;

import android.content.Context;

/**
 * Follows what the licence server answers; the stand-in server always refuses.
 */
public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
