/*
 * Builds the launcher screen against the local TaxiServer, opens its city list, and prints the
 * server address, the screen title and the text and hints of four views to standard output.
 * Clicking the city field starts the city load. waitUntil then polls until mCitiesName fills, and
 * the first name must be Петропавловск, the same city the code screen tests pick first.
 */
package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the stand-in server on this machine, then the launcher screen under
 * Robolectric, printing what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestSupport {

    @Test
    public void launcherScreenStartsAgainstTheServer() {
        aGetCodeActivity activity = Robolectric.buildActivity(aGetCodeActivity.class).setup().get();
        activity.findViewById(R.id.tvCity).performClick();
        waitUntil(() -> activity.mCitiesName.length > 0);

        System.out.println("Server: http://127.0.0.1:" + server.port());
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        // A missing view fails assertNotNull before its line is printed; the hint is printed only
        // when one is set.
        for (int id : new int[] {R.id.tvCodeInfo, R.id.tvCity, R.id.tvCodePhoneNumber, R.id.btnCheckCode}) {
            TextView view = activity.findViewById(id);
            assertNotNull(view);
            System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": "
                    + view.getText() + (view.getHint() != null ? " (" + view.getHint() + ")" : ""));
        }
        System.out.println("  city dialog: " + String.join(", ", activity.mCitiesName));
        assertEquals("Петропавловск", activity.mCitiesName[0]);
    }
}
