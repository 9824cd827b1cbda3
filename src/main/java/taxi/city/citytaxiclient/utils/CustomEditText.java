/*
 * Lets a screen react when the user closes the soft keyboard with Back. The listener receives the
 * view and its current text. Only one listener is kept, and setting another replaces it.
 */
package taxi.city.citytaxiclient.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when the keyboard is closed with Back.
 */
public class CustomEditText extends EditText {

    private CustomEditTextInterface onImeBack;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEditTextImeBackListener(CustomEditTextInterface listener) {
        onImeBack = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of Back fires, so one press calls the listener once. The event is still
        // passed to super, so default handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBack != null) {
            onImeBack.onImeBack(this, getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
