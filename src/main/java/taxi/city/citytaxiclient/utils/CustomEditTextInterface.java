/*
 * Callback for a CustomEditText that reports the back key during input.
 */
package taxi.city.citytaxiclient.utils;

public interface CustomEditTextInterface {

    void onImeBack(final CustomEditText ctrl, final String text);
}
