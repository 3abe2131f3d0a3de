/*
 * Lists the phone's saved order templates and lets the user choose one or delete one. Loading and
 * deletion run on background threads that post their results back through the handler. The rows
 * and their click positions come from ordersTemplatesArray, which only loadTemplatesList replaces.
 * A tap stores the template id and opens a dialog. Its choice either returns that id to the caller
 * or starts deleteTemplate, which on success sets needCreateShortcuts and reloads. The result
 * intent always carries that flag, and Back after a deletion still returns a result.
 */
package info.taxi3.taxi5service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class aMyOrderTemplateActivity extends AppCompatActivity {

    private static final String TAG = "MyLog";

    ListView lvOrderTemplates;

    cMainSettings mainSettings;


    Handler h = new Handler();

    ArrayList<cOrderTemplate> ordersTemplatesArray = new ArrayList<>();

    String mPhone = "";

    // шаблон, выбранный в списке
    int mSelectedTemplateID = 0;

    // после удаления шаблона главный экран должен пересоздать ярлыки
    boolean needCreateShortcuts = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_template);

        mainSettings = new cMainSettings(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once; an absent preference gives an empty phone, which is sent as is to the server.
        mPhone = sp.getString("Taxi_Service_Phone", "");

        lvOrderTemplates = (ListView) findViewById(R.id.lvOrderTemplates);

        lvOrderTemplates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index ordersTemplatesArray, the same list the current adapter was
                // built from.
                cOrderTemplate template = ordersTemplatesArray.get(position);
                mSelectedTemplateID = template.id;
                openTemplateMenu(template.title);
            }
        });

        runThreadgetTemplates();
    }

    void openTemplateMenu(String title) {

        final ArrayList<cBasicMenu> menuItems = new ArrayList<>();
        menuItems.add(new cBasicMenu("Выбрать", cBasicMenuAdapter.TYPE_SELECT));
        menuItems.add(new cBasicMenu("Удалить", cBasicMenuAdapter.TYPE_DELETE));

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        builder.setTitle(title);
        // Clicks are dispatched by each item's type, not its position, so reordering menuItems
        // keeps the actions right.
        builder.setAdapter(new cBasicMenuAdapter(this, menuItems), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (menuItems.get(which).getType()) {
                    case cBasicMenuAdapter.TYPE_SELECT:
                        returnResult(mSelectedTemplateID);
                        break;
                    case cBasicMenuAdapter.TYPE_DELETE:
                        runThreadDeleteTemplate();
                        break;
                }
                // Dismissed after either choice; a delete carries on in its own thread after the
                // dialog is gone.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    void returnResult(int idOrderTemplate) {
        Intent intent = new Intent();
        intent.putExtra("NAMEACTIVITY", "ORDERSTEMPLATES");
        intent.putExtra("IDORDERTEMPLATE", idOrderTemplate);
        // True once any delete in this screen has returned code 0.
        intent.putExtra("NEEDCREATESHORTCUTS", needCreateShortcuts);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // без удалений возвращать нечего
        if (needCreateShortcuts) {
            // Template id 0 is sent because no template was chosen; it goes out only so the flag
            // reaches the caller.
            returnResult(0);
        } else {
            super.onBackPressed();
        }
    }

    private void runThreadgetTemplates() {
        Thread thread = new Thread(getTemplates);
        thread.start();
    }

    private void runThreadDeleteTemplate() {
        Thread thread = new Thread(deleteTemplate);
        thread.start();
    }

    // ответ GetOrderTemplates.php: {"data":[{"count":n},{"templates":[{"template","id","description"}]}]}
    Runnable getTemplates = new Runnable() {

        public void run() {

            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() + "/GetOrderTemplates.php?phone="
                    + Uri.encode(mPhone);
            Log.d(TAG, URL_API);

            final ArrayList<cOrderTemplate> templates = new ArrayList<>();

            try {

                // Network read and JSON parsing both run here, off the UI thread; the list is
                // built locally and handed over only through the handler.
                JSONArray dataJsonArr = cMainSettings.readJson(URL_API).getJSONArray("data");

                // When count is 0 the templates element is not read. An empty list is still
                // posted, which triggers the no-templates toast.
                if (dataJsonArr.getJSONObject(0).getInt("count") > 0) {

                    JSONArray jsonTemplates = dataJsonArr.getJSONObject(1).getJSONArray("templates");

                    for (int i = 0; i < jsonTemplates.length(); i++) {
                        JSONObject step = jsonTemplates.getJSONObject(i);
                        // A missing id, template or description in any entry sends the whole load
                        // to the catch, leaving the shown list unchanged.
                        templates.add(new cOrderTemplate(step.getInt("id"), step.getString("template"), step.getString("description")));
                    }
                }

                h.post(new Runnable() {
                    public void run() {
                        loadTemplatesList(templates);
                    }
                });

            }
            catch (Exception e) {

                h.post(new Runnable() {
                    public void run() {
                        showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }
                });

                e.printStackTrace();

            }
        }
    };

    // ответ DeleteOrderTemplate.php: {"data":[{"code":0},{"message":"..."}]}
    Runnable deleteTemplate = new Runnable() {

        public void run() {

            // The id is read when the thread runs, so it is the template tapped most recently.
            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() + "/DeleteOrderTemplate.php?id="
                    + mSelectedTemplateID;
            Log.d(TAG, URL_API);

            try {

                JSONArray dataJsonArr = cMainSettings.readJson(URL_API).getJSONArray("data");

                final int code = dataJsonArr.getJSONObject(0).getInt("code");
                final String message = dataJsonArr.getJSONObject(1).getString("message");

                h.post(new Runnable() {
                    public void run() {
                        showToast(message, mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                        // Only code 0 counts as success: the flag is set and the list is reloaded.
                        // Any other code just shows the server's message.
                        if (code == 0) {
                            needCreateShortcuts = true;
                            runThreadgetTemplates();
                        }
                    }
                });

            }
            catch (Exception e) {

                h.post(new Runnable() {
                    public void run() {
                        showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }
                });

                e.printStackTrace();

            }
        }
    };

    void loadTemplatesList(ArrayList<cOrderTemplate> templates) {

        // Runs on the UI thread through the handler, so this swap cannot race the item click
        // listener.
        ordersTemplatesArray = templates;

        lvOrderTemplates.setAdapter(new cOrderTemplateAdapter(this, ordersTemplatesArray));

        if (ordersTemplatesArray.size() == 0) {
            // An empty list still gets a fresh adapter, which clears any rows left from before a
            // delete.
            showToast("У Вас нет шаблонов заказа", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void showToast(String sToastMessage, int iPosition, int iDuration) {
        aGetCodeActivity.showToast(this, sToastMessage, iPosition, iDuration);
    }

}
