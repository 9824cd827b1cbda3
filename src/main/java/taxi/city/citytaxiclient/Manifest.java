/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package taxi.city.citytaxiclient;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "taxi.city.citytaxiclient.permission.C2D_MESSAGE";
    }
}
