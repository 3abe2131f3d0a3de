package info.taxi3.taxi5service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import taxiserver.TaxiServer;

/** Starts the stand-in server for each test and points the app at it; waits for the app's threads. */
public abstract class ServerTestSupport {

    static final String PHONE = "87051234567";

    TaxiServer server;

    @Before
    public void startServer() throws Exception {
        server = TaxiServer.start(0);
        System.setProperty("taxi.server", "127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        System.setProperty("taxi.server", "127.0.0.1:9");
    }

    /** A user who passed the phone check and filled in the profile. */
    static void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("Taxi_Service_Phone", PHONE)
                .putString("Taxi_Service_Name", "Иван")
                .commit();
        context.getSharedPreferences("MYSHAREDPREF", Context.MODE_PRIVATE).edit().putInt("MYCITY", 1).commit();
    }

    /** Runs what the app's background threads posted to the main thread until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Presses a dialog button and runs what it posted. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text of the last toast shown through the app's toast layout ("" when none). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return "";
        return ((TextView) toast.getView().findViewById(R.id.TV1)).getText().toString();
    }

    /** Calls the stand-in server directly, to set up data: GET, or POST when a JSON body is given. */
    String call(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + TaxiServer.MAIN + path).openConnection();
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The signed-in phone's template: улица Абая 12, the market, the station (with route points); its id. */
    int saveTemplate(String name) throws Exception {
        String reply = call("SaveOrderTemplateUnion.php", "{\"phone\":\"" + PHONE + "\",\"name_template\":\"" + name + "\","
                + "\"address\":\"улица Абая, 12\",\"addressdest\":\"Железнодорожный вокзал\",\"order_params\":\"\",\"comment\":\"\","
                + "\"stop1_address\":\"Центральный рынок\",\"stop1_name\":\"Центральный рынок\",\"stop1_direction\":\"STOP1\","
                + "\"address_street\":\"улица Абая\",\"address_house\":\"12\",\"address_direction\":\"FROM\",\"address_type\":\"street\","
                + "\"addressdest_name\":\"Железнодорожный вокзал\",\"addressdest_street\":\"улица Вокзальная\",\"addressdest_house\":\"1\","
                + "\"addressdest_direction\":\"TO\",\"addressdest_type\":\"point\"}");
        return new JSONObject(reply).getJSONArray("data").getJSONObject(1).getInt("id");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static <T extends View> T find(View v, Class<T> kind) {
        if (kind.isInstance(v)) return kind.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), kind);
                if (found != null) return found;
            }
        return null;
    }
}
