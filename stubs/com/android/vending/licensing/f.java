// Stand-in for the licence library's obfuscator; it keeps nothing, as the stand-in checker stores no response.
package com.android.vending.licensing;

public class f {
    public f(byte[] salt, String packageName, String deviceId) {
    }
}
