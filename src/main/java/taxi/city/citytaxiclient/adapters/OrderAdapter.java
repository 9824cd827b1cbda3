/*
 * Binds a list of orders to rows of a caller-chosen layout for a RecyclerView. The list is held by
 * reference. setDataset swaps it and redraws all rows, while addItems appends to the held list and
 * announces only the new rows.
 */
package taxi.city.citytaxiclient.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import taxi.city.citytaxiclient.R;
import taxi.city.citytaxiclient.models.Order;

/**
 * Lists orders by their start and end names; a tap hands the order to the listener.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

    public interface OnOrderClickListener {
        void onOrderClick(Order order);
    }

    private ArrayList<Order> dataset;
    /**
     * The layout must contain tvStartName and tvFinishName, which OrderHolder looks up.
     */
    private final int layoutRes;
    private final Context context;
    private final OnOrderClickListener listener;

    public OrderAdapter(ArrayList<Order> dataset, int layoutRes, Context context, OnOrderClickListener listener) {
        this.dataset = dataset;
        this.layoutRes = layoutRes;
        this.context = context;
        this.listener = listener;
    }

    public void setDataset(ArrayList<Order> dataset) {
        this.dataset = dataset;
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<Order> orders) {
        int start = dataset.size();
        // Appends to the list that was passed in, so the caller's list grows too. With 10 orders
        // held and 5 added, rows 10 to 14 are announced; an empty batch announces none.
        dataset.addAll(orders);
        notifyItemRangeInserted(start, orders.size());
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches rows itself.
        return new OrderHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, int position) {
        final Order order = dataset.get(position);
        holder.tvStartName.setText(order.getStartName());
        holder.tvFinishName.setText(order.getFinishedName());
        // Set on every bind because holders are reused, so a tap always hands over the order now
        // shown in that row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderClick(order);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    public class OrderHolder extends RecyclerView.ViewHolder {

        TextView tvStartName;
        TextView tvFinishName;

        public OrderHolder(View item) {
            super(item);
            tvStartName = (TextView) item.findViewById(R.id.tvStartName);
            tvFinishName = (TextView) item.findViewById(R.id.tvFinishName);
        }
    }
}
