/*
 * Gson writes both Expose fields under their own names, phone and password, as given to the
 * constructor.
 */
package taxi.city.citytaxiclient.models;

import com.google.gson.annotations.Expose;

/**
 * Body of the sign-in request.
 */
public class Session {

    @Expose public String phone;
    @Expose public String password;

    public Session(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
