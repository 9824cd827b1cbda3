/*
 * Hosts HistoryOrderFragment and adds a refresh item to the menu, which is passed on to that
 * fragment.
 */
package taxi.city.citytaxiclient;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import taxi.city.citytaxiclient.fragments.BaseFragment;
import taxi.city.citytaxiclient.fragments.HistoryOrderFragment;

public class HistoryOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment(new HistoryOrderFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast requires the fragment in the content area to be a BaseFragment. Any other item
        // goes to the default handling.
        if (item.getItemId() == R.id.action_refresh) {
            ((BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content)).onRefreshClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
