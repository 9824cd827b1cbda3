/*
 * Names five order and user events and gives each a lowercase, underscore-separated text form
 * through toString in place of the constant's own name.
 */
package taxi.city.citytaxiclient.enums;

public enum OrderEvent {
    ORDER_EDITED,
    ORDER_FINISHED,
    USER_EDITED,
    USER_LOGIN,
    USER_LOGOUT;

    @Override
    public String toString() {
        // Would stay null only for a constant without a case. All five have one, so toString
        // returns text such as "user_login".
        String value = null;
        switch (this) {
            case ORDER_EDITED:
                value = "order_edited";
                break;
            case ORDER_FINISHED:
                value = "order_finished";
                break;
            case USER_EDITED:
                value = "user_edited";
                break;
            case USER_LOGIN:
                value = "user_login";
                break;
            case USER_LOGOUT:
                value = "user_logout";
                break;
        }
        return value;
    }

}
