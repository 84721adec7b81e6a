package com.solretix.offers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

class LocationProvider {

    /**
     * "longitude,latitude#latitude,longitude" of the last known location, or "" without one.
     */
    static String getLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        for (String provider : manager.getProviders(true)) {
            location = manager.getLastKnownLocation(provider);
            if (location != null)
                break;
        }
        if (location == null)
            return "";
        return location.getLongitude() + "," + location.getLatitude() + "#" + location.getLatitude() + ","
                + location.getLongitude();
    }
}
