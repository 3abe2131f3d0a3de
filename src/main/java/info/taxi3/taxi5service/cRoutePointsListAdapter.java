package info.taxi3.taxi5service;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the route points list; each row shows the point's direction label and full name,
 * with a "+" (ADD) and a "-" (DEL) button shown by getShowAdd()/getShowDel(). The buttons are not
 * focusable in the row layout, so a tap on the row itself still reaches the ListView's
 * OnItemClickListener.
 */
public class cRoutePointsListAdapter extends ArrayAdapter<cRoutePoints> {

    public interface customButtonListener {
        void onButtonClickListner(String actionType, int position);
    }

    private final Activity context;
    private final ArrayList<cRoutePoints> RoutePoints;
    private customButtonListener customListner;

    static class ViewHolder {
        public TextView tvRoutePointDirection;
        public TextView tvRoutePointName;
        public Button btnRoutePointAdd;
        public Button btnRoutePointDel;
    }

    public cRoutePointsListAdapter(Activity context, ArrayList<cRoutePoints> RoutePoints) {
        super(context, R.layout.i_route_point, RoutePoints);
        this.context = context;
        this.RoutePoints = RoutePoints;
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        cRoutePoints RoutePoint;
        View rowView = view;
        ViewHolder viewHolder;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.i_route_point, null, true);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.tvRoutePointDirection = rowView.findViewById(R.id.tvRoutePointDirection);
            viewHolder.tvRoutePointName = rowView.findViewById(R.id.tvRoutePointName);
            viewHolder.btnRoutePointAdd = rowView.findViewById(R.id.btnRoutePointAdd);
            viewHolder.btnRoutePointDel = rowView.findViewById(R.id.btnRoutePointDel);
            rowView.setTag(viewHolder);
        }
        // fill data
        viewHolder = (ViewHolder) rowView.getTag();
        RoutePoint = RoutePoints.get(position);
        viewHolder.tvRoutePointDirection.setText(directionLabel(RoutePoint.getDirection()));
        viewHolder.tvRoutePointName.setText(RoutePoint.getFullName());
        viewHolder.btnRoutePointAdd.setVisibility(RoutePoint.getShowAdd() ? View.VISIBLE : View.GONE);
        viewHolder.btnRoutePointDel.setVisibility(RoutePoint.getShowDel() ? View.VISIBLE : View.GONE);
        // The listeners are set on every call, so a recycled row reports its current position.
        viewHolder.btnRoutePointAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) customListner.onButtonClickListner("ADD", position);
            }
        });
        viewHolder.btnRoutePointDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customListner != null) customListner.onButtonClickListner("DEL", position);
            }
        });
        return rowView;
    } // getView

    /**
     * FROM, STOP1..STOP3 and TO as the user reads them; any other direction is shown as it is.
     */
    private String directionLabel(String direction) {
        if (direction.equals("FROM")) return "Откуда";
        if (direction.equals("TO")) return "Куда";
        if (direction.startsWith("STOP")) return "Остановка " + direction.substring(4);
        return direction;
    }

} // cRoutePointsListAdapter
