/*
 * Covers order templates from both ends. One part saves the main screen's route as a template
 * through the action bar popup and loads a picked template back into the route. The other is the
 * template list screen, which selects and deletes templates. Route points are set directly on
 * mRoutePointsArray, the popup is found as the newest window view, and the name prompt is the
 * latest AlertDialog. Saved and deleted templates are checked in the local TaxiServer's store.
 * Results go back to the main screen as intents whose NAMEACTIVITY is ORDERSTEMPLATES.
 */
package info.taxi3.taxi5service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest extends ServerTestSupport {

    aMainNavActivity main;

    void startMain() {
        signIn();
        main = Robolectric.buildActivity(aMainNavActivity.class).setup().get();
        waitUntil(() -> main.rlLoading.getVisibility() == View.GONE);
    }

    /**
     * Writes the FROM street and house and the TO name and street straight into the route points.
     * An empty string leaves that side without a street, which the refusal test needs.
     */
    void route(String fromStreet, String toStreet) {
        main.mRoutePointsArray.get(0).setStreet(fromStreet);
        main.mRoutePointsArray.get(0).setHouse("12");
        main.mRoutePointsArray.get(1).setName("Вокзал");
        main.mRoutePointsArray.get(1).setStreet(toStreet);
    }

    /** Opens the templates popup from the action bar and taps its item with this id. */
    void templatesPopup(int itemId) {
        // Selecting the templates action item shows the popup as the newest view held by the
        // window manager, and find digs its ListView out of that view.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mnuMenuTemplateHome));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            // Clicks every row with the id; when none matches, nothing is clicked and the test
            // fails later on what it expected.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) menu.performItemClick(null, i, i);
        }
    }

    void nameTemplate(String name) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.input_text)).setText(name);
        press(prompt, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void addToTemplatesSavesTheRouteUnderItsName() throws Exception {
        startMain();
        route("улица Абая", "улица Вокзальная");
        templatesPopup(R.id.MENU_ADD_TO_TEMPLATE_ID);
        // The characters & and ? are removed from the name, so "Дом&?" is saved as "Дом", and a
        // name made only of them counts as missing in the refusal test.
        nameTemplate("Дом&?");
        waitUntil(() -> lastToast().equals("Шаблон сохранён"));
        JSONObject saved = server.templates().get(0);
        assertEquals("Дом", saved.getString("name_template"));
        // The template stores the origin as street and house joined by ", ", and the destination
        // by its name.
        assertEquals("улица Абая, 12", saved.getString("address"));
        assertEquals("Вокзал", saved.getString("addressdest"));
        assertEquals(PHONE, saved.getString("phone"));
    }

    @Test
    public void routeWithoutStreetsOrNameIsNotSaved() {
        startMain();
        route("улица Абая", "");
        templatesPopup(R.id.MENU_ADD_TO_TEMPLATE_ID);
        // A route missing either street is refused with the noaddress string, and no name prompt
        // is needed.
        assertEquals(main.getString(R.string.noaddress), lastToast());

        route("", "улица Вокзальная");
        templatesPopup(R.id.MENU_ADD_TO_TEMPLATE_ID);
        assertEquals(main.getString(R.string.noaddress), lastToast());

        route("улица Абая", "улица Вокзальная");
        templatesPopup(R.id.MENU_ADD_TO_TEMPLATE_ID);
        nameTemplate("&?");
        assertEquals("Не указано название шаблона", lastToast());
        assertTrue(server.templates().isEmpty());
    }

    @Test
    public void pickedTemplateFillsTheFormAndIsAnalysed() throws Exception {
        int id = saveTemplate("Дом");
        startMain();
        templatesPopup(R.id.MENU_MY_TEMPLATE_ID);
        // Picking the my-templates item starts aMyOrderTemplateActivity for a result. The test
        // answers that request itself with the template id instead of driving the screen.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(aMyOrderTemplateActivity.class.getName(), request.getComponent().getClassName());

        shadowOf(main).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("NAMEACTIVITY", "ORDERSTEMPLATES").putExtra("IDORDERTEMPLATE", id));
        // Polling the cost button waits out both the template load and the cost analysis for the
        // template's three points.
        waitUntil(() -> text(main, R.id.btnCost).equals("603 ₸")); // the stand-in finds the points by their text
        assertEquals(3, main.mRoutePointsArray.size());
        assertEquals("улица Абая, 12", main.mRoutePointsArray.get(0).getFullName());
        assertEquals("Центральный рынок", main.mRoutePointsArray.get(1).getFullName());
        assertEquals("Железнодорожный вокзал", main.mRoutePointsArray.get(2).getFullName());
    }

    aMyOrderTemplateActivity myTemplates() {
        aMyOrderTemplateActivity activity = Robolectric.buildActivity(aMyOrderTemplateActivity.class).setup().get();
        waitUntil(() -> activity.lvOrderTemplates.getAdapter() != null);
        return activity;
    }

    void tapTemplate(aMyOrderTemplateActivity activity, int position, int action) {
        activity.lvOrderTemplates.performItemClick(null, position, position);
        // Tapping a template opens an action list dialog. These tests use item 0 to select the
        // template and item 1 to delete it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    @Test
    public void myTemplatesListsThePhonesTemplatesAndSelectsOne() throws Exception {
        signIn();
        saveTemplate("Дом");
        int work = saveTemplate("Работа");
        aMyOrderTemplateActivity activity = myTemplates();
        assertEquals(2, activity.lvOrderTemplates.getAdapter().getCount());
        // Position 1 is the second template saved, so this list keeps creation order.
        assertEquals("Работа", ((cOrderTemplate) activity.lvOrderTemplates.getAdapter().getItem(1)).title);

        tapTemplate(activity, 1, 0);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("ORDERSTEMPLATES", result.getStringExtra("NAMEACTIVITY"));
        assertEquals(work, result.getIntExtra("IDORDERTEMPLATE", 0));
    }

    @Test
    public void deletingATemplateAsksForNewShortcuts() throws Exception {
        signIn();
        myTemplates();
        // With no templates the screen toasts yet still sets its adapter, since myTemplates waited
        // for it.
        assertEquals("У Вас нет шаблонов заказа", lastToast());

        saveTemplate("Дом");
        int work = saveTemplate("Работа");
        aMyOrderTemplateActivity activity = myTemplates();
        tapTemplate(activity, 0, 1);
        // The deletion goes through the server, then the list reloads down to the one remaining
        // template.
        waitUntil(() -> activity.lvOrderTemplates.getAdapter().getCount() == 1);
        assertEquals("Шаблон удалён", lastToast());
        assertEquals(work, server.templates().get(0).getInt("id"));

        // Going back after a deletion returns no template id but sets NEEDCREATESHORTCUTS, which
        // ShortcutsTest shows the main screen using to rebuild its shortcuts.
        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("ORDERSTEMPLATES", result.getStringExtra("NAMEACTIVITY"));
        assertEquals(0, result.getIntExtra("IDORDERTEMPLATE", -1));
        assertTrue(result.getBooleanExtra("NEEDCREATESHORTCUTS", false));
    }
}
