// Stand-in for the licence server's checker. No licence server can be reached here, so every check is
// refused: the callback's a() is posted to the main thread, as the real checker answers there.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class s {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public s(Context context, q policy, String publicKey, int nonce) {
    }

    public synchronized void a(final p callback) {
        pending = new Runnable() {
            public void run() {
                callback.a();
            }
        };
        handler.post(pending);
    }

    public synchronized void a() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
