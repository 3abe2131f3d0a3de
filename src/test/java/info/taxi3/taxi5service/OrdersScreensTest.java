/*
 * Drives the order list and single-order screens under Robolectric against the local TaxiServer.
 * Each test first creates orders through the server's CreateOrderUnion endpoint, then builds an
 * activity and polls with waitUntil until the activity's background load has posted its results to
 * the main looper. The before-method signs in, so the screens query by PHONE, the same phone
 * placeOrder sends. The tests expect the server to number orders from 1001 in creation order.
 * tapAction finds a menu row by its title rather than its position, because the action menu
 * shrinks after a cancel.
 */
package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrdersScreensTest extends ServerTestSupport {

    @Before
    public void user() {
        signIn();
    }

    /**
     * Every order goes to the signed-in PHONE with the same destination and a cost of 900, which
     * the order screen shows as "900 ₸". Addresses are URI-encoded because they hold Cyrillic
     * letters, commas and spaces.
     */
    void placeOrder(String address) throws Exception {
        call("CreateOrderUnion.php?phone=" + PHONE + "&address=" + Uri.encode(address)
                + "&addressdest=" + Uri.encode("Аэропорт") + "&total_cost=900", null);
    }

    aOrderActivity orderScreen(Intent intent) {
        return Robolectric.buildActivity(aOrderActivity.class, intent).setup().get();
    }

    void tapAction(aOrderActivity activity, String title) {
        // Scans the menu adapter for the title and clicks that position; when no row matches, the
        // AssertionError below fails the test and names the missing title.
        for (int i = 0; i < activity.lvOneOrderMenu.getAdapter().getCount(); i++) {
            if (((cBasicMenu) activity.lvOneOrderMenu.getAdapter().getItem(i)).getTitle().equals(title)) {
                activity.lvOneOrderMenu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    @Test
    public void ordersListShowsThePhonesOrdersAndOpensOne() throws Exception {
        placeOrder("улица Абая, 12");
        placeOrder("Центральный рынок");
        aOrdersListActivity list = Robolectric.buildActivity(aOrdersListActivity.class).setup().get();
        waitUntil(() -> list.lvOrders.getAdapter() != null);
        assertEquals(2, list.lvOrders.getAdapter().getCount());
        // Position 1 holds the first order placed, so the list is expected newest first.
        View row = list.lvOrders.getAdapter().getView(1, null, list.lvOrders);
        assertEquals("улица Абая, 12", ((TextView) row.findViewById(R.id.tvOrderAddress)).getText().toString());

        list.lvOrders.performItemClick(row, 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(aOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1001, next.getIntExtra("IDORDER", 0));

        // With a MYIDORDER extra the list screen opens that order at once, so the next started
        // activity carries 1002 without any tap.
        aOrdersListActivity current = Robolectric.buildActivity(aOrdersListActivity.class,
                new Intent().putExtra("MYIDORDER", 1002)).setup().get();
        assertEquals(1002, shadowOf(current).getNextStartedActivity().getIntExtra("IDORDER", 0));
    }

    @Test
    public void orderScreenShowsTheOrderAndCancelsIt() throws Exception {
        placeOrder("улица Абая, 12");
        aOrderActivity order = orderScreen(new Intent().putExtra("IDORDER", 1001));
        waitUntil(() -> text(order, R.id.tvOneOrderInfo).equals("Заказ № 1001"));
        assertEquals("улица Абая, 12", text(order, R.id.tvOneOrderAddress));
        assertEquals("Аэропорт", text(order, R.id.tvOneOrderAddressDest));
        assertEquals("900 \u20B8", text(order, R.id.tvOneOrderCost));
        assertEquals("Новый", text(order, R.id.tvOneOrderState));

        tapAction(order, "Отменить заказ");
        waitUntil(() -> text(order, R.id.tvOneOrderState).equals("Отменён"));
        // The cancel reaches the server, whose stored order changes its state kind, and the action
        // menu shrinks to a single row.
        assertEquals("cancelled", server.orders().get(0).getString("order_state_kind"));
        assertEquals(1, order.lvOneOrderMenu.getAdapter().getCount());
    }

    @Test
    public void orderScreenWithoutIdShowsTheCurrentOrderAndRefreshes() throws Exception {
        // Without IDORDER the screen shows the phone's current order; with no order created yet it
        // reports that there is none.
        aOrderActivity none = orderScreen(new Intent(Intent.ACTION_VIEW));
        waitUntil(() -> text(none, R.id.tvOneOrderInfo).equals("Нет текущего заказа"));

        placeOrder("улица Абая, 12");
        aOrderActivity order = orderScreen(new Intent(Intent.ACTION_VIEW));
        waitUntil(() -> text(order, R.id.tvOneOrderInfo).equals("Заказ № 1001"));
        assertEquals(2, order.lvOneOrderMenu.getAdapter().getCount());

        // Cancelling directly on the server leaves the open screen stale until the refresh action
        // reloads it, after which it shows the cancelled state and one menu row.
        call("CancelOrder.php?id=1001", null);
        tapAction(order, "Обновить");
        waitUntil(() -> text(order, R.id.tvOneOrderState).equals("Отменён"));
        assertEquals(1, order.lvOneOrderMenu.getAdapter().getCount());
    }
}
