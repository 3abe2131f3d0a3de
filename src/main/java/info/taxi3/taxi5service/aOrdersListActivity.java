/*
 * Shows the orders linked to the saved phone and opens one in aOrderActivity when tapped. The list
 * is fetched on a background thread every time the screen resumes. The result replaces ordersArray
 * and the adapter together on the UI thread, so tap positions match the rows. parseOrder turns one
 * order JSON object into a cOrder, and aOrderActivity also uses it for a single order.
 */
package info.taxi3.taxi5service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The phone's orders (GetOrders) through cOrderAdapter; a tap opens aOrderActivity with IDORDER,
 * and MYIDORDER > 0 on start opens that order at once.
 */
public class aOrdersListActivity extends AppCompatActivity {

    private static final String TAG = "MyLog";

    final String PHONE = "Taxi_Service_Phone";

    ListView lvOrders;

    cMainSettings mainSettings;


    Handler h = new Handler();

    ArrayList<cOrder> ordersArray = new ArrayList<>();

    String PhoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_list);

        mainSettings = new cMainSettings(this);

        lvOrders = (ListView) findViewById(R.id.lvOrders);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once in onCreate; an absent phone becomes an empty value in the query.
        PhoneNumber = sp.getString(PHONE, "");

        lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openOrder(ordersArray.get(position).getID());
            }
        });

        int myIdOrder = getIntent().getIntExtra("MYIDORDER", 0);
        // The null check limits this to the first creation, so a recreated activity, for example
        // after rotation, does not open the order again.
        if (savedInstanceState == null && myIdOrder > 0) {
            openOrder(myIdOrder);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetching on every resume means that returning from aOrderActivity, for instance after
        // a cancel, shows fresh states.
        new Thread(getOrders).start();
    }

    private void openOrder(int idOrder) {
        Intent intent = new Intent(this, aOrderActivity.class);
        // Only the id is passed; aOrderActivity loads the order itself from the server.
        intent.putExtra("IDORDER", idOrder);
        startActivity(intent);
    }

    Runnable getOrders = new Runnable() {

        public void run() {

            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() + "/GetOrders.php?phone_number="
                    + Uri.encode(PhoneNumber);
            Log.d(TAG, URL_API);

            try {

                JSONArray dataJsonArr = cMainSettings.readJson(URL_API).getJSONArray("data");

                final ArrayList<cOrder> orders = new ArrayList<>();

                // A zero count posts an empty list, which clears the rows shown before.
                if (dataJsonArr.getJSONObject(0).getInt("count") > 0) {

                    JSONArray jsonOrders = dataJsonArr.getJSONObject(1).getJSONArray("orders");

                    for (int i = 0; i < jsonOrders.length(); i++) {
                        // One malformed order throws out of the loop, so nothing is posted and the
                        // previous list stays.
                        orders.add(parseOrder(jsonOrders.getJSONObject(i)));
                    }
                }

                h.post(new Runnable() {
                    public void run() {
                        // Assigned on the UI thread, where the click listener also reads it, so
                        // the two never disagree.
                        ordersArray = orders;
                        lvOrders.setAdapter(new cOrderAdapter(aOrdersListActivity.this, ordersArray));
                    }
                });

            } catch (Exception e) {

                h.post(new Runnable() {
                    public void run() {
                        showToast("Не удалось загрузить заказы", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }
                });

                e.printStackTrace();
            }
        }
    };

    /**
     * One ORDER object of GetOrders / GetOrder into a cOrder (cost and state kind are never null).
     */
    static cOrder parseOrder(JSONObject jo) throws Exception {
        // Every field is read with getInt or getString, which throw when a key is missing or
        // cannot be converted; both callers catch this and show a toast.
        cOrder order = new cOrder();
        order.setID(jo.getInt("id"));
        order.setCostOrder(jo.getInt("cost_order"));
        order.setIDState(jo.getInt("id_state"));
        order.setAddress(jo.getString("address"));
        order.setAddressdest(jo.getString("addressdest"));
        order.setStop1(jo.getString("stop1"));
        order.setStop2(jo.getString("stop2"));
        order.setStop3(jo.getString("stop3"));
        order.setNameState(jo.getString("name_state"));
        order.setStateKind(jo.getString("order_state_kind"));
        order.setOrderDate(jo.getString("date_order"));
        return order;
    }

    private void showToast(String sToastMessage, int iPosition, int iDuration) {
        aGetCodeActivity.showToast(this, sToastMessage, iPosition, iDuration);
    }
}
