/*
 * Tests the address picker and the main screen's route editor. typeAndPick types into the street
 * field, lets 800 ms of main looper time pass, then waits for suggestions from the local
 * TaxiServer and clicks the single one. The picker returns its choice as string and double extras
 * of a result intent, which the main screen takes in through receiveResult. The route tests build
 * on MainScreenSupport's startMain, setPoint, clickRowButton, answerAddress and waitCost to add
 * and delete stops and to check how the cost and its discount change.
 */
package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class RouteTest extends MainScreenSupport {

    /**
     * Points the given intent at the picker class, so both intents captured from the main screen
     * and freshly built ones start this activity.
     */
    aMapsAndAddressActivity addressScreen(Intent intent) {
        return Robolectric.buildActivity(aMapsAndAddressActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), aMapsAndAddressActivity.class)).setup().get();
    }

    /** Types into the street field and picks the only suggestion once the delayed search has answered. */
    static void typeAndPick(aMapsAndAddressActivity screen, String text, String expectedSuggestion) {
        screen.actvStreet.requestFocus();
        screen.actvStreet.setText(text);
        // The progress bar shows straight after typing, before the looper has run the search. Once
        // suggestions arrive it is gone and the clear button is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pbStreet).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitUntil(() -> screen.addressAdapter.getCount() > 0);
        assertEquals(1, screen.addressAdapter.getCount());
        assertEquals(expectedSuggestion, screen.addressAdapter.getItem(0).toString());
        assertEquals(View.GONE, screen.findViewById(R.id.pbStreet).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnClearStreet).getVisibility());
        // Opens the dropdown when filtering has not, then idles so the popup list exists before
        // ShadowListPopupWindow clicks row 0.
        if (!screen.actvStreet.isPopupShowing()) screen.actvStreet.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
    }

    @Test
    public void addressScreenSuggestsSavedCityAddressesAndReturnsThePick() {
        signIn();
        aMapsAndAddressActivity screen = addressScreen(new Intent().putExtra("DIRECTION", "FROM"));
        typeAndPick(screen, "вокз", "Железнодорожный вокзал (улица Вокзальная, 1)");
        ((EditText) screen.findViewById(R.id.etPorch)).setText("2");
        screen.findViewById(R.id.btnAddressOK).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent r = shadowOf(screen).getResultIntent();
        assertEquals("ADDRESS", r.getStringExtra("NAMEACTIVITY"));
        // Joining the seven extras with "|" checks them in one comparison. The empty field between
        // porch and direction is the comment, and the trailing empty one is the address type.
        assertEquals("Железнодорожный вокзал|улица Вокзальная|1|2||FROM|", String.join("|", r.getStringExtra("NAME"),
                r.getStringExtra("STREET"), r.getStringExtra("HOUSE"), r.getStringExtra("PORCH"),
                r.getStringExtra("COMMENT"), r.getStringExtra("DIRECTION"), r.getStringExtra("TYPEADDRESS")));
        assertEquals(54.8489, r.getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(69.1356, r.getDoubleExtra("LON", 0), 1e-9);
    }

    @Test
    public void routeRowsFillPointsAddAndDeleteStopsAndShowCost() {
        startMain();
        setPoint(0, VOKZAL);
        assertEquals(View.GONE, main.findViewById(R.id.llButtonsCost).getVisibility());
        // With two points the 500 minimum applies; 5% off gives 475, and the discount line shows
        // the 25 taken off.
        setPoint(1, RYNOK); // a named stop without a street
        // data.json tariff: max(500, 300 + 90 per km), then 5% off
        waitCost("475 ₸");
        assertEquals("-25", text(main, R.id.tvSkidkaInfo));

        // Adding from the TO row makes the answered address the new TO and turns the market into
        // STOP1, as the next two asserts show.
        clickRowButton(1, R.id.btnRoutePointAdd);
        answerAddress(AIRPORT);
        assertEquals(List.of("FROM", "STOP1", "TO"), directions());
        assertEquals("Центральный рынок", main.mRoutePointsArray.get(1).getFullName());
        waitCost("1303 ₸"); // 1038 ₸ without the stop
        assertEquals("-69", text(main, R.id.tvSkidkaInfo));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sbChangeCost).getVisibility());

        clickRowButton(2, R.id.btnRoutePointAdd);
        answerAddress(VOKZAL);
        waitCost("2057 ₸");
        clickRowButton(3, R.id.btnRoutePointAdd);
        answerAddress(AIRPORT);
        assertEquals(List.of("FROM", "STOP1", "STOP2", "STOP3", "TO"), directions());
        // With three stops the route holds five points, and the last row loses its add button.
        assertFalse(main.mRoutePointsArray.get(4).getShowAdd());
        waitCost("2810 ₸");

        // Deleting STOP1 renumbers the remaining stops, shifts the airport to position 1 and gives
        // the add button back to the last row.
        clickRowButton(1, R.id.btnRoutePointDel);
        assertEquals(List.of("FROM", "STOP1", "STOP2", "TO"), directions());
        waitCost("2545 ₸");
        assertEquals("Аэропорт", main.mRoutePointsArray.get(1).getFullName());
        assertTrue(main.mRoutePointsArray.get(3).getShowAdd());
    }

    @Test
    public void typedStreetDropsCoordinatesAndTheServerMessageShowsOnCost() {
        startMain();
        setPoint(0, VOKZAL);
        // Row 1 is the TO point, so the picker is opened with DIRECTION TO, and its result keeps
        // that direction.
        clickRow(main.findViewById(R.id.lvSelectedAddress), 1);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        aMapsAndAddressActivity screen = addressScreen(new Intent(started));
        typeAndPick(screen, "бегел", "Аэропорт (улица Бегельдинова, 2)");
        // Typing over a picked suggestion discards it: the result comes back with no name and zero
        // latitude.
        screen.actvStreet.setText("улица Абая");
        screen.findViewById(R.id.btnAddressOK).performClick();
        Intent r = shadowOf(screen).getResultIntent();
        assertEquals("|TO", r.getStringExtra("NAME") + "|" + r.getStringExtra("DIRECTION"));
        assertEquals(0, r.getDoubleExtra("LAT", -1), 0);

        // On receiving a point without coordinates, the main screen shows the server's message
        // where the cost goes and keeps costOrder at 0.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, r);
        waitCost("Не удалось определить координаты адреса, стоимость подскажет водитель");
        assertEquals(0, (int) main.costOrder);
    }

    /**
     * Collects the direction of each route point in list order, so a whole route is compared in
     * one assert.
     */
    List<String> directions() {
        List<String> r = new ArrayList<>();
        for (cRoutePoints p : main.mRoutePointsArray) r.add(p.getDirection());
        return r;
    }
}
