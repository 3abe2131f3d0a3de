/*
 * Binds a list of cOrderTemplate to rows inflated from i_order_template, each showing a title and
 * a description. A ViewHolder kept in the row's tag lets recycled rows skip the findViewById
 * lookups. The rows have no click handling of their own.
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
 * Adapter for the order template list; each row shows the template's title and description.
 */
public class cOrderTemplateAdapter extends ArrayAdapter<cOrderTemplate> {
    private final Activity context;
    /**
     * The same list is given to the superclass, so getCount and getItem and this getView all work
     * on one list.
     */
    private final ArrayList<cOrderTemplate> OrderTemplates;

    static class ViewHolder {
        public TextView tvOrderTemplateTitle;
        public TextView tvOrderTemplateDescr;
    }

    public cOrderTemplateAdapter(Activity context, ArrayList<cOrderTemplate> OrderTemplates) {
        super(context, R.layout.i_order_template, OrderTemplates);
        this.context = context;
        this.OrderTemplates = OrderTemplates;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        cOrderTemplate OrderTemplate;
        View rowView = view;
        ViewHolder viewHolder;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // With a null parent, attachToRoot has no effect and the row is just returned.
            rowView = inflater.inflate(R.layout.i_order_template, null, true);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.tvOrderTemplateTitle = rowView.findViewById(R.id.tvOrderTemplateTitle);
            viewHolder.tvOrderTemplateDescr = rowView.findViewById(R.id.tvOrderTemplateDescr);
            // The holder is stored here and read back below, so a recycled row is refilled without
            // new lookups.
            rowView.setTag(viewHolder);
        }
        // fill data
        viewHolder = (ViewHolder) rowView.getTag();
        // position indexes the same list the superclass counts, so it stays within range.
        OrderTemplate = OrderTemplates.get(position);
        viewHolder.tvOrderTemplateTitle.setText(OrderTemplate.title);
        viewHolder.tvOrderTemplateDescr.setText(OrderTemplate.description);
        return rowView;
    } // getView

} // cOrderTemplateAdapter
