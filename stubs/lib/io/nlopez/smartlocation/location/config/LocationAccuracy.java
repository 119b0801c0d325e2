// Stands in for io.nlopez.smartlocation:library's LocationAccuracy (not served by the registry).
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    HIGH, MEDIUM, LOW, LOWEST
}
