/*
 * Shows one order and reacts to its menu. The order id lives in idOrder. It comes from the intent
 * or is filled in by getCurrentOrdersInfo, and getOrder and cancelOrder both read it when their
 * threads run. Each request runs on a fresh thread and hands its outcome to the UI thread through
 * the handler. There, showOrder fills the views and rebuilds menuArray. A successful cancel reply
 * triggers a new GetOrder, so the shown state and the menu follow the server.
 */
package info.taxi3.taxi5service;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * One order (GetOrder) with its actions through cBasicMenuAdapter: refresh, and cancel while the
 * order is not finished, cancelled or aborted. With no IDORDER (the "Мой заказ" shortcut) it shows
 * the phone's current order from getCurrentOrdersInfo, or says there is none.
 */
public class aOrderActivity extends AppCompatActivity {

    private static final String TAG = "MyLog";

    final String PHONE = "Taxi_Service_Phone";

    TextView tvOneOrderInfo, tvOneOrderAddress, tvOneOrderStops, tvOneOrderAddressDest,
            tvOneOrderCost, tvOneOrderState, tvOneOrderDate;
    ListView lvOneOrderMenu;

    cMainSettings mainSettings;


    /**
     * Created on the main thread with the activity, so every post from the request threads runs
     * where views can be changed.
     */
    Handler h = new Handler();

    /**
     * Replaced on each showOrder; the list click reads it, so a tap maps to the menu currently on
     * screen.
     */
    ArrayList<cBasicMenu> menuArray = new ArrayList<>();

    String PhoneNumber = "";
    int idOrder = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        mainSettings = new cMainSettings(this);

        tvOneOrderInfo = (TextView) findViewById(R.id.tvOneOrderInfo);
        tvOneOrderAddress = (TextView) findViewById(R.id.tvOneOrderAddress);
        tvOneOrderStops = (TextView) findViewById(R.id.tvOneOrderStops);
        tvOneOrderAddressDest = (TextView) findViewById(R.id.tvOneOrderAddressDest);
        tvOneOrderCost = (TextView) findViewById(R.id.tvOneOrderCost);
        tvOneOrderState = (TextView) findViewById(R.id.tvOneOrderState);
        tvOneOrderDate = (TextView) findViewById(R.id.tvOneOrderDate);
        lvOneOrderMenu = (ListView) findViewById(R.id.lvOneOrderMenu);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        PhoneNumber = sp.getString(PHONE, "");

        // A missing extra gives 0, which sends onCreate down the current-order path below.
        idOrder = getIntent().getIntExtra("IDORDER", 0);

        lvOneOrderMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is by item type, so it works whichever items showOrder included.
                switch (menuArray.get(position).getType()) {
                    case cBasicMenuAdapter.TYPE_REFRESH:
                        runThreadGetOrder();
                        break;
                    case cBasicMenuAdapter.TYPE_CANCEL:
                        new Thread(cancelOrder).start();
                        break;
                }
            }
        });

        if (idOrder > 0) {
            runThreadGetOrder();
        } else {
            new Thread(getCurrentOrdersInfo).start();
        }
    }

    private void runThreadGetOrder() {
        new Thread(getOrder).start();
    }

    private void showOrder(cOrder order) {
        tvOneOrderInfo.setText("Заказ № " + order.getID());
        tvOneOrderAddress.setText(order.getAddress());

        // Example: stops "A", "" and "C" give "A\nC". Empty stops are skipped, so they never leave
        // a blank line or a leading newline.
        String stops = "";
        for (String stop : new String[] {order.getStop1(), order.getStop2(), order.getStop3()}) {
            if (stop.length() > 0) {
                stops = stops.length() > 0 ? stops + "\n" + stop : stop;
            }
        }
        tvOneOrderStops.setText(stops);
        // With no stops at all the view is hidden, so it takes no space.
        tvOneOrderStops.setVisibility(stops.length() > 0 ? View.VISIBLE : View.GONE);

        tvOneOrderAddressDest.setText(order.getAddressdest());
        tvOneOrderCost.setText(order.getCostOrder().toString() + " \u20B8");
        tvOneOrderState.setText(order.getNameState());
        tvOneOrderDate.setText(order.getOrderDate());

        menuArray = new ArrayList<>();
        menuArray.add(new cBasicMenu("Обновить", cBasicMenuAdapter.TYPE_REFRESH));
        // These three kinds are treated as final. Cancel is offered for every other kind,
        // including kinds not listed here.
        String kind = order.getStateKind();
        if (!kind.equals("finished") && !kind.equals("cancelled") && !kind.equals("aborted")) {
            menuArray.add(new cBasicMenu("Отменить заказ", cBasicMenuAdapter.TYPE_CANCEL));
        }
        // A new adapter is set each time, so a refresh replaces the old menu instead of adding to
        // it.
        lvOneOrderMenu.setAdapter(new cBasicMenuAdapter(this, menuArray));
    }

    private void showNoOrder() {
        // Only the header text is set. On this path no menu adapter has been set yet, so the menu
        // list stays empty.
        tvOneOrderInfo.setText("Нет текущего заказа");
    }

    Runnable getCurrentOrdersInfo = new Runnable() {

        public void run() {

            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() + "/getCurrentOrdersInfo.php?phone_number="
                    + Uri.encode(PhoneNumber);
            Log.d(TAG, URL_API);

            try {

                JSONArray dataJsonArr = cMainSettings.readJson(URL_API).getJSONArray("data");

                int resIDOrder = 0;
                // Only the first entry of orders is used when the server reports more than one.
                if (dataJsonArr.getJSONObject(0).getInt("count") > 0) {
                    resIDOrder = dataJsonArr.getJSONObject(1).getJSONArray("orders")
                            .getJSONObject(0).getInt("id_order");
                }

                final int finalIDOrder = resIDOrder;
                h.post(new Runnable() {
                    public void run() {
                        if (finalIDOrder > 0) {
                            // Storing the id before fetching means later refreshes and a cancel
                            // also use this order.
                            idOrder = finalIDOrder;
                            runThreadGetOrder();
                        } else {
                            showNoOrder();
                        }
                    }
                });

            } catch (Exception e) {

                h.post(new Runnable() {
                    public void run() {
                        showToast("Не удалось загрузить заказ", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }
                });

                e.printStackTrace();
            }
        }
    };

    Runnable getOrder = new Runnable() {

        public void run() {

            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() + "/GetOrder.php?id=" + idOrder;
            Log.d(TAG, URL_API);

            try {

                JSONArray dataJsonArr = cMainSettings.readJson(URL_API).getJSONArray("data");

                cOrder order = null;
                // A zero count leaves order null, which is reported as a not-found toast rather
                // than treated as an error.
                if (dataJsonArr.getJSONObject(0).getInt("count") > 0) {
                    // Parsing is shared with the list screen, so both read the same order fields;
                    // a missing field throws into the catch.
                    order = aOrdersListActivity.parseOrder(
                            dataJsonArr.getJSONObject(1).getJSONArray("orders").getJSONObject(0));
                }

                final cOrder finalOrder = order;
                h.post(new Runnable() {
                    public void run() {
                        if (finalOrder != null) {
                            showOrder(finalOrder);
                        } else {
                            showToast("Заказ не найден", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                        }
                    }
                });

            } catch (Exception e) {

                h.post(new Runnable() {
                    public void run() {
                        showToast("Не удалось загрузить заказ", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }
                });

                e.printStackTrace();
            }
        }
    };

    Runnable cancelOrder = new Runnable() {

        public void run() {

            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() + "/CancelOrder.php?id=" + idOrder;
            Log.d(TAG, URL_API);

            try {

                JSONArray dataJsonArr = cMainSettings.readJson(URL_API).getJSONArray("data");

                // Only the message is read; no code is checked, so any parsed reply leads to a
                // refresh that shows the server's actual state.
                final String message = dataJsonArr.getJSONObject(1).getString("message");

                h.post(new Runnable() {
                    public void run() {
                        showToast(message, mainSettings.POS_CENTER(), mainSettings.DUR_LONG());
                        runThreadGetOrder();
                    }
                });

            } catch (Exception e) {

                h.post(new Runnable() {
                    public void run() {
                        // On failure no refresh follows, so the screen keeps the state it last
                        // showed.
                        showToast("Не удалось отменить заказ", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }
                });

                e.printStackTrace();
            }
        }
    };

    private void showToast(String sToastMessage, int iPosition, int iDuration) {
        aGetCodeActivity.showToast(this, sToastMessage, iPosition, iDuration);
    }
}
