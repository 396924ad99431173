// Stand-in for the directions library's AbstractRouting: the base of a route request and its travel modes.
package com.directions.route;

public abstract class AbstractRouting {
    public enum TravelMode {
        /**
         * Only WALKING exists here. The directions library also has DRIVING, BIKING and TRANSIT.
         */
        WALKING
    }

    public abstract void execute();
}
