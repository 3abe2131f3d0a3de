package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The signed-in main screen with the union load done, and the route and dialog steps its tests share. */
abstract class MainScreenSupport extends ServerTestSupport {

    // addresses of city 1 in stubs/server/data.json
    static final Object[] VOKZAL = {"Железнодорожный вокзал", "улица Вокзальная", 54.8489, 69.1356};
    static final Object[] RYNOK = {"Центральный рынок", "", 54.8632, 69.1498}; // named, without a street
    static final Object[] AIRPORT = {"Аэропорт", "улица Бегельдинова", 54.7747, 69.1839};

    aMainNavActivity main;

    void startMain() {
        signIn();
        // the news counts as seen, so no news dialog comes between the tests' own dialogs
        RuntimeEnvironment.getApplication().getSharedPreferences("aMainNavActivity", Context.MODE_PRIVATE)
                .edit().putString("news_delivery_1", "1").commit();
        main = Robolectric.buildActivity(aMainNavActivity.class).setup().get();
        waitUntil(() -> text(main, R.id.tvMainInfo).startsWith("Работаем"));
    }

    /** Places the order and confirms it; returns the dialog that follows (the last one if none). */
    AlertDialog createAndConfirm() {
        main.findViewById(R.id.btnCreateOrder).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Оформить заказ?", shadowOf(confirm).getTitle().toString());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm || startedOrdersList());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    boolean startedOrdersList() {
        Intent next = shadowOf(main).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(aOrdersListActivity.class.getName());
    }

    /** Answers the address screen the main screen just started, as that screen's OK does. */
    void answerAddress(Object[] a) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(aMapsAndAddressActivity.class.getName(), started.intent.getComponent().getClassName());
        Intent data = new Intent().putExtra("NAMEACTIVITY", "ADDRESS").putExtra("NAME", (String) a[0])
                .putExtra("STREET", (String) a[1]).putExtra("HOUSE", "").putExtra("PORCH", "").putExtra("COMMENT", "")
                .putExtra("LAT", (double) a[2]).putExtra("LON", (double) a[3])
                .putExtra("DIRECTION", started.intent.getStringExtra("DIRECTION"))
                .putExtra("TYPEADDRESS", started.intent.getStringExtra("TYPEADDRESS"));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    void setPoint(int row, Object[] address) {
        clickRow(main.findViewById(R.id.lvSelectedAddress), row);
        answerAddress(address);
    }

    /** "+" (btnRoutePointAdd) or "-" (btnRoutePointDel) of a route row. */
    void clickRowButton(int row, int buttonId) {
        ListView lv = main.findViewById(R.id.lvSelectedAddress);
        lv.getAdapter().getView(row, null, lv).findViewById(buttonId).performClick();
    }

    void waitCost(String cost) {
        try {
            waitUntil(() -> text(main, R.id.btnCost).equals(cost));
        } catch (AssertionError e) {
            assertEquals(cost, text(main, R.id.btnCost));
        }
    }

    static void clickRow(ListView lv, int row) {
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    /**
     * Clicks a view that opens an option dialog (showDialog 1 to 4) and returns the list it shows.
     * Robolectric's showDialog prepares a new dialog before the dialog's own onCreate, which then
     * covers the prepared content; Android prepares it after, so it is prepared again here.
     */
    ListView openDialog(int viewId) {
        main.findViewById(viewId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        main.onPrepareDialog(shadowOf(main).getLastShownDialogId(), dialog);
        return find(dialog.getWindow().getDecorView(), ListView.class);
    }
}
