/*
 * Shows a list of cOrderAttribute items as rows of a label and a check box, taking each row's text
 * and checked state from the item at that position. Rows are inflated once and reused through a
 * ViewHolder in the view's tag.
 */
package info.taxi3.taxi5service;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class cOrderAttributeAdapter extends ArrayAdapter<cOrderAttribute> {

    private final Activity context;
    private final ArrayList<cOrderAttribute> orderAttributes;

    static class ViewHolder {
        public TextView lvLabel;
        public CheckBox checkBox;
    }

    public cOrderAttributeAdapter(Activity context, ArrayList<cOrderAttribute> orderAttributes) {
        super(context, R.layout.i_checked_dialog, orderAttributes);
        this.context = context;
        this.orderAttributes = orderAttributes;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        cOrderAttribute hAttr = new cOrderAttribute();
        View rowView = view;
        ViewHolder viewHolder;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.i_checked_dialog, null, true);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.lvLabel = rowView.findViewById(R.id.lvLabel);
            viewHolder.checkBox = rowView.findViewById(R.id.checkBox);
            rowView.setTag(viewHolder);
        }
        // fill data
        viewHolder = (ViewHolder) rowView.getTag();
        hAttr = orderAttributes.get(position);
        viewHolder.lvLabel.setText(hAttr.getName());
        // The checked state is set on every bind, so a reused row shows its current item's state
        // rather than the previous one. Nothing in this adapter writes a tap on the box back to
        // the item.
        viewHolder.checkBox.setChecked(hAttr.getChecked());
        return rowView;
    } // getView

} // cOrderAttributeAdapter
