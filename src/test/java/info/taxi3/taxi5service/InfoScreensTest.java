/*
 * Robolectric tests of the secondary screens: the news list, the about screen, rating, the driver
 * agreement, and the navigation drawer's share and exit items. A user is signed in before each
 * test. Each test checks the text shown or what the test server received. Where a screen works
 * asynchronously, the test waits for a visible result first.
 */
package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.drawerlayout.widget.DrawerLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends ServerTestSupport {

    @Before
    public void user() {
        signIn();
    }

    @Test
    public void newsScreenListsTheNewsTitles() {
        aNewsActivity news = Robolectric.buildActivity(aNewsActivity.class).setup().get();
        // The adapter is set only once the news has loaded, so the test waits for it before
        // counting.
        waitUntil(() -> news.lvNews.getAdapter() != null);
        assertEquals(1, news.lvNews.getAdapter().getCount());
        assertEquals("Новая услуга: доставка посылок по городу", news.lvNews.getAdapter().getItem(0));
    }

    @Test
    public void aboutScreenShowsNameAndVersion() {
        aAboutActivity about = Robolectric.buildActivity(aAboutActivity.class).setup().get();
        assertEquals("Такси", text(about, R.id.tvAboutName));
        assertEquals("Версия 86", text(about, R.id.tvAboutVersion));
    }

    @Test
    public void ratingIsSentOnlyWithAStarAndStopsTheOffer() throws Exception {
        aRatingActivity rating = Robolectric.buildActivity(aRatingActivity.class).setup().get();
        // Without a star, sending only shows a toast, and nothing reaches the server.
        rating.findViewById(R.id.btnSendRating).performClick();
        assertEquals("Поставьте оценку...", lastToast());
        assertTrue(server.reviews().isEmpty());

        ((RatingBar) rating.findViewById(R.id.rbRating)).setRating(4);
        ((EditText) rating.findViewById(R.id.etRatingComment)).setText(" Хорошо ");
        // With 4 stars the review is sent. The activity finishes once the reply arrives, which is
        // why the test waits on isFinishing.
        rating.findViewById(R.id.btnSendRating).performClick();
        waitUntil(rating::isFinishing);
        assertEquals("Спасибо за отзыв", lastToast());
        JSONObject review = server.reviews().get(0);
        assertEquals("4", review.getString("rating"));
        // The comment is sent trimmed, so " Хорошо " arrives as "Хорошо".
        assertEquals("Хорошо", review.getString("comment"));
        assertEquals(PHONE, review.getString("phone_number"));
        // MYREVIEW set to 1 is the flag that stops the rating offer on the main screen.
        assertEquals(1, rating.getSharedPreferences("MYSHAREDPREF", Context.MODE_PRIVATE).getInt("MYREVIEW", 0));
    }

    @Test
    public void driverAgreementSendsTheRequest() throws Exception {
        aDrvAgreement agreement = Robolectric.buildActivity(aDrvAgreement.class).setup().get();
        agreement.findViewById(R.id.btnDrvAccept).performClick();
        // The request is sent asynchronously, so the test waits for the confirmation text before
        // reading what the server stored.
        waitUntil(() -> text(agreement, R.id.tvDrvMessage).equals("Заявка принята. Мы вам перезвоним."));
        JSONObject request = server.driverRequests().get(0);
        assertEquals(PHONE, request.getString("phone_number"));
        assertEquals("Иван", request.getString("name"));
    }

    @Test
    public void drawerSharesAndExitsAfterAsking() {
        aMainNavActivity main = Robolectric.buildActivity(aMainNavActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_share));
        ShortcutsTest.assertShareChooser(main);

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_exit));
        // Answering the exit question with the negative button keeps the activity running.
        answerQuit(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        // Back first closes an open drawer, then asks once
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // The shown-dialog count is taken before Back. With the drawer open, Back only closes the
        // drawer and adds no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.onBackPressed();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        drawer.closeDrawer(Gravity.START, false);
        // With the drawer closed, Back shows exactly one new dialog, the exit question. Confirming
        // it finishes the activity.
        main.onBackPressed();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        answerQuit(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /**
     * This helper checks that the latest dialog is the exit question, then presses the given
     * button on it.
     */
    static void answerQuit(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Выйти из приложения?", shadowOf(dialog).getTitle().toString());
        press(dialog, button);
    }
}
