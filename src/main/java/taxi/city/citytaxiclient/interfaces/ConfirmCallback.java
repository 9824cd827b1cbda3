/*
 * Callback with one hook for confirming and one for cancelling.
 */
package taxi.city.citytaxiclient.interfaces;

public interface ConfirmCallback {
    void confirm();
    void cancel();
}
