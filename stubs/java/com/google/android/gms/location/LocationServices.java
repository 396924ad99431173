// Stand-in for Google Play services' LocationServices: the fused provider's last location is the
// platform LocationManager's newest last known fix among the GPS, network and passive providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {
        private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

        private FusedLocationProviderApi() {
        }

        /** Null when no provider has a fix or location permission is missing. */
        public Location getLastLocation(GoogleApiClient client) {
            if (!client.hasConnectedApi(API))
                throw new IllegalStateException("GoogleApiClient is not connected to LocationServices.API yet.");
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : PROVIDERS) {
                Location l;
                try {
                    l = lm.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    continue;
                }
                if (l != null && (best == null || l.getTime() > best.getTime()))
                    best = l;
            }
            return best;
        }
    }
}
