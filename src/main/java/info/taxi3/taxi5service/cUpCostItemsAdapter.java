/*
 * Shows a list of surcharge items as rows that display each item's title. A new row is inflated
 * from R.layout.i_up_cost only when the list has no row to reuse, and its title TextView is cached
 * in a ViewHolder kept as the row's tag. getView then reads the item at the position from the same
 * list that was given to the superclass and writes that item's title into the row.
 */
package info.taxi3.taxi5service;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the surcharge list; each row shows the item's title.
 */
public class cUpCostItemsAdapter extends ArrayAdapter<cUpCostItem> {
    private final Activity context;
    private final ArrayList<cUpCostItem> UpCostItems;

    static class ViewHolder {
        public TextView tvUpCostTitle;
    }

    public cUpCostItemsAdapter(Activity context, ArrayList<cUpCostItem> UpCostItems) {
        super(context, R.layout.i_up_cost, UpCostItems);
        this.context = context;
        this.UpCostItems = UpCostItems;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        cUpCostItem UpCostItem;
        View rowView = view;
        ViewHolder viewHolder;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // The parent is null, so the attach flag has no effect and the layout root's XML
            // layout params are not applied. The row is returned unattached.
            rowView = inflater.inflate(R.layout.i_up_cost, null, true);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.tvUpCostTitle = rowView.findViewById(R.id.tvUpCostTitle);
            rowView.setTag(viewHolder);
        }
        // fill data
        viewHolder = (ViewHolder) rowView.getTag();
        UpCostItem = UpCostItems.get(position);
        viewHolder.tvUpCostTitle.setText(UpCostItem.getTitle());
        return rowView;
    } // getView

} // cUpCostItemsAdapter
