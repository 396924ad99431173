// Stand-in for the directions library's Routing: no directions service is reached; the route runs
// straight through the waypoints in order. execute() reports onRoutingStart at once and then, on
// the main looper, success with that one route, or failure when a waypoint is missing (null).
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Routing extends AbstractRouting {
    /**
     * Kept but never read in this stub. The directions library sends the travel mode with its
     * directions request.
     */
    private final TravelMode travelMode;
    private final RoutingListener listener;
    private final List<LatLng> waypoints;

    private Routing(Builder b) {
        travelMode = b.travelMode;
        listener = b.listener;
        waypoints = b.waypoints;
    }

    @Override
    public void execute() {
        if (listener == null)
            return;
        listener.onRoutingStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (waypoints.size() < 2 || waypoints.contains(null)) {
                    listener.onRoutingFailure();
                    return;
                }
                ArrayList<Route> routes = new ArrayList<>();
                routes.add(new Route(new ArrayList<>(waypoints)));
                listener.onRoutingSuccess(routes, 0);
            }
        });
    }

    public static class Builder {
        private TravelMode travelMode = TravelMode.WALKING;
        private RoutingListener listener;
        private List<LatLng> waypoints = new ArrayList<>();

        public Builder travelMode(TravelMode travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder waypoints(LatLng... points) {
            waypoints = Arrays.asList(points);
            return this;
        }

        public Routing build() {
            return new Routing(this);
        }
    }
}
