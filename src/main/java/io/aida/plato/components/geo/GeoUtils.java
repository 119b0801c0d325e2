/*
 * Computes the distance between two latitude/longitude pairs with the haversine formula on a
 * sphere.
 */
package io.aida.plato.components.geo;

public class GeoUtils {
    // Great-circle distance in metres between two points given in degrees
    public static float haversineDistance(double lat1, double lon1, double lat2, double lon2) {
        // Sphere radius in metres; one degree of latitude along a meridian comes to about 6371000
        // × π/180 ≈ 111195 m.
        double r = 6371000.0D;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2.0D) * Math.sin(dLat / 2.0D) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2.0D) * Math.sin(dLng / 2.0D);
        double c = 2.0D * Math.atan2(Math.sqrt(a), Math.sqrt(1.0D - a));
        return (float)(r * c);
    }

    public static float distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        // Same as haversineDistance.
        return haversineDistance(lat1, lon1, lat2, lon2);
    }
}
