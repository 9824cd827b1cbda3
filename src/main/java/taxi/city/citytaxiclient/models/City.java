/*
 * A city from the server. getPosition parses the "lat,lon" text through Helper.getLatLong, which
 * gives null for missing or malformed text.
 */
package taxi.city.citytaxiclient.models;

import com.google.gson.annotations.Expose;

import org.mapsforge.core.model.LatLong;

import taxi.city.citytaxiclient.utils.Helper;

public class City {

    @Expose public int id;
    @Expose public String name;
    @Expose public String slug;
    @Expose public String position;

    public LatLong getPosition() {
        return Helper.getLatLong(position);
    }
}
