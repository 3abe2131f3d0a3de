/*
 * Renders a list of cOrder items as rows showing the pickup and destination addresses, cost, state
 * name and date, with the state name colored by the order's state kind. getView maps the kind
 * string to a small color code, then maps the code to a color resource. Rows are inflated once and
 * reused through a ViewHolder stored in the view's tag.
 */
package info.taxi3.taxi5service;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class cOrderAdapter extends ArrayAdapter<cOrder> {
    private final Activity context;
    private final ArrayList<cOrder> cOrders;

    static class ViewHolder {
        public TextView tvOrderAddress;
        public TextView tvOrderAddressDest;
        public TextView tvOrderCost;
        public TextView tvOrderStateName;
        public TextView tvOrderDate;
    }

    public cOrderAdapter(Activity context, ArrayList<cOrder> cOrders) {
        super(context, R.layout.i_client_order_item, cOrders);
        this.context = context;
        this.cOrders = cOrders;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        cOrder corder = new cOrder();
        View rowView = view;
        ViewHolder viewHolder;
        int ttstateColor;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.i_client_order_item, null, true);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.tvOrderAddress = rowView.findViewById(R.id.tvOrderAddress);
            viewHolder.tvOrderAddressDest = rowView.findViewById(R.id.tvOrderAddressDest);
            viewHolder.tvOrderCost = rowView.findViewById(R.id.tvOrderCost);
            viewHolder.tvOrderStateName = rowView.findViewById(R.id.tvOrderStateName);
            viewHolder.tvOrderDate = rowView.findViewById(R.id.tvOrderDate);
            rowView.setTag(viewHolder);
        }
        // fill data
        viewHolder = (ViewHolder) rowView.getTag();
        corder = cOrders.get(position);
        viewHolder.tvOrderAddress.setText(corder.getAddress());
        viewHolder.tvOrderAddressDest.setText(corder.getAddressdest());
        viewHolder.tvOrderCost.setText(corder.getCostOrder().toString() + " \u20B8");
        viewHolder.tvOrderStateName.setText(corder.getNameState());
        viewHolder.tvOrderDate.setText(corder.getOrderDate());
        // Code 0 is the fallback for any kind not listed below, and it gives the dark grey color.
        ttstateColor = 0;
        // Switching on a String requires a non-null kind. For example, "finished" gives 2 and
        // green, "aborted" and "cancelled" both give 1 and red, and "car_at_place" gives 4.
        switch (corder.getStateKind()) {
            case "aborted":
                ttstateColor = 1;
                break;
            case "driver_assigned":
                ttstateColor = 3;
                break;
            case "cancelled":
                ttstateColor = 1;
                break;
            case "car_at_place":
                ttstateColor = 4;
                break;
            case "client_inside":
                ttstateColor = 5;
                break;
            case "finished":
                ttstateColor = 2;
                break;
        }
        // Every code from 0 to 5 sets a color, so a recycled row never keeps the color of the
        // order it showed before. Codes 3, 4 and 5 share ETDarkColor.
        switch (ttstateColor) {
            case 0:
                viewHolder.tvOrderStateName.setTextColor(context.getResources().getColor(R.color.DarkGreyColor));
                break;
            case 1:
                viewHolder.tvOrderStateName.setTextColor(context.getResources().getColor(R.color.RedColor));
                break;
            case 2:
                viewHolder.tvOrderStateName.setTextColor(context.getResources().getColor(R.color.GreenColor));
                break;
            case 3:
                viewHolder.tvOrderStateName.setTextColor(context.getResources().getColor(R.color.ETDarkColor));
                break;
            case 4:
                viewHolder.tvOrderStateName.setTextColor(context.getResources().getColor(R.color.ETDarkColor));
                break;
            case 5:
                viewHolder.tvOrderStateName.setTextColor(context.getResources().getColor(R.color.ETDarkColor));
                break;
        }
        return rowView;
    } // getView

} // cOrderAdapter
