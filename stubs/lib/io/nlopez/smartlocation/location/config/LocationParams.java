// Stands in for io.nlopez.smartlocation:library's LocationParams (not served by the registry):
// how often, how far apart and how accurately locations are wanted, with the library's three presets.
package io.nlopez.smartlocation.location.config;

public class LocationParams {
    public static final LocationParams NAVIGATION = new LocationParams(500, 0, LocationAccuracy.HIGH);
    public static final LocationParams BEST_EFFORT = new LocationParams(2500, 150, LocationAccuracy.MEDIUM);
    public static final LocationParams LAZY = new LocationParams(5000, 500, LocationAccuracy.LOW);

    private final long interval;
    private final float distance;
    private final LocationAccuracy accuracy;

    public LocationParams(long interval, float distance, LocationAccuracy accuracy) {
        this.interval = interval;
        this.distance = distance;
        this.accuracy = accuracy;
    }

    public long getInterval() {
        return interval;
    }

    public float getDistance() {
        return distance;
    }

    public LocationAccuracy getAccuracy() {
        return accuracy;
    }
}
