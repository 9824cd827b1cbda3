/*
 * Launches MainActivity with no session, follows it to LoginActivity and prints the visible texts
 * of that screen. When the phone property is set, it also signs in with the phone and password
 * properties and prints the main screen once its address and tariffs have loaded. print heads each
 * dump with the title and class name, and texts walks the view tree depth-first.
 */
package taxi.city.citytaxiclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * README's start: the launcher as a user opens it, printing what each screen shows. With
 * -Dphone=... -Dpassword=... it signs in and prints the main screen too.
 */
public class StartAppTest extends AppTestCase {

    @Test
    public void launcherShowsSignInFirst() throws Exception {
        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the very intent the launcher started.
        print(Robolectric.buildActivity(LoginActivity.class, next).setup().get());

        String phone = System.getProperty("phone");
        if (phone != null) {
            Activity main = Robolectric.buildActivity(MainActivity.class, signIn(phone, System.getProperty("password")))
                    .setup().get();
            TextView address = (TextView) main.findViewById(R.id.tvAddress);
            RecyclerView tariffs = (RecyclerView) main.findViewById(R.id.rvTariffs);
            // The dump waits for the address and tariff rows, otherwise they would be missing from
            // it.
            waitFor(() -> address.length() > 0 && tariffs.getChildCount() > 0);
            print(main);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        System.out.print(texts(activity.getWindow().getDecorView()));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that isn't VISIBLE hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead; when both text and hint are empty, nothing
            // is printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are appended in order, each printed text indented by two spaces
                // whatever its depth.
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
