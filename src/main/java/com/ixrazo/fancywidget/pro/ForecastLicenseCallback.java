/*
 * Implements p from the licensing package for a ForecastActivity. Two reports lead to the same
 * handling as a(): a(int) when its argument differs from activity.launchSeed, logging a nonce
 * mismatch, and a(error), which logs the error first. Each method checks isFinishing, so nothing
 * runs on an activity that is closing.
 */
package com.ixrazo.fancywidget.pro;

import android.util.Log;

final class ForecastLicenseCallback
    implements com.android.vending.licensing.p
{

    private ForecastActivity activity;

    ForecastLicenseCallback(ForecastActivity forecastactivity)
    {
        this(forecastactivity, (byte)0);
    }

    private ForecastLicenseCallback(ForecastActivity forecastactivity, byte byte0)
    {
        activity = forecastactivity;
    }

    /**
     * Clears the stored weather, sets the last refresh to -1 (unlicensed), then shows dialog 1. Nothing
     * happens once the activity is finishing.
     */
    public final void a()
    {
        if(!activity.isFinishing())
        {
            activity.weatherStore.reset();
            activity.prefs.setLastRefresh(-1L);
            try
            {
                // Any exception thrown by showDialog is ignored, so this callback never propagates
                // one.
                activity.showDialog(1);
            }
            catch(Exception exception) { }
        }
    }

    public final void a(int i)
    {
        // A value equal to launchSeed does nothing at all.
        if(!activity.isFinishing() && i != activity.launchSeed)
        {
            Log.e(ForecastActivity.TAG, "Nonce doesn't match.");
            a();
        }
    }

    public final void a(com.android.vending.licensing.u error)
    {
        if(!activity.isFinishing())
        {
            Log.w(ForecastActivity.TAG, (new StringBuilder("LVL application error: ")).append(error).toString());
            a();
        }
    }
}
