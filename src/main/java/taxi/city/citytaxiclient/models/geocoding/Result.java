/*
 * Gson-mapped geocoding result holding one Address, which may be null.
 */
package taxi.city.citytaxiclient.models.geocoding;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Result implements Serializable {

    @Expose
    public Address address;

}
