// Stand-in for the licence library's application error codes.
package com.android.vending.licensing;

public enum u {
    NOT_MARKET_MANAGED
}
