/*
 * Robolectric tests that drive the main screen from building a route to placing an order with the
 * test server. Each test sets route points through setPoint, which answers the address screen, and
 * waits for the cost button to show an expected text. Some tests then pick options through
 * openDialog and clickRow. createAndConfirm places the order, and the tests check what the server
 * recorded, which dialog followed, and how the form was reset.
 */
package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import taxiserver.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest extends MainScreenSupport {

    /**
     * This is the cost text shown when a route point has zero latitude and longitude. The second
     * and third tests make such points on purpose.
     */
    static final String NO_COORDINATES = "Не удалось определить координаты адреса, стоимость подскажет водитель";

    @Test
    public void orderCarriesRouteOptionsNoteAndTimeThenOrdersListOpens() throws Exception {
        startMain();
        setPoint(0, VOKZAL);
        setPoint(1, RYNOK);
        // The "+" on row 1 opens the address screen for a new point, and answerAddress supplies
        // AIRPORT. The route ends up with three points: VOKZAL, RYNOK as stop1 and AIRPORT as the
        // destination.
        clickRowButton(1, R.id.btnRoutePointAdd);
        answerAddress(AIRPORT);
        waitCost("1303 ₸");
        clickRow(openDialog(R.id.btnUpCostMenu), 1); // +100 ₸, id 11
        // The +100 surcharge raises the cost by only 95, from 1303 to 1398. This is because the 5%
        // discount also applies to the surcharge.
        waitCost("1398 ₸");
        clickRow(openDialog(R.id.tvOtherParams), 0); // "Детское кресло", id 1

        main.findViewById(R.id.tvNote).performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) note.findViewById(R.id.input_text)).setText("Позвоните");
        press(note, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Позвоните", text(main, R.id.tvNote));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        main.findViewById(R.id.llSelectDayAndTime).performClick();
        AlertDialog when = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) when.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        TimePicker time = when.findViewById(R.id.time_picker);
        time.setHour(9);
        time.setMinute(5);
        press(when, AlertDialog.BUTTON_POSITIVE);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(tomorrow.getTime()) + " 09:05",
                text(main, R.id.txtSelectDayAndTime));

        createAndConfirm();
        JSONObject order = server.orders().get(0);
        // order_params joins the child-seat attribute id 1 and the surcharge id 11 with ';'.
        // idtoken is -1 for cash, and the customer name comes from the sign-in.
        assertEquals("Железнодорожный вокзал|Центральный рынок|Аэропорт|1;11|Позвоните|-1|1398|Иван",
                String.join("|", order.getString("address"), order.getString("stop1"), order.getString("addressdest"),
                        order.getString("order_params"), order.getString("comment"), order.getString("idtoken"),
                        order.getString("total_cost"), order.getString("customer")));
        // source_time uses the yyyyMMddHHmmss layout, so the 09:05 picked above becomes "090500"
        // after the date.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(tomorrow.getTime()) + "090500",
                order.getString("source_time"));

        // MYORDERTEMPLATE is 0, but a route with coordinates skips the save-as-template offer
        assertTrue(startedOrdersList());
        // The orders list is opened with the id of the order just placed, which is the first order
        // on the server, 1001.
        assertEquals(1001, shadowOf(main).getNextStartedActivity().getIntExtra("MYIDORDER", 0));
        // After a successful order the form is reset: the route returns to two points, the note is
        // cleared and the time goes back to "now".
        assertEquals(2, main.mRoutePointsArray.size());
        assertEquals("", text(main, R.id.tvNote));
        assertEquals("сейчас", text(main, R.id.txtSelectDayAndTime));
    }

    @Test
    public void missingEndsCardWithoutCostAndServerRefusalStopTheOrder() throws Exception {
        // A card is registered straight on the server before the screen starts. It is listed at
        // row 3 of the payment dialog below.
        new URL("http://127.0.0.1:" + server.port() + TaxiServer.MAIN + "pay/AddCard.php?phone=" + PHONE
                + "&card_number=4111111111111111&expiry=12/99&cvc=123").openStream().close();
        startMain();
        // With no route points set, the order is refused by a toast before any dialog appears.
        main.findViewById(R.id.btnCreateOrder).performClick();
        assertEquals("Укажите адрес подачи и адрес назначения", lastToast());

        setPoint(0, VOKZAL);
        setPoint(1, new Object[]{"", "улица Абая", 0.0, 0.0});
        waitCost(NO_COORDINATES);
        clickRow(openDialog(R.id.llSelectTypePay), 3); // the saved card
        main.findViewById(R.id.btnCreateOrder).performClick();
        assertEquals("Оплата картой невозможна: стоимость не рассчитана", lastToast());

        clickRow(openDialog(R.id.llSelectTypePay), 0); // cash
        // With the phone cleared, the confirmed order reaches the server, which answers with a
        // refusal dialog. No order is stored.
        main.mPhone = ""; // the server refuses an order without a phone
        AlertDialog refusal = createAndConfirm();
        assertEquals("Ваш заказ не может быть принят. Не указан телефон или адрес подачи",
                shadowOf(refusal).getMessage().toString());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void routeWithoutCoordinatesOffersToSaveTemplate() throws Exception {
        startMain();
        // Both ends lack coordinates, so the order goes out with total_cost "0". The screen then
        // offers to save the route as a template.
        setPoint(0, new Object[]{"", "улица Абая", 0.0, 0.0});
        setPoint(1, new Object[]{"", "улица Интернациональная", 0.0, 0.0});
        waitCost(NO_COORDINATES);

        AlertDialog offer = createAndConfirm();
        assertEquals("Сохранить заказ в шаблоны?", shadowOf(offer).getMessage().toString());
        assertEquals("0", server.orders().get(0).getString("total_cost"));
        // The neutral answer sets MYORDERTEMPLATE to 1 so the offer is not repeated. The orders
        // list still opens, and the destination row is cleared.
        press(offer, AlertDialog.BUTTON_NEUTRAL); // "Больше не предлагать"
        assertEquals(1, main.getSharedPreferences("MYSHAREDPREF", Context.MODE_PRIVATE).getInt("MYORDERTEMPLATE", 0));
        assertTrue(startedOrdersList());
        assertEquals("", main.mRoutePointsArray.get(1).getFullName());
    }
}
