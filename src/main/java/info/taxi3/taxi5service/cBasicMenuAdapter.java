/*
 * Turns a list of cBasicMenu items into list rows, each showing the item's title and an icon
 * chosen from its type code. The adapter keeps the caller's list and reads it by position in
 * getView, so changes to that list appear once the adapter is told to redraw. Rows are inflated
 * once and then reused through a ViewHolder kept in the view's tag. The TYPE_ constants are the
 * codes that getView matches against.
 */
package info.taxi3.taxi5service;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class cBasicMenuAdapter extends ArrayAdapter<cBasicMenu> {

    /**
     * Type codes run from 0 to 12 with no gaps. A code outside this set matches no case in getView
     * and keeps the default icon.
     */
    public final static int TYPE_DELETE = 0;
    public final static int TYPE_ADD = 1;
    public final static int TYPE_SELECT = 2;
    public final static int TYPE_REFRESH = 3;
    public final static int TYPE_EXTEND = 4;
    public final static int TYPE_UP_COST = 5;
    public final static int TYPE_UP_COST_VILLAGE = 6;
    public final static int TYPE_UP_COST_ZAGOROD = 7;
    public final static int TYPE_EXPRESS = 8;
    public final static int TYPE_CANCEL = 9;
    public final static int TYPE_OUT_GOING = 10;
    public final static int TYPE_CALL_DRIVER = 11;
    public final static int TYPE_SEND_REVIEW = 12;

    private final Activity context;
    private final ArrayList<cBasicMenu> BasicMenus;

    static class ViewHolder {
        public TextView tvBasicMenuTitle;
        public ImageView imgBasicMenuImage;
    }

    public cBasicMenuAdapter(Activity context, ArrayList<cBasicMenu> BasicMenus) {
        super(context, R.layout.i_basic_menu, BasicMenus);
        this.context = context;
        this.BasicMenus = BasicMenus;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        cBasicMenu BasicMenu = new cBasicMenu();
        View rowView = view;
        ViewHolder viewHolder;
        // Default icon, kept when the type matches no case. For example, a type of 13 or -1 shows
        // ok_br, the same as TYPE_SELECT.
        int RC = R.drawable.ok_br;
        int type = 0;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // With a null root the attach flag has no effect, so the row comes back unattached and
            // the list attaches it itself.
            rowView = inflater.inflate(R.layout.i_basic_menu, null, true);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.tvBasicMenuTitle = rowView.findViewById(R.id.tvBasicMenuTitle);
            viewHolder.imgBasicMenuImage = rowView.findViewById(R.id.imgBasicMenuImage);
            rowView.setTag(viewHolder);
        }
        // fill data
        viewHolder = (ViewHolder) rowView.getTag();
        BasicMenu = BasicMenus.get(position);
        viewHolder.tvBasicMenuTitle.setText(BasicMenu.getTitle());
        type = BasicMenu.getType();
        // Several codes share an icon: TYPE_REFRESH and TYPE_EXTEND both give refresh_br, and the
        // four codes 5 to 8 all give tenge_br. For example, type 6 ends with tenge_br.
        switch (type) {
            case TYPE_DELETE:
                RC = R.drawable.cancel_br;
                break;
            case TYPE_ADD:
                RC = R.drawable.plus_br;
                break;
            case TYPE_SELECT:
                RC = R.drawable.ok_br;
                break;
            case TYPE_REFRESH:
                RC = R.drawable.refresh_br;
                break;
            case TYPE_EXTEND:
                RC = R.drawable.refresh_br;
                break;
            case TYPE_UP_COST:
                RC = R.drawable.tenge_br;
                break;
            case TYPE_UP_COST_VILLAGE:
                RC = R.drawable.tenge_br;
                break;
            case TYPE_UP_COST_ZAGOROD:
                RC = R.drawable.tenge_br;
                break;
            case TYPE_EXPRESS:
                RC = R.drawable.tenge_br;
                break;
            case TYPE_CANCEL:
                RC = R.drawable.cancel_br;
                break;
            case TYPE_OUT_GOING:
                RC = R.drawable.outgoing_br;
                break;
            case TYPE_CALL_DRIVER:
                RC = R.drawable.phone_br;
                break;
            case TYPE_SEND_REVIEW:
                RC = R.drawable.favorite_br;
                break;
        } // switch
        // The image is set on every call, recycled rows included, so a row reused for a different
        // type always shows the new item's icon.
        viewHolder.imgBasicMenuImage.setImageResource(RC);
        return rowView;
    } // getView

} // cBasicMenuAdapter
