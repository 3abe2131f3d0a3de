/*
 * Walks through the phone check on the launcher screen: pick a city from the list dialog, type a
 * phone, press the single button to request an SMS code, type the code and press the button again.
 * That button changes its text once a code is sent. A right code, taken from the local
 * TaxiServer's codeFor, stores the phone and opens the main screen. Local checks such as phone
 * length and missing city toast at once, while server refusals are polled for.
 */
package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class aGetCodeActivityTest extends ServerTestSupport {

    aGetCodeActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(aGetCodeActivity.class).setup().get();
    }

    void pickFirstCity() {
        activity.findViewById(R.id.tvCity).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
    }

    void typePhone(String phone) {
        ((EditText) activity.findViewById(R.id.tvCodePhoneNumber)).setText(phone);
    }

    void clickButton() {
        activity.findViewById(R.id.btnCheckCode).performClick();
    }

    @Test
    public void rightCodeSavesPhoneAndOpensMainScreen() {
        pickFirstCity();
        assertEquals("Петропавловск", text(activity, R.id.tvCity));
        // Picking list item 0 stores city id 1 under MYCITY.
        assertEquals(1, activity.getSharedPreferences("MYSHAREDPREF", Context.MODE_PRIVATE).getInt("MYCITY", 0));

        // The formatted number is reduced to the bare PHONE, as the preference saved later shows.
        typePhone("8(705)123-45-67");
        clickButton();
        waitUntil(() -> text(activity, R.id.btnCheckCode).equals("проверить секретный код"));
        assertTrue(activity.findViewById(R.id.tvCode).isEnabled());
        assertEquals("Код отправлен в SMS", lastToast());

        ((EditText) activity.findViewById(R.id.tvCode)).setText(server.codeFor(PHONE));
        clickButton();
        waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity).getString("Taxi_Service_Phone", "").equals(PHONE));
        // Idles one second of main looper time so delayed posts run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(aMainNavActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortPhoneMissingCityAndWrongCodeAreRefused() {
        typePhone("8(705)123");
        clickButton();
        assertEquals("Неверно указан номер телефона...", lastToast());

        typePhone("8(705)123-45-67");
        clickButton();
        assertEquals("Укажите город...", lastToast());

        pickFirstCity();
        typePhone("8(705)123-45-6*"); // eleven characters, but the server refuses the number
        clickButton();
        waitUntil(() -> lastToast().equals("Неверный номер телефона"));
        // After a server refusal the progress bar is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.pbGetCodeActivity).getVisibility());

        typePhone("8(705)123-45-67");
        clickButton();
        waitUntil(() -> activity.findViewById(R.id.tvCode).isEnabled());
        ((EditText) activity.findViewById(R.id.tvCode)).setText("0000".equals(server.codeFor(PHONE)) ? "1111" : "0000");
        clickButton();
        waitUntil(() -> lastToast().equals("Код неверен"));
        // A wrong code leaves Taxi_Service_Code unset.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("Taxi_Service_Code", ""));
    }
}
