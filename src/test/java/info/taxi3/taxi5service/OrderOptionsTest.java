/*
 * Robolectric tests of the main screen's order options. Before each test a VOKZAL to AIRPORT route
 * is set and the test waits for its 1038 ₸ cost. The tests toggle extra attributes, pick a
 * surcharge, move the slider and choose a delivery kind, checking the cost after each step. They
 * then select payment kinds and add a card through aPayActivity, whose result is passed back to
 * the main screen.
 */
package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderOptionsTest extends MainScreenSupport {

    @Before
    public void routeFromStationToAirport() {
        startMain();
        setPoint(0, VOKZAL);
        setPoint(1, AIRPORT);
        waitCost("1038 ₸"); // 1093 - 5%
    }

    @Test
    public void attributesToggleIdsNamesCostAndCommentReminder() {
        ListView list = openDialog(R.id.tvOtherParams);
        clickRow(list, 1); // "Перевозка животных", +200
        // The +200 attribute is discounted too: (1093 + 200) - 5% gives 1228.
        waitCost("1228 ₸");
        clickRow(list, 2); // "Другое", needs a comment
        // Selected ids are joined by ';' in click order. Clicking "Другое" again removes it,
        // leaving "2", and the third click selects it once more.
        assertEquals("2;3", main.mSelectedOrderAttributesID);
        assertEquals("Перевозка животных; Другое; ", text(main, R.id.tvOtherParams));
        clickRow(list, 2);
        assertEquals("2", main.mSelectedOrderAttributesID);
        clickRow(list, 2);

        // Child 1 of the list's parent is the OK button. Pressing it with "Другое" selected shows
        // the comment reminder toast, and the dialog still closes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) list.getParent()).getChildAt(1).performClick(); // OK
        assertEquals("Оставьте комментарий:\nОпишите в примечании, что нужно", lastToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void surchargeSliderAndDeliveryAddToTheCostAndTheOrder() throws Exception {
        clickRow(openDialog(R.id.btnUpCostMenu), 1);
        assertEquals("+100 ₸", text(main, R.id.btnUpCostMenu));
        assertEquals("Надбавка 100 ₸", text(main, R.id.tvUpCostInfo));
        // (1093 + 100) - 5% gives 1133.
        waitCost("1133 ₸");

        SeekBar slider = main.findViewById(R.id.sbChangeCost);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // A user move to 34 lands on 30. The 30 is added after the discount, 1133 + 30 = 1163, and
        // the info shows "+30".
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 34, true);
        assertEquals(30, slider.getProgress());
        assertEquals("1163 ₸", text(main, R.id.btnCost));
        assertEquals("+30", text(main, R.id.tvUpCostInfo));

        clickRow(openDialog(R.id.llSelectDeliveryItem), 1);
        assertEquals("Посылка", text(main, R.id.txtSelectDeliveryItem));
        assertEquals("+400 ₸ к поездке", text(main, R.id.tvDeliveryCostInfo));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvDeliveryCostInfo).getVisibility());
        ImageView icon = main.findViewById(R.id.imgSelectDeliveryItem);
        assertEquals(R.drawable.box_br, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // (1093 + 100 + 400) - 5% is 1513, plus the slider's 30 gives 1543.
        waitCost("1543 ₸"); // (1093 + 100 + 400) - 5%, and the slider's 30

        createAndConfirm();
        assertEquals("1543", server.orders().get(0).getString("total_cost"));
        // After the order is placed, the slider and upCostOrder are both reset to 0.
        assertEquals(0, slider.getProgress());
        assertEquals(0, (int) main.upCostOrder);
    }

    @Test
    public void paymentKindsAndACardAddedThroughThePayScreen() {
        clickRow(openDialog(R.id.llSelectTypePay), 1);
        assertEquals("Kaspi", text(main, R.id.txtSelectTypePay));

        // Row 2 starts aPayActivity for a result with REASON "NEWCARD" rather than selecting a
        // payment kind.
        clickRow(openDialog(R.id.llSelectTypePay), 2); // "Добавить карту", id 0
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(aPayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("NEWCARD", started.intent.getStringExtra("REASON"));

        aPayActivity pay = Robolectric.buildActivity(aPayActivity.class, started.intent).setup().get();
        // This number is rejected with a toast and the pay screen stays open. The next number is
        // accepted and the screen finishes.
        enterCard(pay, "4111 1111 1111 1112");
        waitUntil(() -> lastToast().equals("Неверный номер карты"));
        assertFalse(pay.isFinishing());
        enterCard(pay, "4111 1111 1111 1111");
        waitUntil(pay::isFinishing);
        assertEquals("Карта добавлена", lastToast());
        // The server stores only the masked form of the card number.
        assertEquals("**** 1111", server.cards().get(0).optString("card_number"));
        Intent result = shadowOf(pay).getResultIntent();
        assertEquals("PAYACTIVITY", result.getStringExtra("NAMEACTIVITY"));

        // The pay screen's result is handed to the main screen, which reloads its cards until four
        // entries are listed. Row 3 is the new card, with token id 1.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitUntil(() -> main.creditCardsAdapter.getCount() == 4);
        clickRow(openDialog(R.id.llSelectTypePay), 3);
        assertEquals("**** 1111", text(main, R.id.txtSelectTypePay));
        assertEquals(1, (int) main.mSelectedTokenID);
    }

    /**
     * Fills in the number with a fixed expiry and CVC, then presses the add button. The caller
     * waits for the outcome.
     */
    static void enterCard(aPayActivity pay, String number) {
        ((EditText) pay.findViewById(R.id.etCardNumber)).setText(number);
        ((EditText) pay.findViewById(R.id.etCardExpiry)).setText("12/99");
        ((EditText) pay.findViewById(R.id.etCardCVC)).setText("123");
        pay.findViewById(R.id.btnAddCard).performClick();
    }
}
