// Stand-in for the licence library's policy; the stand-in checker consults none.
package com.android.vending.licensing;

import android.content.Context;

public class q {
    public q(Context context, f obfuscator) {
    }
}
