package info.taxi3.taxi5service;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for delivery types showing name, cost text and description per row.
 */
public class cDeliveryItemsAdapter extends ArrayAdapter<cDeliveryItem> {
    private final Activity context;
    private final ArrayList<cDeliveryItem> DeliveryItems;

    static class ViewHolder {
        public TextView tvDeliveryTypeName;
        public TextView tvDeliveryTypeCost;
        public TextView tvDeliveryTypeDescr;
    }

    public cDeliveryItemsAdapter(Activity context, ArrayList<cDeliveryItem> DeliveryItems) {
        super(context, R.layout.i_delivery_type, DeliveryItems);
        this.context = context;
        this.DeliveryItems = DeliveryItems;
    }

    /**
     * Holder-based recycling; the three text fields are set on every call.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        cDeliveryItem DeliveryItem = new cDeliveryItem();
        View rowView = view;
        ViewHolder viewHolder;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.i_delivery_type, null, true);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.tvDeliveryTypeName = rowView.findViewById(R.id.tvDeliveryTypeName);
            viewHolder.tvDeliveryTypeCost = rowView.findViewById(R.id.tvDeliveryTypeCost);
            viewHolder.tvDeliveryTypeDescr = rowView.findViewById(R.id.tvDeliveryTypeDescr);
            rowView.setTag(viewHolder);
        }
        // fill data
        viewHolder = (ViewHolder) rowView.getTag();
        DeliveryItem = DeliveryItems.get(position);
        viewHolder.tvDeliveryTypeName.setText(DeliveryItem.getName());
        viewHolder.tvDeliveryTypeCost.setText(DeliveryItem.getCostDescr());
        viewHolder.tvDeliveryTypeDescr.setText(DeliveryItem.getDescr());
        // The description view shows only for a non-empty description, also in a recycled row.
        if (DeliveryItem.getDescr().length() > 0) {
            viewHolder.tvDeliveryTypeDescr.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvDeliveryTypeDescr.setVisibility(View.GONE);
        }
        // With empty cost text the cost view's weight is dropped to zero so it takes no share of
        // the row width; otherwise it gets the layout's weight of 1 back.
        LinearLayout.LayoutParams LL = (LinearLayout.LayoutParams) viewHolder.tvDeliveryTypeCost.getLayoutParams();
        LL.weight = DeliveryItem.getCostDescr().length() == 0 ? 0 : 1;
        viewHolder.tvDeliveryTypeCost.setLayoutParams(LL);
        return rowView;
    } // getView

} // cDeliveryItemsAdapter
