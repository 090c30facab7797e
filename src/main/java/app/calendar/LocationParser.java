package app.calendar;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class LocationParser {

    /**
     * Publishes a new map only when the whole JSON parses; a non-object value under any key
     * discards every entry.
     */
    public static void parseLocations(String json) {
        try {
            JSONObject root = new JSONObject(json);

            Map<String, LocationData> map = new LinkedHashMap<>();

            // Start from the base city map
            map.putAll(LiveScreenView.cities);

            // Add or override entries from the JSON
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject loc = root.getJSONObject(key);

                // Stored lowercase with Locale.ROOT, so keys that differ only in case end up as
                // whichever comes last.
                String normalized = key.toLowerCase(Locale.ROOT);

                map.put(normalized, new LocationData(loc.optString("name", key), loc.optString("region", "Unknown"), loc.optDouble("lat", 50.72), // fallback default
                        loc.optDouble("lon", -1.88)));
            }

            LiveScreenView.cityCache = map;

        } catch (Exception ignored) {
            // Leave the current city map unchanged if parsing fails
        }
    }
}
