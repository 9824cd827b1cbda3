/*
 * Sends the user to sign-in when no session is stored; otherwise it shows MapsFragment and handles
 * the main menu. The driver item appears only while GlobalSingleton holds a current order. Signing
 * out clears the singleton and the stored session, stops SocketService and reopens sign-in.
 */
package taxi.city.citytaxiclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import taxi.city.citytaxiclient.fragments.MapsFragment;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.networking.RestClient;
import taxi.city.citytaxiclient.service.SocketService;
import taxi.city.citytaxiclient.utils.SessionHelper;

/**
 * The main screen: the map and the order. Without a stored session it sends the user to sign in.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionHelper session = new SessionHelper();
        // An id of 0 or an empty token counts as no session. Returning right after finish keeps
        // the map fragment from being created.
        if (session.getId() == 0 || session.getToken().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setFragment(new MapsFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called again before the menu shows, so the driver item follows the current order as it
        // is set or cleared.
        menu.findItem(R.id.action_driver).setVisible(GlobalSingleton.getInstance(this).getCurrentOrder() != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_history) {
            startActivity(new Intent(this, HistoryOrderActivity.class));
        } else if (id == R.id.action_tariffs) {
            startActivity(new Intent(this, TariffInfoActivity.class));
        } else if (id == R.id.action_driver) {
            startActivity(new Intent(this, DriverDetailsActivity.class));
        } else if (id == R.id.action_sign_out) {
            signOut();
        } else {
            // Unhandled items go to the default handling, and the handled ones return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The stored session is cleared even when the server can't be told.
     */
    private void signOut() {
        showProgress(getString(R.string.sign_out));
        RestClient.getSessionService().logout("", new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                clearSession();
            }

            @Override
            public void failure(RetrofitError error) {
                clearSession();
            }
        });
    }

    private void clearSession() {
        hideProgress();
        GlobalSingleton singleton = GlobalSingleton.getInstance(this);
        singleton.setCurrentUser(null);
        // With the singleton and SessionHelper both reset, the next MainActivity start sends the
        // user to sign in. SocketService, which is started when an order is created, is stopped
        // too.
        singleton.setToken("");
        singleton.setCurrentOrder(null);
        new SessionHelper().clear();
        stopService(new Intent(this, SocketService.class));
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
