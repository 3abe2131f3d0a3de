/*
 * Robolectric tests of the main screen's start against the test server. They cover the city, the
 * combined load of settings, attributes, surcharges, delivery kinds, payment kinds and the main
 * message, and the push token. They also cover the version check, important news, tooltips and the
 * rating offer. Several tests start the activity more than once and rely on state that persists
 * between starts: the MYSHAREDPREF counters, and Robolectric's list of shown dialogs, which keeps
 * dialogs from earlier starts. restartServerWith swaps the server's data to vary its replies.
 */
package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import taxiserver.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest extends ServerTestSupport {

    static final String MAIN_MSG = "Работаем круглосуточно. Скидка 5% на все поездки!";
    static final String NEWS = "Новая услуга: доставка посылок по городу";
    static final String RATING = "Вы можете оценить приложение";

    /**
     * setup drives the activity through create, start and resume, so its start-up requests are
     * already sent when this returns.
     */
    static aMainNavActivity start() {
        return Robolectric.buildActivity(aMainNavActivity.class).setup().get();
    }

    /**
     * These are the app-wide preferences the activity reads at start. Tests seed them before start
     * and read them afterwards.
     */
    static SharedPreferences counters() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MYSHAREDPREF", Context.MODE_PRIVATE);
    }

    /** Shown alert dialogs whose title or message holds this text, oldest first. */
    static List<AlertDialog> shownWith(String text) {
        List<AlertDialog> r = new ArrayList<>();
        // Every dialog shown so far is scanned. String.valueOf turns a missing title or message
        // into "null" rather than throwing. The number of matches is used to check that a dialog
        // was shown only once.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && (String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)
                    || String.valueOf(shadowOf((AlertDialog) d).getTitle()).contains(text)))
                r.add((AlertDialog) d);
        return r;
    }

    static AlertDialog dialogWith(String text) {
        List<AlertDialog> r = shownWith(text);
        // Returns the oldest matching dialog, or null when none matches.
        return r.isEmpty() ? null : r.get(0);
    }

    static String navCityItem(aMainNavActivity a) {
        // Menu item 1 of the drawer carries the current city's name.
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().getItem(1).getTitle().toString();
    }

    /** Restarts the stand-in server with data.json whose entries (key, value, key, value...) are replaced. */
    void restartServerWith(String... entries) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(TaxiServer.DATA_FILE)), StandardCharsets.UTF_8));
        // Entries are read in key/value pairs, so an odd count throws on the last key. Each value
        // is parsed by org.json, which also accepts the single-quoted forms these tests pass.
        for (int i = 0; i < entries.length; i += 2) data.put(entries[i], new JSONArray(entries[i + 1]));
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // The new server listens on a free port, because port 0 is passed. The taxi.server
        // property is pointed at that port so later starts reach it.
        server.stop();
        server = TaxiServer.start(0, file.toString());
        System.setProperty("taxi.server", "127.0.0.1:" + server.port());
    }

    @Test
    public void startShowsCityUnionLoadAndSendsPushToken() {
        signIn();
        aMainNavActivity a = start();
        // The wait ends only when loading is hidden, the title shows the city, a token has reached
        // the server and the version check is done. All the asserts below depend on that state.
        waitUntil(() -> a.rlLoading.getVisibility() == View.GONE && "Петропавловск".equals(a.getSupportActionBar().getTitle())
                && !server.tokens().isEmpty() && !a.needCheckVersion);

        assertEquals("Петропавловск", navCityItem(a));
        assertEquals("Способ оплаты", text(a, R.id.txtSelectTypePayCaption));
        assertEquals("Когда подать машину", text(a, R.id.txtSelectDayAndTimeCaption));
        assertEquals("Что везём", text(a, R.id.txtSelectDeliveryItemCaption));
        assertEquals(3, a.mOrderAttributeAdapter.getCount());
        assertEquals("Другое", a.mOrderAttributeAdapter.getItem(2).getName());
        assertEquals("Надбавка", text(a, R.id.btnUpCostMenu));
        assertEquals("Пассажир", text(a, R.id.txtSelectDeliveryItem));
        assertEquals("Наличные", text(a, R.id.txtSelectTypePay));
        assertEquals(View.VISIBLE, a.tvMainInfo.getVisibility());
        assertEquals(MAIN_MSG, text(a, R.id.tvMainInfo));
        // A normal main message gets the green background. The next test shows that an alert type
        // turns it red.
        assertEquals(a.getResources().getColor(R.color.GreenColor), ((ColorDrawable) a.tvMainInfo.getBackground()).getColor());
        JSONObject token = server.tokens().get(0);
        assertEquals(PHONE, token.optString("phone_number"));
        assertEquals("false", token.optString("push"));
        // The screen is not kept on at start.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void alertMessageIsRedAndNoServerHidesLoadingAndMessage() throws Exception {
        signIn();
        restartServerWith("main_msg", "[{msg:'Возможны задержки', type:'alert'}]");
        aMainNavActivity a = start();
        waitUntil(() -> text(a, R.id.tvMainInfo).equals("Возможны задержки"));
        assertEquals(a.getResources().getColor(R.color.RedColor), ((ColorDrawable) a.tvMainInfo.getBackground()).getColor());

        // With no server answering at this address, loading is still hidden and the info banner
        // stays gone.
        System.setProperty("taxi.server", "127.0.0.1:9");
        aMainNavActivity offline = start();
        waitUntil(() -> offline.rlLoading.getVisibility() == View.GONE);
        assertEquals(View.GONE, offline.tvMainInfo.getVisibility());

        // a union reply with nothing in it (count 0) ends the loading too
        restartServerWith("settings", "[]", "attributes", "[]", "up_cost", "[]", "delivery", "[]", "pay_kinds", "[]", "main_msg", "[]");
        aMainNavActivity empty = start();
        waitUntil(() -> empty.rlLoading.getVisibility() == View.GONE && empty.pbHomeActivity.getVisibility() == View.GONE);
    }

    @Test
    public void noSavedCityOpensCityDialog() {
        signIn();
        // MYCITY 0 means no saved city, so the city dialog opens at start.
        counters().edit().putInt("MYCITY", 0).commit();
        aMainNavActivity a = start();
        waitUntil(() -> dialogWith("Ваш город...") != null);
        AlertDialog cities = dialogWith("Ваш город...");
        assertEquals("Кокшетау", shadowOf(cities).getItems()[1].toString());
        // Choosing item 1, Кокшетау, saves city 2 and sets the title at once.
        shadowOf(cities).clickOnItem(1);
        assertEquals(2, counters().getInt("MYCITY", 0));
        assertEquals("Кокшетау", a.getSupportActionBar().getTitle());
    }

    @Test
    public void cityChangeFromDrawerSavesCityAndReloads() {
        signIn();
        aMainNavActivity a = start();
        waitUntil(() -> a.rlLoading.getVisibility() == View.GONE && "Петропавловск".equals(a.getSupportActionBar().getTitle())
                && dialogWith(NEWS) != null);
        // The info text is cleared so that the wait below passes only once the reload after the
        // city change sets it again.
        a.tvMainInfo.setText("");

        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_city, 0);
        // Item 1 of the city dialog is Кокшетау, which saves city 2 and renames both the title and
        // the drawer item.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(2, counters().getInt("MYCITY", 0));
        assertEquals("Кокшетау", a.getSupportActionBar().getTitle());
        assertEquals("Кокшетау", navCityItem(a));

        waitUntil(() -> text(a, R.id.tvMainInfo).equals(MAIN_MSG) && a.rlLoading.getVisibility() == View.GONE);
        assertEquals("Кокшетау", a.getSupportActionBar().getTitle());
    }

    @Test
    public void currentOrderOpensOrdersList() throws Exception {
        signIn();
        // An order is created on the server before start. The screen then finds a current order
        // and opens the orders list with that order's id.
        URL create = new URL("http://127.0.0.1:" + server.port() + TaxiServer.MAIN + "CreateOrderUnion.php?phone=" + PHONE
                + "&address=" + URLEncoder.encode("улица Абая, 12", "UTF-8"));
        try (InputStream in = create.openStream()) {
            in.readAllBytes();
        }
        aMainNavActivity a = start();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(aOrdersListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.orders().get(0).getInt("id"), next.getIntExtra("MYIDORDER", 0));
    }

    @Test
    public void newerVersionOffersUpdateAndCriticalOneOnlyUpdateOrExit() {
        signIn();
        // A newer server version brings an update offer. The negative answer dismisses it and
        // clears needCheckVersion.
        server.version = 87;
        aMainNavActivity a = start();
        waitUntil(() -> dialogWith("устаревшую версию") != null);
        press(dialogWith("устаревшую версию"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.needCheckVersion);

        // With critical set, the dialog only allows update or exit, and the negative answer
        // finishes the activity.
        server.critical = 1;
        aMainNavActivity b = start();
        waitUntil(() -> dialogWith("Работа в текущей версии невозможна") != null);
        press(dialogWith("Работа в текущей версии невозможна"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
    }

    @Test
    public void importantNewsShownOncePerCode() throws Exception {
        signIn();
        start();
        waitUntil(() -> dialogWith(NEWS) != null);
        assertEquals("НОВОСТИ", shadowOf(dialogWith(NEWS)).getTitle().toString());

        // The first news code was already shown once, so after the restart only "Вторая новость"
        // appears. Dialogs accumulate across starts, so NEWS is still counted exactly once.
        restartServerWith("news", "[{title:'" + NEWS + "', code:'news_delivery_1'}, {title:'Вторая новость', code:'news_2'}]");
        start();
        waitUntil(() -> dialogWith("Вторая новость") != null);
        assertEquals(1, shownWith(NEWS).size());
    }

    @Test
    public void tooltipsFromServerShownAndChainedWhileNotSeen() {
        signIn();
        aMainNavActivity a = start();
        // The tooltips are chained: the payment tooltip shows first, and the delivery tooltip
        // appears only after it is dismissed.
        waitUntil(() -> a.mTooltipTypePay != null && a.mTooltipTypePay.isShowing());
        assertFalse(a.mTooltipTypeDelivery.isShowing());
        a.mTooltipTypePay.dismiss();
        assertTrue(a.mTooltipTypeDelivery.isShowing());
    }

    @Test
    public void ratingOfferFromFifthStartUntilRefused() {
        signIn();
        // Starting from 3, this start does not offer a rating. The next start, the fifth, does.
        // Its neutral answer sets MYREVIEW to 1, and the later start adds no second offer.
        counters().edit().putInt("COUNTSTARTS", 3).commit();
        start();
        assertNull(dialogWith(RATING));
        assertEquals(1, counters().getInt("MYTOOLTIPS", 0));

        start();
        press(dialogWith(RATING), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, counters().getInt("MYREVIEW", 0));
        assertEquals(5, counters().getInt("COUNTSTARTS", 0));

        start();
        assertEquals(1, shownWith(RATING).size());
    }
}
