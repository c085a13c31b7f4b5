// Stand-in for the licence library's callback interface: a() = not licensed, a(int) = licensed with the
// echoed nonce, a(u) = application error.
package com.android.vending.licensing;

public interface p {
    void a();

    void a(int nonce);

    void a(u error);
}
