/*
 * Shows one tile per Tariff, labelled and iconed by its category, and keeps a single selection.
 * The selected index lives in the shared GlobalSingleton.indexSelectedTariff, not in the adapter.
 * Tapping a tile stores its position there and rebinds every tile, so the old tile loses its
 * highlight. The newly selected tile gets a highlighted icon and yellow text, and its tariff id is
 * pushed to the owning fragment. The Fragment must be a MapsFragment, because it is cast to one.
 */
package taxi.city.citytaxiclient.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import taxi.city.citytaxiclient.R;
import taxi.city.citytaxiclient.db_models.Tariff;
import taxi.city.citytaxiclient.fragments.MapsFragment;
import taxi.city.citytaxiclient.models.GlobalSingleton;

public class CarChooseAdapter extends RecyclerView.Adapter<CarChooseAdapter.CarHolder> {

    public Context context;
    ArrayList<Tariff> items;
    GlobalSingleton singleton;
    Fragment fragment;

    /**
     * Items are held by reference; the position stored in the singleton is an index into this
     * list.
     */
    public CarChooseAdapter(Context context, ArrayList<Tariff> items, Fragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
        singleton = GlobalSingleton.getInstance(context);
    }

    @Override
    public CarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scrollable_recycler_view_item, parent, false);
        return new CarHolder(v);
    }

    @Override
    public void onBindViewHolder(final CarHolder holder, final int position) {

        final Tariff tariff = items.get(position);

        // Categories are checked in the order big, vip, comfort, with easy as the fallback. A
        // tariff flagged both big and vip is therefore shown as big.
        if (tariff.isBig()) {
            holder.carSelector.setText(context.getResources().getString(R.string.big_name));
            // Each category has a selected drawable and a "u_"-prefixed unselected one.
            if (position==singleton.indexSelectedTariff){
                holder.image.setBackgroundResource(R.drawable.big);
            } else{
                holder.image.setBackgroundResource(R.drawable.u_big);
            }
        } else if (tariff.isVip()) {
            holder.carSelector.setText(context.getResources().getString(R.string.vip_name));
            if (position==singleton.indexSelectedTariff){
                holder.image.setBackgroundResource(R.drawable.vip);}
            else{
                holder.image.setBackgroundResource(R.drawable.u_vip);
            }
        } else if (tariff.isComfort()) {
            holder.carSelector.setText(context.getResources().getString(R.string.comfort_name));
            if (position==singleton.indexSelectedTariff){
                holder.image.setBackgroundResource(R.drawable.com);
            } else{
                holder.image.setBackgroundResource(R.drawable.u_com);
            }
        } else {
            holder.carSelector.setText(context.getResources().getString(R.string.easy_name));
            if (position==singleton.indexSelectedTariff){
                holder.image.setBackgroundResource(R.drawable.easy);
            }else{
                holder.image.setBackgroundResource(R.drawable.u_easy);
            }
        }

        // The fragment is told the tariff id during binding, so it hears again every time the
        // selected row is bound, including after each notifyDataSetChanged. If the stored index
        // matches no position, no tile is highlighted and the fragment is not called.
        if (position==singleton.indexSelectedTariff){
            holder.carSelector.setTextColor(context.getResources().getColor(R.color.yellow));
            ((MapsFragment) fragment).setTariffFromAdapter(tariff.getTariffId());
        } else {
            holder.carSelector.setTextColor(context.getResources().getColor(R.color.white));
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with index 0 selected, tapping position 2 sets the index to 2. The full
                // rebind then gives tile 0 its "u_" icon and white text, highlights tile 2, and
                // sends tile 2's tariff id to the fragment.
                singleton.indexSelectedTariff = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class CarHolder extends RecyclerView.ViewHolder {

        TextView carSelector;
        ImageView image;

        public CarHolder(View item) {
            super(item);
            this.image = (ImageView) item.findViewById(R.id.avto_logo);
            this.carSelector = (TextView) item.findViewById(R.id.car_selector);
        }
    }
}
