/*
 * Geocoding address whose string fields Gson fills from JSON keys, with snake_case keys mapped
 * where @SerializedName is given. toString turns it into a short label of at most four parts. In
 * order, these are the first available place name from a priority chain, an optional suburb, a
 * street-like name, and a house number, bus stop or parking entry. The parts are joined with
 * commas, and missing ones are left out.
 */
package taxi.city.citytaxiclient.models.geocoding;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Address implements Serializable {

    /**
     * Every field is an optional Gson-mapped string, null when its key is absent from the JSON.
     */
    @Expose
    public String university;

    @Expose
    public String hospital;

    @SerializedName("bus_stop")
    @Expose
    public String busStop;

    @SerializedName("department_store")
    @Expose
    public String departmentStore;

    @Expose
    public String cafe;

    @Expose
    public String cinema;

    @Expose
    public String restaurant;

    @SerializedName("house_number")
    @Expose
    public String houseNumber;

    @Expose
    public String road;

    @Expose
    public String suburb;

    @Expose
    public String footway;

    @Expose
    public String garden;

    @Expose
    public String park;

    @SerializedName("sports_centre")
    @Expose
    public String sportsCentre;

    @Expose
    public String stadium;

    @Expose
    public String track;

    @Expose
    public String library;

    @Expose
    public String bar;

    @Expose
    public String common;

    @Expose
    public String hotel;

    @Expose
    public String mall;

    @Expose
    public String school;

    @Expose
    public String building;

    @Expose
    public String supermarket;

    @Expose
    public String bank;

    @Expose
    public String retail;

    @Expose
    public String museum;

    @Expose
    public String address29;

    @Expose
    public String pedestrian;

    @SerializedName("place_of_worship")
    @Expose
    public String placeOfWorship;

    @SerializedName("public_building")
    @Expose
    public String publicBuilding;

    @Expose
    public String fuel;

    @Expose
    public String parking;

    @Expose
    public String monument;

    public String toString() {
        ArrayList<String> addressParts = new ArrayList<String>();

        // Only the first non-null place name in this fixed priority is kept; with cafe and
        // hospital both set, only the cafe appears.
        if (cafe != null) {
            addressParts.add(cafe);
        } else if (building != null) {
            addressParts.add(building);
        } else if (publicBuilding != null) {
            addressParts.add(publicBuilding);
        } else if (mall != null) {
            addressParts.add(mall);
        } else if (supermarket != null) {
            addressParts.add(supermarket);
        } else if (departmentStore != null) {
            addressParts.add(departmentStore);
        } else if (museum != null) {
            addressParts.add(museum);
        } else if (library != null) {
            addressParts.add(library);
        } else if (university != null) {
            addressParts.add(university);
        } else if (school != null) {
            addressParts.add(school);
        } else if (hospital != null) {
            addressParts.add(hospital);
        } else if (garden != null) {
            addressParts.add(garden);
        } else if (park != null) {
            addressParts.add(park);
        } else if (stadium != null) {
            addressParts.add(stadium);
        } else if (track != null) {
            addressParts.add(track);
        } else if (cinema != null) {
            addressParts.add(cinema);
        } else if (restaurant != null) {
            addressParts.add(restaurant);
        } else if (hotel != null) {
            addressParts.add(hotel);
        } else if (fuel != null) {
            addressParts.add(fuel);
        } else if (bar != null) {
            addressParts.add(bar);
        } else if (common != null) {
            addressParts.add(common);
        } else if (sportsCentre != null) {
            addressParts.add(sportsCentre);
        } else if (bank != null) {
            addressParts.add(bank);
        } else if (retail != null) {
            addressParts.add(retail);
        } else if (address29 != null) {
            addressParts.add(address29);
        } else if (placeOfWorship != null) {
            addressParts.add(placeOfWorship);
        } else if (monument != null) {
            addressParts.add(monument);
        }

        // Road beats pedestrian, which beats footway and then suburb alone. Suburb is prepended
        // only to a road or pedestrian, and only if it contains neither listed substring.
        if (road != null) {
            if (suburb != null && !suburb.contains("Юг-2") && !suburb.contains("6 микрорайон")
                    ) {
                addressParts.add(suburb);
            }
            addressParts.add(road);
        } else if (pedestrian != null) {
            if (suburb != null && !suburb.contains("Юг-2") && !suburb.contains("6 микрорайон")) {
                addressParts.add(suburb);
            }
            addressParts.add(pedestrian);
        } else if (footway != null) {
            addressParts.add(footway);
        } else if (suburb != null) {
            addressParts.add(suburb);
        }

        // House number beats bus stop, which gets a fixed prefix and in turn beats parking.
        if (houseNumber != null) {
            addressParts.add(houseNumber);
        } else if (busStop != null) {
            addressParts.add("Остановка " + busStop);
        } else if (parking != null) {
            addressParts.add(parking);
        }

        // Example: cafe "Cafe", suburb "North", road "Main St" and houseNumber "5" give "Cafe,
        // North, Main St, 5"; if every field is null the result is an empty string.
        StringBuilder address = new StringBuilder();

        int partsSize = addressParts.size();
        for (int i = 0; i < partsSize; i++) {
            address.append(addressParts.get(i));
            // The separator goes only between parts, so there is never a trailing comma.
            if (i < partsSize - 1) {
                address.append(", ");
            }
        }
        return address.toString();
    }
}
