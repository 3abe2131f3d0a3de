/*
 * Robolectric tests of the profile screen and how the main screen uses it. With no saved profile,
 * the main activity opens the profile activity. Saving a name, phone and the two checkboxes
 * finishes that activity. The main screen then shows the saved values, the server receives the
 * phone and push flag, and later main screens keep the screen on. A blank name or phone is refused
 * and leaves the stored values as they were. The drawer's settings item and the header name each
 * open the profile screen.
 */
package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class aProfileActivityTest extends ServerTestSupport {

    /**
     * The app's default preferences, which the refusal test reads under the keys Taxi_Service_Name
     * and Taxi_Service_Phone.
     */
    static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void type(aProfileActivity p, int id, String value) {
        ((EditText) p.findViewById(id)).setText(value);
    }

    @Test
    public void emptyProfileLeadsHereAndMainScreenReadsWhatIsSaved() {
        ActivityController<aMainNavActivity> main = Robolectric.buildActivity(aMainNavActivity.class).setup();
        // Built with no profile saved, the main activity starts the profile screen during setup.
        // The intent is reused below so the profile activity gets the same extras.
        Intent toProfile = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(aProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        // Waits until at least one push token has reached the server before the profile is saved.
        waitUntil(() -> !server.tokens().isEmpty());

        aProfileActivity p = Robolectric.buildActivity(aProfileActivity.class, toProfile).setup().get();
        type(p, R.id.etProfileName, "Иван");
        type(p, R.id.etProfilePhone, "8(705)123-45-67");
        ((CheckBox) p.findViewById(R.id.cbKeepScreenOn)).setChecked(true);
        ((CheckBox) p.findViewById(R.id.cbPushNotificationOn)).setChecked(true);
        p.findViewById(R.id.btnProfileSave).performClick();
        assertTrue(p.isFinishing());

        // Pausing and resuming makes the main activity read the saved profile again. A null next
        // intent shows it no longer redirects to the profile screen.
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("Иван", text(main.get(), R.id.nav_header_name));
        assertEquals(PHONE, text(main.get(), R.id.nav_header_phone));
        // Polled, because the new phone and the push flag reach the server asynchronously. The
        // checked box arrives as the string "true".
        waitUntil(() -> PHONE.equals(server.tokens().get(0).optString("phone_number"))
                && "true".equals(server.tokens().get(0).optString("push")));

        // A freshly set up main activity is built so the keep-screen-on flag comes from the saved
        // checkbox.
        aMainNavActivity again = Robolectric.buildActivity(aMainNavActivity.class).setup().get();
        assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void emptyNameOrPhoneIsRefused() {
        // After sign-in, the profile fields start filled with Иван and PHONE, as the two checks
        // below show.
        signIn();
        aProfileActivity p = Robolectric.buildActivity(aProfileActivity.class).setup().get();
        assertEquals("Иван", text(p, R.id.etProfileName));
        assertEquals(PHONE, text(p, R.id.etProfilePhone));

        // A name of one space counts as empty.
        type(p, R.id.etProfileName, " ");
        p.findViewById(R.id.btnProfileSave).performClick();
        assertEquals("Укажите имя и номер телефона...", lastToast());

        type(p, R.id.etProfileName, "Пётр");
        type(p, R.id.etProfilePhone, "");
        p.findViewById(R.id.btnProfileSave).performClick();
        // A refused save keeps the activity open, and the stored name and phone stay as they were
        // at sign-in.
        assertFalse(p.isFinishing());
        assertEquals("Иван", sp().getString("Taxi_Service_Name", ""));
        assertEquals(PHONE, sp().getString("Taxi_Service_Phone", ""));
    }

    @Test
    public void drawerSettingsAndHeaderNameOpenProfile() {
        signIn();
        aMainNavActivity a = Robolectric.buildActivity(aMainNavActivity.class).setup().get();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(aProfileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity consumes the intent it returns, so this check sees only the
        // intent started by the header click.
        a.findViewById(R.id.nav_header_name).performClick();
        assertEquals(aProfileActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
