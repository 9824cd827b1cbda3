/*
 * Shows RatingFragment as the whole screen, added only once even across restarts.
 */
package taxi.city.citytaxiclient;

import android.os.Bundle;

import taxi.city.citytaxiclient.fragments.RatingFragment;

public class RatingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment(new RatingFragment());
    }
}
