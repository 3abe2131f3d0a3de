package info.taxi3.taxi5service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;

/**
 * Main screen of the app. It holds the navigation drawer, the route point list whose row buttons
 * call back through cRoutePointsListAdapter, and the order form. Network work runs on plain
 * threads started by the runThread* methods.
 */
public class aMainNavActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        TextToSpeech.OnInitListener, cRoutePointsListAdapter.customButtonListener {

    cMainSettings mainSettings;

    SharedPreferences sPref;

    //UI элементы 
    DrawerLayout drawer;
    TextView tvSkidkaInfo;
    TextView tvUpCostInfo;
    TextView toastTV;

    ListView lvSelectedAddress;

    TextView txtSelectDayAndTime;

    TextView tvNote;

    cOrderTemplate myOrderTemplate;
    /**
     * Set to 1 once the form has been filled from a template.
     */
    Integer savedMyTemplate = 0;


    Boolean needCheckVersion = true;

    /**
     * Number of intermediate stops between FROM and TO. The code here sets it from 0 to 3.
     */
    Integer countStops = 0;

    //переменные для запроса стоимости
    Integer costOrder = 0;

    //параметры
    String mSelectedUpCost = "";
    Integer mSelectedUpCostID = 0;
    String mSelectedOrderAttributesID = "";

    String mSelectedOrderAttributes = "";


    //массивы 
    ArrayList<cRoutePoints> mRoutePointsArray;
    cRoutePointsListAdapter mRoutePointsAdapter;

    ArrayList<cOrderAttribute> mOrderAttributesArray;

    TextView btnCost;
    TextView btnUpCostMenu;

    LinearLayout llButtonsCost;

    View divider;

    ArrayList<cUpCostItem> upCostItemsArray;

    //доставка
    TextView tvOtherParams;
    TextView tvHighCost;

    String msgHighCostLabel;
    String msgHighCostDescr;
    Integer mAutoUpCostId = 0;

    /**
     * Zero means not chosen.
     */
    int setDate = 0;
    int setTime = 0;

    // фоновые задачи, запускаемые методами runThread*
    Runnable getSettings;
    Runnable getTemplate;
    Runnable checkVersionNumber;
    Runnable checkImportantNews;
    Runnable getTokenCard;
    Runnable getAttributesUnionItems;
    Runnable getOrderAttributesItems;
    Runnable saveToken;
    Runnable getUpCostItems;
    Runnable getCities;
    Runnable getDeliveryItems;
    Runnable runCreateOrder;
    Runnable runCreateOrderShortCut;
    Runnable runSaveTemplateOrder;
    Runnable getTooltips;
    Runnable getTemplates;
    Runnable checkUser;
    Runnable getCurrentOrdersInfo;

    /**
     * Each runThread* method starts a new plain thread on every call. Nothing stops the same task
     * from running twice at once. With no connection it only shows a short centred toast.
     */
    private void runThreadCreateOrder() {
        if (hasConnection(this)) {
            new Thread(runCreateOrder).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadCreateOrderShortCut(cOrderTemplate orderTemplate) {
        if (hasConnection(this)) {
            // The template is stored only when a connection exists. With no connection,
            // myOrderTemplate keeps its previous value.
            myOrderTemplate = orderTemplate;
            new Thread(runCreateOrderShortCut).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadSaveTemplateOrder() {
        if (hasConnection(this)) {
            new Thread(runSaveTemplateOrder).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadCheckVersion() {
        if (hasConnection(this)) {
            new Thread(checkVersionNumber).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadCheckImportantNews() {
        if (hasConnection(this)) {
            new Thread(checkImportantNews).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadCheckUsers() {
        if (hasConnection(this)) {
            new Thread(checkUser).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadgetOrderAttributesItems() {
        if (hasConnection(this)) {
            new Thread(getOrderAttributesItems).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadgetGetTokenCard() {
        if (hasConnection(this)) {
            new Thread(getTokenCard).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadgetUpCostItems() {
        if (hasConnection(this)) {
            new Thread(getUpCostItems).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadgetAttributesUnionItems() {
        if (hasConnection(this)) {
            new Thread(getAttributesUnionItems).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadgetCities() {
        if (hasConnection(this)) {
            new Thread(getCities).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    /**
     * Unlike the other starters, any exception while starting the settings thread or showing the
     * toast is swallowed here.
     */
    private void runThreadgetSettings() {
        try {
            if (hasConnection(this)) {
                new Thread(getSettings).start();
            } else {
                showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
            }
        } catch (Exception r) {

        }
    }

    private void runThreadgetTemplates() {
        if (hasConnection(this)) {
            new Thread(getTemplates).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadgetTooltips() {
        if (hasConnection(this)) {
            new Thread(getTooltips).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runSaveToken() {
        if (hasConnection(this)) {
            new Thread(saveToken).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadgetDeliveryItems() {
        if (hasConnection(this)) {
            new Thread(getDeliveryItems).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadgetTemplate() {
        if (hasConnection(this)) {
            new Thread(getTemplate).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    private void runThreadgetCurrentOrdersInfo() {
        if (hasConnection(this)) {
            new Thread(getCurrentOrdersInfo).start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    // 1, если новость с этим ключом уже отмечена как показанная
    private int loadNewsStatus(String newsKey) {
        // Preferences come from this activity's own file. A missing key reads as "" and gives 0.
        // Any non-empty stored value counts as shown.
        sPref = getPreferences(MODE_PRIVATE);
        return sPref.getString(newsKey, "").length() > 0 ? 1 : 0;
    }

    /**
     * Always stores "1". commit writes synchronously on the calling thread.
     */
    private void saveNewsStatus(String newsKey) {
        sPref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(newsKey, String.valueOf(1));
        ed.commit();
    }


    @Override
    public void onBackPressed() {
        try {
            if (drawer.isDrawerVisible(drawer))
                drawer.closeDrawer(Gravity.START);
            else {
                openQuitDialog();
            }
            openQuitDialog();
        } catch (Exception e) {
            openQuitDialog();
        }
    }

    /**
     * Yes closes the app through CloseApp, and No only dismisses the dialog.
     */
    private void openQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                aMainNavActivity.this);
        builder.setTitle(
                getResources().getString(R.string.Exit)).setIcon(
                R.drawable.b_exit_grey).setPositiveButton(
                getResources().getString(R.string.Yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CloseApp();

                    }
                }).setNegativeButton(getResources().getString(R.string.No),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Answering No clears needCheckVersion for this instance only. The field is not saved, so it
     * is true again when the activity is recreated.
     */
    private void openUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(aMainNavActivity.this);
        builder.setTitle(getResources().getString(R.string.Attention));
        builder.setMessage("Вы используете устаревшую версию приложения. Рекомендуем обновить. Сделать это сейчас?");
        builder.setIcon(R.drawable.b_info_grey);
        builder.setPositiveButton(getResources().getString(R.string.Yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mainSettings.PM_PATH()));
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.No),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        needCheckVersion = false;
                    }
                });
        builder.show();
    }

    private void openOrderDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(aMainNavActivity.this);
        builder.setTitle("Оформить заказ?").setIcon(R.drawable.b_taxi_grey);
        builder.setPositiveButton(getResources().getString(R.string.Yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        runThreadCreateOrder();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.No),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * The only choices are opening the store page or closing the app.
     */
    private void openCriticalUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(aMainNavActivity.this);
        builder.setTitle(getResources().getString(R.string.Attention));
        builder.setMessage("Работа в текущей версии невозможна. Необходимо обновить приложение.");
        builder.setPositiveButton("Обновить",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mainSettings.PM_PATH()));
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton("Выйти",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CloseApp();
                    }
                });


        builder.show();
    }

    private void showWarningDialog(String strInfo, String strTitle) {
        AlertDialog.Builder bWarningDialog =
                new AlertDialog.Builder(aMainNavActivity.this);

        bWarningDialog.setIcon(R.drawable.b_info_grey);
        bWarningDialog.setTitle(strTitle);
        bWarningDialog.setMessage(strInfo);
        bWarningDialog.setNeutralButton(getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        bWarningDialog.show();
    }

    /**
     * The dialog cannot be dismissed by back or outside touch. OK opens the system application
     * settings, and any failure to start that screen is ignored.
     */
    private void showMessageAndAllowPush(String title, String msg, Integer image) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(msg)
                .setIcon(image)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        });
        builder.create().show();
    }


    /**
     * Same as showMessageAndAllowPush, except that OK only dismisses the dialog.
     */
    private void showMessage(String title, String msg, Integer image) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(msg)
                .setIcon(image)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }

    /**
     * A gravity of 0 means top and 1 means centre. A length of 0 means short and 1 means long. Any
     * other value leaves the Toast default. toastTV is overwritten on every call.
     */
    private void showToast(String msg, int gravity, int length) {
        LayoutInflater infl = getLayoutInflater();
        View layout = infl.inflate(R.layout.toast,
                null);
        Toast toast = new Toast(this);
        if (gravity == 0) toast.setGravity(Gravity.TOP, 0, 0);
        if (gravity == 1) toast.setGravity(Gravity.CENTER, 0, 0);
        if (length == 0) toast.setDuration(Toast.LENGTH_SHORT);
        if (length == 1) toast.setDuration(Toast.LENGTH_LONG);
        toastTV = layout.findViewById(R.id.TV1);
        toastTV.setText(msg);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Fills the form from a saved template. It resets the form first, then builds the route either
     * from the template's route point list or, when that list is empty, from its flat address,
     * stop and destination strings.
     */
    private void showOrderFromTemplate(cOrderTemplate orderTemplate) {
        savedMyTemplate = 1;

        clearForm();
        mRoutePointsArray.clear();
        tvNote.setText(orderTemplate.getComment());
        //формируем список адресов
        if (orderTemplate.getRoutePoints().size() > 0) {
            // The count assumes exactly one FROM and one TO point around the stops, so four points
            // give 2 stops. A single-point list gives -1, and the TO button logic below then
            // treats it as fewer than three stops.
            countStops = orderTemplate.getRoutePoints().size() - 2;

            for (cRoutePoints p : orderTemplate.getRoutePoints()) {
                // Directions are compared exactly. A point with any direction other than FROM,
                // STOP1 to STOP3 or TO is still added, with its display flags left as they came.
                if (p.getDirection().equals("FROM")) {
                    p.setShowDel(false);
                    p.setShowAdd(false);
                }

                if (p.getDirection().equals("STOP1")) {
                    p.setShowDel(true);
                    p.setShowAdd(false);
                }

                if (p.getDirection().equals("STOP2")) {
                    p.setShowDel(true);
                    p.setShowAdd(false);
                }

                if (p.getDirection().equals("STOP3")) {
                    p.setShowDel(true);
                    p.setShowAdd(false);
                }

                if (p.getDirection().equals("TO")) {
                    // The TO point offers the add button only while there are fewer than three
                    // stops. At three stops it offers delete instead, so the route never grows
                    // past STOP3.
                    if (countStops == 3) {
                        p.setShowDel(true);
                        p.setShowAdd(false);
                    } else {
                        p.setShowDel(false);
                        p.setShowAdd(true);
                    }
                }

                // Template points are added as the same objects, so the display flags set above
                // are also changed on the template's own route points.
                mRoutePointsArray.add(p);
            }
        } else {
            // The flat template carries only whole address text, so each point gets it as its
            // name, with empty street, house and porch.
            cRoutePoints myRoutePoint = new cRoutePoints();
            myRoutePoint.setName(orderTemplate.getAddress());
            myRoutePoint.setStreet("");
            myRoutePoint.setHouse("");
            myRoutePoint.setPorch("");
            myRoutePoint.setDirection("FROM");
            myRoutePoint.setType("point");
            myRoutePoint.setShowDel(false);
            myRoutePoint.setShowAdd(false);
            mRoutePointsArray.add(myRoutePoint);

            // Stops count only as an unbroken chain. Stop2 counts only when stop1 is non-empty,
            // and stop3 only when stop2 is. For example, stop1 "" with stop2 "X" gives 0 stops,
            // and "X" is not added. Counting starts from 0 because clearForm has just reset
            // countStops.
            if (orderTemplate.getStop1().length() > 0) {
                countStops++;
                if (orderTemplate.getStop2().length() > 0) {
                    countStops++;
                    if (orderTemplate.getStop3().length() > 0) {
                        countStops++;
                    }
                }
            }

            if (countStops > 0) {
                myRoutePoint = new cRoutePoints();
                myRoutePoint.setName(orderTemplate.getStop1());
                myRoutePoint.setStreet("");
                myRoutePoint.setHouse("");
                myRoutePoint.setPorch("");
                myRoutePoint.setDirection("STOP1");
                myRoutePoint.setType("point");
                myRoutePoint.setShowDel(true);
                myRoutePoint.setShowAdd(false);
                mRoutePointsArray.add(myRoutePoint);
            }

            if (countStops > 1) {
                myRoutePoint = new cRoutePoints();
                myRoutePoint.setName(orderTemplate.getStop2());
                myRoutePoint.setStreet("");
                myRoutePoint.setHouse("");
                myRoutePoint.setPorch("");
                myRoutePoint.setDirection("STOP2");
                myRoutePoint.setType("point");
                myRoutePoint.setShowDel(true);
                myRoutePoint.setShowAdd(false);
                mRoutePointsArray.add(myRoutePoint);
            }

            if (countStops > 2) {
                myRoutePoint = new cRoutePoints();
                myRoutePoint.setName(orderTemplate.getStop3());
                myRoutePoint.setStreet("");
                myRoutePoint.setHouse("");
                myRoutePoint.setPorch("");
                myRoutePoint.setDirection("STOP3");
                myRoutePoint.setType("point");
                myRoutePoint.setShowDel(true);
                myRoutePoint.setShowAdd(false);
                mRoutePointsArray.add(myRoutePoint);
            }

            myRoutePoint = new cRoutePoints();
            myRoutePoint.setName(orderTemplate.getAddressdest());
            myRoutePoint.setStreet("");
            myRoutePoint.setHouse("");
            myRoutePoint.setPorch("");
            myRoutePoint.setDirection("TO");
            myRoutePoint.setType("point");

            if (countStops == 3) {
                myRoutePoint.setShowDel(true);
                myRoutePoint.setShowAdd(false);
            } else {
                myRoutePoint.setShowDel(false);
                myRoutePoint.setShowAdd(true);
            }

            mRoutePointsArray.add(myRoutePoint);
        }

        mRoutePointsAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnItems(lvSelectedAddress);

        mSelectedUpCostID = 0;

        tvUpCostInfo.setVisibility(View.GONE);

        Drawable img;
        img = getResources().getDrawable(R.drawable.arrows_right_br);
        btnUpCostMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

        // When several items are marked main, the last one sets the button text. Unlike clearForm,
        // the arrow icon is always shown here, whatever the item's ID.
        for (cUpCostItem u : upCostItemsArray) {
            if (u.getMain() == 1) btnUpCostMenu.setText(u.getTitleBtn());
        }

        // Route analysis starts only after the point list and the up-cost button are rebuilt.
        runThreadAnalizeRoute();

        //оформить приобретение
        llButtonsCost.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    /**
     * Returns every order parameter to its empty state: cost, up-cost, attributes, stop count,
     * delivery item, date and time. It hides the cost row and info labels, then rebuilds the
     * address list.
     */
    private void clearForm() {
        costOrder = 0;
        mAutoUpCostId = 0;
        btnCost.setText("");
        tvNote.setText("");
        tvOtherParams.setText("");
        countStops = 0;
        tvUpCostInfo.setVisibility(View.GONE);
        tvSkidkaInfo.setVisibility(View.GONE);
        tvHighCost.setVisibility(View.GONE);

        //параметры заказа при доствке
        msgHighCostLabel = "";
        msgHighCostDescr = "";
        mSelectedUpCost = "";
        mSelectedUpCostID = 0;
        mSelectedOrderAttributesID = "";
        mSelectedOrderAttributes = "";

        // The checked state is cleared in place at the same moment as the attribute ID and text
        // strings, so the selection and its summary stay in step.
        for (int i = 0; i < mOrderAttributesArray.size(); i++) {
            mOrderAttributesArray.get(i).setChecked(false);
        }

        for (cUpCostItem u : upCostItemsArray) {
            if (u.getMain() == 1) {
                btnUpCostMenu.setText(u.getTitleBtn());
                // A main up-cost item with a positive ID gets no arrow. An ID of zero or below
                // keeps the arrow icon.
                if (u.getID() > 0) {
                    btnUpCostMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    Drawable img = getResources().getDrawable(R.drawable.arrows_right_br);
                    btnUpCostMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                }
            }
        }

        llButtonsCost.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        clearDeliveryItem();

        // Zero for both, together with the "now" label, means no date or time has been picked.
        setDate = 0;
        setTime = 0;

        txtSelectDayAndTime.setText("сейчас");

        // This runs last in the reset. showOrderFromTemplate clears mRoutePointsArray right after
        // calling clearForm, so any points placed there by this call are replaced by the
        // template's points.
        prepareAddressList();

    }

}
