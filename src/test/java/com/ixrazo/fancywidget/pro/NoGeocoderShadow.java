package com.ixrazo.fancywidget.pro;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform geocoder of a device without a geocoding backend: every lookup finds nothing at
 * once (Robolectric's own waits a minute for a name lookup).
 */
@Implements(Geocoder.class)
public class NoGeocoderShadow {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<>();
    }
}
