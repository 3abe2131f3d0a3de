/*
 * Checks the main screen's launcher shortcuts and the shortcut intents it handles. The main screen
 * publishes dynamic shortcuts once templates load and rebuilds them when the templates screen
 * reports a deletion. The create-order, template and share actions either place an order or open a
 * share chooser, and the activity finishes. The location comes from ShadowLocationManager's last
 * known GPS fix and the street from FixedGeocoder, so an order from the current place gets a fixed
 * address. Orders land in the local TaxiServer, whose stored JSON is read back to check the
 * address, the stops and the coordinates.
 */
package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest extends ServerTestSupport {

    /** The app makes its own Geocoder, out of reach of ShadowGeocoder.setFromLocation: this one answers for all. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Every lookup returns one address with a single line, whatever the coordinates and
         * maximum.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "улица Абая, 12");
            return List.of(address);
        }
    }

    /**
     * Signs in before each build so the shortcut actions run for PHONE; the failure test calls it
     * three times and reads the toast after each.
     */
    aMainNavActivity start(String action) {
        signIn();
        return Robolectric.buildActivity(aMainNavActivity.class, new Intent(action)).setup().get();
    }

    /**
     * Enables the GPS provider and gives it a last fix. Without it the create-order shortcut
     * reports a coordinates error, as the failure test shows.
     */
    static void knownLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(54.8801);
        location.setLongitude(69.1522);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Ids of the dynamic shortcuts, gathered as a set so the order in which they were published
     * does not matter.
     */
    static Set<String> shortcuts(Activity activity) {
        return activity.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .map(ShortcutInfo::getId).collect(Collectors.toSet());
    }

    @Test
    public void shortcutsAreBuiltWhenTemplatesLoadAndRebuiltAfterADeletion() throws Exception {
        signIn();
        // MYCITY is reset to 0 after signIn, so the main screen shows its city list dialog. The
        // test waits for the shortcuts only after picking a city there.
        RuntimeEnvironment.getApplication().getSharedPreferences("MYSHAREDPREF", Context.MODE_PRIVATE).edit().putInt("MYCITY", 0).commit();
        int first = saveTemplate("Дом");
        int second = saveTemplate("Работа");
        int third = saveTemplate("Дача");
        aMainNavActivity main = Robolectric.buildActivity(aMainNavActivity.class).setup().get();
        waitUntil(() -> cityDialog() != null);
        shadowOf(cityDialog()).clickOnItem(0);
        waitUntil(() -> shortcuts(main).size() == 5);
        // Five shortcuts come out of three templates: the two order shortcuts, share, and only the
        // first two templates, leaving the third out.
        assertEquals(Set.of("shortcut_my_order", "shortcut_create_order", "shortcut_create_order_tmp_" + first,
                "shortcut_create_order_tmp_" + second, "shortcut_share"), shortcuts(main));

        // The template is removed on the server first. Returning NEEDCREATESHORTCUTS from the
        // templates screen makes the main screen rebuild, and the third template takes the freed
        // slot while the count stays at five.
        call("DeleteOrderTemplate.php?id=" + first, null);
        main.OpenOrdersTemplates();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("NAMEACTIVITY", "ORDERSTEMPLATES").putExtra("NEEDCREATESHORTCUTS", true));
        waitUntil(() -> shortcuts(main).contains("shortcut_create_order_tmp_" + third));
        assertEquals(5, shortcuts(main).size());
    }

    /**
     * Returns the first shown AlertDialog that has a list view, or null until one appears, which
     * is what waitUntil polls for.
     */
    static AlertDialog cityDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void newOrderShortcutOrdersFromTheCurrentPlace() throws Exception {
        knownLocation();
        aMainNavActivity main = start("ACTION_CREATE_ORDER");
        assertTrue(main.isFinishing());
        // The order goes out through the app's background work, so the test polls for the
        // acceptance toast before it reads the server.
        waitUntil(() -> lastToast().startsWith("Ваш заказ принят"));
        JSONObject order = server.orders().get(0);
        assertEquals("улица Абая, 12", order.getString("address"));
        // With only the current place known, the destination is stored as the in-town placeholder.
        assertEquals("(по городу)", order.getString("addressdest"));
        assertEquals(PHONE, order.getString("phone"));
        // The latitude set in knownLocation reaches the server as text.
        assertEquals("54.8801", order.getString("source_lat"));
    }

    @Test
    public void newOrderShortcutWithoutPlaceOrAddressOrTemplateOrdersNothing() {
        start("ACTION_CREATE_ORDER");
        // Each attempt fails at a different step: no fix, then a fix for which the default
        // geocoder gives no address, then a template action without IDORDERTEMPLATE. None of them
        // places an order.
        assertEquals("Ошибка определения координат. Возможно, у приложения нет доступа к GPS.", lastToast());

        knownLocation();
        start("ACTION_CREATE_ORDER");
        assertEquals("Ошибка определения адреса", lastToast());

        start("ACTION_CREATE_ORDER_FROM_TEMPLATE");
        assertEquals("Ошибка получения шаблона заказа", lastToast());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void templateShortcutOrdersTheTemplatesRoute() throws Exception {
        // The template is saved before signIn, since saveTemplate needs only PHONE and the server.
        int id = saveTemplate("Дом");
        signIn();
        aMainNavActivity main = Robolectric.buildActivity(aMainNavActivity.class,
                new Intent("ACTION_CREATE_ORDER_FROM_TEMPLATE").putExtra("IDORDERTEMPLATE", id)).setup().get();
        assertTrue(main.isFinishing());
        waitUntil(() -> lastToast().startsWith("Ваш заказ принят"));
        JSONObject order = server.orders().get(0);
        assertEquals("улица Абая, 12", order.getString("address"));
        // The template's stop reaches the order as stop1, together with its origin and
        // destination.
        assertEquals("Центральный рынок", order.getString("stop1"));
        assertEquals("Железнодорожный вокзал", order.getString("addressdest"));
    }

    @Test
    public void shareShortcutOpensTheChooser() {
        aMainNavActivity main = start("ACTION_SHARE");
        assertTrue(main.isFinishing());
        assertShareChooser(main);
    }

    /**
     * The chooser must wrap an ACTION_SEND intent whose text equals cMainSettings' TEXT_TO_SHARE
     * for this activity.
     */
    static void assertShareChooser(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new cMainSettings(activity).TEXT_TO_SHARE(), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
