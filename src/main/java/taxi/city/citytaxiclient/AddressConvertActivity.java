/*
 * Looks up places for the typed destination address and lists them, and picking one stores it for
 * the map screen and closes this screen. A search starts when the keyboard's search action is
 * pressed or the keyboard is dismissed with back, but only for text that isn't blank.
 * LocationAddress does the lookup and reports to the handler, which fills the list. The chosen
 * point, the typed text and a flag go into the shared GlobalSingleton, where MapsFragment reads
 * them on its next resume.
 */
package taxi.city.citytaxiclient;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import org.mapsforge.core.model.LatLong;

import java.util.List;

import taxi.city.citytaxiclient.adapters.AddressConverterAdapter;
import taxi.city.citytaxiclient.models.GlobalSingleton;
import taxi.city.citytaxiclient.utils.CustomEditText;
import taxi.city.citytaxiclient.utils.CustomEditTextInterface;

/**
 * Finds the destination by its address; the chosen one goes back to the main screen.
 */
public class AddressConvertActivity extends BaseActivity {

    public CustomEditText address;
    private RecyclerView rvAddresses;

    /**
     * Bound to the main looper, so the list adapter is set on the UI thread whichever thread the
     * lookup replies from. The addresses arrive in the message data under "address_list". A
     * message whose what is 2 also shows the not-found toast after the list is set.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            List<Address> addresses = (List<Address>) message.getData().getSerializable("address_list");
            rvAddresses.setAdapter(new AddressConverterAdapter(AddressConvertActivity.this, addresses));
            if (message.what == 2) {
                Toast.makeText(AddressConvertActivity.this, getString(R.string.address_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_convert);
        rvAddresses = (RecyclerView) findViewById(R.id.rvAddresses);
        rvAddresses.setLayoutManager(new LinearLayoutManager(this));
        address = (CustomEditText) findViewById(R.id.address);
        address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false leaves other actions to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        address.setOnEditTextImeBackListener(new CustomEditTextInterface() {
            @Override
            public void onImeBack(CustomEditText ctrl, String text) {
                search(text);
            }
        });
    }

    private void search(String text) {
        // Blank or all-space text starts no lookup, so the list keeps its last results.
        if (!text.trim().isEmpty()) {
            LocationAddress.getLocationFromAddress(text, this, handler);
        }
    }

    public void showAddresssPosition(LatLng position) {
        GlobalSingleton singleton = GlobalSingleton.getInstance(this);
        singleton.endPoints = new LatLong(position.latitude, position.longitude);
        // The stored name is the text the user typed, not the chosen address's own text.
        singleton.endpointAddress = address.getText().toString();
        singleton.fromConvertActivity = true;
        finish();
    }
}
