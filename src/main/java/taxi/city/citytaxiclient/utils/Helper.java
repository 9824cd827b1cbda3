package taxi.city.citytaxiclient.utils;

import org.mapsforge.core.model.LatLong;

import java.util.Locale;

/**
 * Conversions for the server's values. A point travels as "lat,lon", e.g. "42.874600,74.612200".
 */
public class Helper {

    /**
     * Returns 0 when the text is not a whole number.
     */
    public static Long getLongFromString(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getFormattedLatLng(LatLong latLong) {
        return String.format(Locale.US, "%f,%f", latLong.latitude, latLong.longitude);
    }

    /**
     * Returns null for a missing or unparsable point.
     */
    public static LatLong getLatLong(String point) {
        try {
            String[] parts = point.split(",");
            return new LatLong(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (Exception e) {
            return null;
        }
    }
}
