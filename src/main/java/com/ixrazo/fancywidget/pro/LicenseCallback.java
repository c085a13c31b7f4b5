/*
 * Reacts to callbacks on the skin browser. a() shows dialog 1 unless the activity is finishing,
 * and swallows any error from showing it. a(int) routes to a() when the int differs from the
 * activity's nonce, and a(u) routes to a() after logging the received value.
 */
package com.ixrazo.fancywidget.pro;

import android.util.Log;

final class LicenseCallback
    implements com.android.vending.licensing.p
{

    private SkinBrowserActivity activity;

    LicenseCallback(SkinBrowserActivity skinbrowseractivity)
    {
        activity = skinbrowseractivity;
    }

    @Override
    public final void a()
    {
        if (!activity.isFinishing())
        {
            try
            {
                activity.showDialog(1);
            }
            catch (Exception exception) { }
        }
    }

    @Override
    public final void a(int i)
    {
        if (!activity.isFinishing() && i != activity.nonce)
        {
            Log.e(SkinBrowserActivity.TAG, "Nonce doesn't match.");
            a();
        }
    }

    @Override
    public final void a(com.android.vending.licensing.u u1)
    {
        if (!activity.isFinishing())
        {
            Log.w(SkinBrowserActivity.TAG, (new StringBuilder("LVL application error: ")).append((new StringBuilder(String.valueOf(u1))).toString()).toString());
            a();
        }
    }
}
