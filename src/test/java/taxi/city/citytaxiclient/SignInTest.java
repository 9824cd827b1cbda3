/*
 * Covers sign-in and sign-out. Starting without a session sends the user to LoginActivity. Signing
 * in stores the user and city in GlobalSingleton and the id and token through SessionHelper. A
 * missing or wrong password gives a toast and stores nothing. Signing out clears both stores, goes
 * back to sign-in and makes the server reject the old token.
 */
package taxi.city.citytaxiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.utils.SessionHelper;

public class SignInTest extends AppTestCase {

    @Test
    public void startWithoutSessionSignsInAndStoresClientAndCity() throws Exception {
        MainActivity start = Robolectric.setupActivity(MainActivity.class);
        // With no stored session, the main screen sends the user on to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        Intent main = signIn("+996700000001", "secret1");

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        GlobalSingleton singleton = GlobalSingleton.getInstance();
        assertEquals(1, singleton.getCurrentUser().getId());
        assertEquals("bishkek", singleton.getCurrentCity().slug);
        // A new SessionHelper reads back the stored id and token, which must match the singleton.
        assertEquals(1, new SessionHelper().getId());
        assertEquals(singleton.getToken(), new SessionHelper().getToken());
    }

    @Test
    public void wrongPasswordOrEmptyFieldStoresNothing() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etPhone)).setText("+996700000001");
        login.findViewById(R.id.btnSignIn).performClick();
        // An empty password is caught before any request, so the fill_fields toast is already
        // there without waiting.
        assertEquals(login.getString(R.string.fill_fields), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
        login.findViewById(R.id.btnSignIn).performClick();
        // A wrong password is checked by the server, so the error toast is awaited.
        waitFor(() -> login.getString(R.string.error_sign_in).equals(ShadowToast.getTextOfLatestToast()));

        assertNull(GlobalSingleton.getInstance().getCurrentUser());
        // An id of 0 means no session is stored.
        assertEquals(0, new SessionHelper().getId());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void signOutClearsSessionAndShowsSignIn() throws Exception {
        Intent intent = signIn("+996700000001", "secret1");
        String token = new SessionHelper().getToken();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        MenuItem signOut = new RoboMenuItem(R.id.action_sign_out);
        // The sign-out item is passed straight to onOptionsItemSelected, with no menu inflated.
        main.onOptionsItemSelected(signOut);
        // Sign-out completes asynchronously, ending with the screen finishing.
        waitFor(main::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new SessionHelper().getId());
        assertNull(GlobalSingleton.getInstance().getCurrentUser());
        assertEquals("", GlobalSingleton.getInstance().getToken());
        // the server no longer takes the old token
        assertTrue(http("GET", "/api/v1/users/1/", token, null).contains("Invalid token"));
    }
}
