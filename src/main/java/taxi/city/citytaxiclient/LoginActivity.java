/*
 * Checks the phone and password, signs in through the session service, then loads the cities
 * before moving on. One progress dialog covers both requests; it is hidden on sign-in failure or
 * in openMain. The user and token go into GlobalSingleton and SessionHelper before the city
 * request, so the main screen finds a stored session whether or not the cities load.
 */
package taxi.city.citytaxiclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import taxi.city.citytaxiclient.models.City;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.models.Session;
import taxi.city.citytaxiclient.models.User;
import taxi.city.citytaxiclient.networking.RestClient;
import taxi.city.citytaxiclient.utils.SessionHelper;

/**
 * Signs the user in, stores the session and the current city, then opens the main screen.
 */
public class LoginActivity extends BaseActivity {

    private EditText etPhone;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // Only the phone is trimmed; spaces in the password are sent as typed.
        String phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString();
        // An empty field sends no request and shows no progress.
        if (phone.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, getString(R.string.fill_fields), Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress(getString(R.string.sign_in));
        RestClient.getSessionService().login(new Session(phone, password), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                GlobalSingleton.getInstance(LoginActivity.this).setCurrentUser(user);
                GlobalSingleton.getInstance(LoginActivity.this).setToken(user.getToken());
                // Must be saved before openMain, since MainActivity sends the user back here when
                // the stored id is 0 or the token is empty.
                new SessionHelper().save(user);
                fetchCity(user);
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
                Toast.makeText(LoginActivity.this, getString(R.string.error_sign_in), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The user's city becomes the current one, else the first; the main screen opens either way.
     */
    private void fetchCity(final User user) {
        RestClient.getCityService().getAll(new Callback<ArrayList<City>>() {
            @Override
            public void success(ArrayList<City> cities, Response response) {
                // The first city is the fallback, and a later match replaces it. For cities with
                // ids 1 and 2, a user in city 2 gets the second, while a user with no city or with
                // city 5 gets the first. An empty list stores null.
                City current = cities.isEmpty() ? null : cities.get(0);
                for (City city : cities) {
                    // With duplicate ids the last matching city wins, since the loop doesn't stop
                    // early.
                    if (user.getCity() != null && city.id == user.getCity()) {
                        current = city;
                    }
                }
                GlobalSingleton.getInstance(LoginActivity.this).setCurrentCity(current);
                openMain();
            }

            @Override
            public void failure(RetrofitError error) {
                // No current city is stored here when the list can't be loaded.
                openMain();
            }
        });
    }

    private void openMain() {
        hideProgress();
        startActivity(new Intent(this, MainActivity.class));
        // Login is finished, so back from the main screen doesn't return to it.
        finish();
    }
}
