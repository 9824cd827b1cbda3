/*
 * Shows DriverDetailsFragment as the whole screen, added only once even across restarts.
 */
package taxi.city.citytaxiclient;

import android.os.Bundle;

import taxi.city.citytaxiclient.fragments.DriverDetailsFragment;

public class DriverDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment(new DriverDetailsFragment());
    }
}
