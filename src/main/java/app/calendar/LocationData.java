/*
 * Immutable named place with a region and coordinates, compared and hashed by all four fields.
 */
package app.calendar;

import app.common.KotlinHelpers;

import java.util.Objects;

public final class LocationData {
    public final String name;
    public final String region;
    public final double lat;
    public final double lon;

    public LocationData(String name, String region, double lat, double lon) {
        this.name = name;
        this.region = region;
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationData)) return false;
        LocationData l = (LocationData) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit patterns hashed below.
        return Objects.equals(name, l.name) && Objects.equals(region, l.region) && Double.compare(lat, l.lat) == 0 && Double.compare(lon, l.lon) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the fields with a factor of 31
        int result = KotlinHelpers.appendHash(region, name.hashCode() * 31, 31);
        long latBits = Double.doubleToLongBits(lat);
        long lonBits = Double.doubleToLongBits(lon);
        // Each coordinate folds its 64 bits into 32 by XOR of the high and low halves, as
        // Double.hashCode does; for example, -0.0 has bits 0x8000000000000000 and folds to
        // 0x80000000.
        return (result + (int) (latBits ^ latBits >>> 32)) * 31 + (int) (lonBits ^ lonBits >>> 32);
    }

    @Override
    public String toString() {
        return "LocationData(" + "name=" + name + ", " + "region=" + region + ", " + "lat=" + lat + ", " + "lon=" + lon + ")";
    }
}
