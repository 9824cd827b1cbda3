/*
 * Shows TariffInfoFragment as the whole screen, added only once even across restarts.
 */
package taxi.city.citytaxiclient;

import android.os.Bundle;

import taxi.city.citytaxiclient.fragments.TariffInfoFragment;

public class TariffInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment(new TariffInfoFragment());
    }
}
