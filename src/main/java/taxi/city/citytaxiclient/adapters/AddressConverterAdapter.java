/*
 * RecyclerView adapter that lists geocoder Address results. Each row shows the first address line,
 * plus a short "locality,country" label. Tapping a row copies that address line into the host
 * screen's address field and moves the map to its coordinates. This requires the Context to be an
 * AddressConvertActivity, because the click handler casts to it.
 */
package taxi.city.citytaxiclient.adapters;

import android.content.Context;
import android.location.Address;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import taxi.city.citytaxiclient.AddressConvertActivity;
import taxi.city.citytaxiclient.R;
import taxi.city.citytaxiclient.models.GlobalSingleton;

public class AddressConverterAdapter extends RecyclerView.Adapter< AddressConverterAdapter.AddressHolder> {

    Context context;
    List<Address> items;
    GlobalSingleton singleton;

    /**
     * The list is held by reference and read on every bind and count, so whoever changes it must
     * notify the adapter.
     */
    public AddressConverterAdapter(Context context, List<Address> items) {
        this.context = context;
        this.items = items;
        singleton = GlobalSingleton.getInstance(context);
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.address_converter_custom_view, parent, false);
        return new AddressHolder(v);
    }

    @Override
    public void onBindViewHolder(final AddressHolder holder, final int position) {

        holder.fullText.setText(items.get(position).getAddressLine(0));
        // Without a locality only the country is shown. For example, locality "A" and country "B"
        // give "A,B", with no space after the comma.
        if (items.get(position).getLocality() != null) {
            holder.shortText.setText(items.get(position).getLocality() + "," + items.get(position).getCountryName());
        } else{
            holder.shortText.setText(items.get(position).getCountryName());
        }

        // The click handler reaches into the activity's address field and calls
        // showAddresssPosition, using the latitude and longitude of the bound Address.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ( (AddressConvertActivity)context).address.setText(items.get(position).getAddressLine(0));
                ( (AddressConvertActivity)context).showAddresssPosition(new LatLng(items.get(position).getLatitude(), items.get(position).getLongitude()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class AddressHolder extends RecyclerView.ViewHolder {

        TextView fullText;
        TextView shortText;
        /**
         * The view whose click listener is set in onBindViewHolder to react to taps on the row.
         */
        View view;

        public AddressHolder(View item) {
            super(item);
            this.fullText = (TextView) item.findViewById(R.id.fullText);
            this.shortText = (TextView) item.findViewById(R.id.shortText);
            view = item.getRootView();
        }
    }
}
