package info.taxi3.taxi5service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;

/**
 * Main screen. It builds an order from route points and lets the user pick attributes, surcharge,
 * payment and delivery through dialogs. Each choice re-runs route analysis.
 */
public class aMainNavActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, TextToSpeech.OnInitListener, cRoutePointsListAdapter.customButtonListener {

    cMainSettings mainSettings;
//---[Views]
    TextView btnUpCostMenu;
    TextView tvOtherParams;
    TextView tvUpCostInfo;
    TextView tvDeliveryCostInfo;
//---[Adapters]
    cCreditCardAdapter creditCardsAdapter;
    cUpCostItemsAdapter upCostItemsAdapter;
    cOrderAttributeAdapter mOrderAttributeAdapter;
    cDeliveryItemsAdapter deliveryItemsAdapter;

    SharedPreferences sPref;
    Boolean needService;
    /**
     * Order ID handed to the order list as MYIDORDER.
     */
    Integer mIDOrder;
    /**
     * Checked attribute IDs joined by ";", e.g. "3;7", or "" when none are checked.
     */
    String mSelectedOrderAttributesID;
    /**
     * Checked attribute names, each followed by "; ".
     */
    String mSelectedOrderAttributes;
    Integer mSelectedUpCostID;
    String mSelectedUpCost;
    /**
     * Payment choice: a positive value is a saved card, 0 means add a new card, -2 selects kaspi.
     */
    Integer mSelectedTokenID;
    String mSelectedToken;
    Integer mSelectedDeliveryID;
    String mSelectedDeliveryTitle;
    ArrayList<cCreditCard> creditCardsArray;
    ArrayList<cUpCostItem> upCostItemsArray;
    ArrayList<cDeliveryItem> deliveryItemsArray;
    ArrayList<cRoutePoints> mRoutePointsArray;
    ArrayList<cOrderAttribute> mOrderAttributesArray;
    /**
     * Posted on a new background thread by runThreadAnalizeRoute.
     */
    Runnable runAnalizeRoute;

    /**
     * Popup offering "add current route to templates" and "open my templates".
     */
    public void showPopupTemplates(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v, Gravity.CENTER);

// menu_home_templates
        popupMenu.getMenuInflater().inflate(R.menu.menu_home_templates, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.MENU_ADD_TO_TEMPLATE_ID:
                        Boolean blStartAddressExists = false;
                        Boolean blFinishAddressExists = false;
                        // This assumes the route list holds at least one point; an empty list
                        // throws here. With a single point, start and finish are the same entry.
                        blStartAddressExists = mRoutePointsArray.get(0).getStreet().length() > 0;
                        blFinishAddressExists = mRoutePointsArray.get(mRoutePointsArray.size() - 1).getStreet().length() > 0;

                        // A template is offered only when both the first and the last point have a
                        // non-empty street.
                        if (blStartAddressExists & blFinishAddressExists)
                            PromptTemplateName();

                        else
                            showToast(getString(R.string.noaddress), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());

                        return true;
                    case R.id.MENU_MY_TEMPLATE_ID:
                        OpenOrdersTemplates();
                        return true;
                }
                // Unhandled items return false so the menu treats them as not consumed.
                return false;
            }
        });
        // MenuPopupHelper is used so that the menu icons are shown
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder)popupMenu.getMenu(), v);
        menuHelper.setForceShowIcon(true);
        menuHelper.setGravity(Gravity.CENTER);
        menuHelper.show();
    }

    public void OpenOrdersTemplates() {
        Intent intent = new Intent(aMainNavActivity.this, aMyOrderTemplateActivity.class);
        // Templates, address editing and the new-card form all use request code 1, so a result
        // cannot be told apart by request code alone.
        startActivityForResult(intent, 1);
    }

    /**
     * Every address field goes across as an extra. These key names must match what the map and
     * address screen reads.
     */
    public void OpenAddress(cRoutePoints address) {
        Intent intent = new Intent(aMainNavActivity.this, aMapsAndAddressActivity.class);
        intent.putExtra("DIRECTION", address.getDirection());
        intent.putExtra("TYPEADDRESS", address.getType());
        intent.putExtra("NAME", address.getName());
        intent.putExtra("STREET", address.getStreet());
        intent.putExtra("HOUSE", address.getHouse());
        intent.putExtra("PORCH", address.getPorch());
        intent.putExtra("COMMENT", address.getComment());
        intent.putExtra("LAT", address.getLat());
        intent.putExtra("LON", address.getLon());
        startActivityForResult(intent, 1);
    }

    public void CloseApp() {
        // needService is cleared before the activity finishes.
        needService = false;
        Intent intent = new Intent(this, aMainNavActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    private void openAbout() {
        Intent intent = new Intent(this, aAboutActivity.class);
        startActivity(intent);
    }

    private void openRating() {
        Intent intent = new Intent(this, aRatingActivity.class);
        startActivity(intent);
    }

    private void openOrder() {
        // Templates are fetched in the background before the order list opens. The current order
        // ID travels as MYIDORDER.
        runThreadgetTemplates();
        Intent intent = new Intent(this, aOrdersListActivity.class);
        intent.putExtra("MYIDORDER", mIDOrder);
        startActivity(intent);
    }

    private void openDriverRegistration() {
        Intent intent = new Intent(this, aDrvAgreement.class);
        startActivity(intent);
    }

    private void openNews() {
        Intent intent = new Intent(this, aNewsActivity.class);
        startActivity(intent);
    }

    public void openProfile() {
        Intent intent = new Intent(this, aProfileActivity.class);
        startActivity(intent);
    }

    private void openSetRatingDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.Attention));
        alert.setMessage("Вы можете оценить приложение и оставить свой отзыв. Сделать это сейчас?");
        alert.setIcon(R.drawable.b_info_grey);

        // Adding Yes Button
        alert.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openRatingActivity();
            }
        });

        // Adding No Button
        alert.setNegativeButton("В другой раз", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alert.setNeutralButton("Больше не предлагать", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sPref = getSharedPreferences(mainSettings.SHARED_PREF(), Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sPref.edit();
                // Stores MYREVIEW = 1 to record that the rating offer should not be repeated.
                // commit() writes before returning.
                ed.putInt("MYREVIEW", 1);
                ed.commit();
            }
        });

        alert.show();
    }

    private void openSaveTemplateDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.Attention));
        alert.setMessage("Сохранить заказ в шаблоны?");
        alert.setIcon(R.drawable.b_favorite_grey);

// Adding Yes Button
        alert.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PromptTemplateNameByCreateOrder();
            }
        });
// Adding No Button
        alert.setNegativeButton("В другой раз", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both "later" and "don't ask again" clear the form and go to the order list. Only
                // "Yes" leads to naming a template.
                clearForm();
                openOrder();
            }
        });
        alert.setNeutralButton("Больше не предлагать", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                sPref = getSharedPreferences(mainSettings.SHARED_PREF(), Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sPref.edit();
                // Stores MYORDERTEMPLATE = 1 so the preference records that the save-template
                // offer was declined for good. commit() writes before returning.
                ed.putInt("MYORDERTEMPLATE", 1);
                ed.commit();

                clearForm();
                openOrder();
            }
        });

        alert.show();
    }

    private void openRatingActivity() {
        Intent intent = new Intent(this, aRatingActivity.class);
        startActivity(intent);
    }

    /**
     * Dialog ids: 1 attributes, 2 surcharge, 3 payment, 4 delivery. The content view and listeners
     * are rebuilt each time a dialog is shown, and the listeners close over that dialog instance.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        switch (id) {
            case 1: // order attributes
                try {
                    ListView mOrderAttributesListView = new ListView(this);
                    mOrderAttributesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping a row flips that attribute's checked state, then both
                            // summaries are rebuilt from the whole list rather than patched. For
                            // example, checked items with IDs 3 and 7 named A and B give "3;7" for
                            // the IDs and "A; B; " for the text. IDs are joined with ";" and no
                            // trailing separator; names each end in "; ".
                            cOrderAttribute item = mOrderAttributesArray.get(position);
                            item.setChecked(!item.getChecked());
                            mOrderAttributesArray.set(position, item);
                            mOrderAttributeAdapter.notifyDataSetChanged();
                            mSelectedOrderAttributesID = "";
                            Boolean mustBeComment = false;
                            StringBuilder sb = new StringBuilder();
                            StringBuilder orderAttributesID = new StringBuilder();
                            for (int i = 0; i < mOrderAttributesArray.size(); i++) {
                                item = mOrderAttributesArray.get(i);
                                if (item.getChecked()) {
                                    sb.append(item.getName() + "; ");
                                    if (orderAttributesID.length() > 0)
                                        orderAttributesID.append(";");
                                    orderAttributesID.append(item.getID());
                                }
                            }

                            mSelectedOrderAttributesID = orderAttributesID.toString();

                            tvOtherParams.setText(sb);
                            mSelectedOrderAttributes = sb.toString();

                            // The route is analysed again on every toggle, not just on OK, so the
                            // figures follow each change.
                            runThreadAnalizeRoute();
                        }
                    });
                    try {
                        // If attaching the adapter fails, a toast is shown and the dialog is still
                        // built, with an empty list.
                        mOrderAttributesListView.setAdapter(mOrderAttributeAdapter);
                    } catch (Exception e) {
                        showToast(e.getMessage(), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }

                    LinearLayout mainLayout = new LinearLayout(this);
                    mainLayout.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                    );
// Specify layout orientation
                    mainLayout.setOrientation(LinearLayout.VERTICAL);
                    mainLayout.addView(mOrderAttributesListView);

                    Button btnOK = new Button(this);
                    btnOK.setText("OK");
                    btnOK.setTextColor(getResources().getColor(R.color.RedColor));
                    btnOK.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cOrderAttribute item;
                            Boolean mustBeComment = false;
                            String commentText = "";
                            // Gathers the hint text of every checked attribute whose
                            // getNeedComment() is 1, joined by ";\n". The reminder toast appears
                            // only when at least one such attribute is checked.
                            for (int i = 0; i < mOrderAttributesArray.size(); i++) {
                                item = mOrderAttributesArray.get(i);
                                if (item.getChecked())
                                    if (item.getNeedComment() == 1) {
                                        mustBeComment = true;
                                        if (commentText.length() > 0)
                                            commentText += ";\n";
                                        commentText += item.getComment();
                                    }
                            }

                            String message = "Оставьте комментарий:\n" + commentText;
                            if (mustBeComment) showToast(message, mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());

                            dialog.dismiss();
                        }
                    });
                    mainLayout.addView(btnOK);

                    dialog.setContentView(mainLayout);
                    // The attributes dialog cannot be cancelled with Back or an outside tap, so OK
                    // is the only way to close it.
                    dialog.setCancelable(false);
                } catch (Exception e) {
                    showToast(e.getMessage(), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                }
                break;
            case 2: // up cost
                try {
                    ListView upCostItemsListView = new ListView(this);
                    upCostItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                            cUpCostItem item = upCostItemsArray.get(position);
                            mSelectedUpCostID = item.getID();
                            mSelectedUpCost = item.getTitle();

                            btnUpCostMenu.setText(item.getTitleBtn());

                            // Only a positive ID counts as a chosen surcharge. Zero or below hides
                            // the info line and restores the arrow on the button.
                            if (mSelectedUpCostID > 0) {
                                tvUpCostInfo.setVisibility(View.VISIBLE);
                                tvUpCostInfo.setText(mSelectedUpCost);
                                btnUpCostMenu.setCompoundDrawables(null, null, null, null);
                            } else {
                                tvUpCostInfo.setVisibility(View.GONE);
                                Drawable imgUpCost = getResources().getDrawable(R.drawable.arrows_right_br);
                                btnUpCostMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, imgUpCost, null);
                            }

                            dialog.dismiss();

                            // The surcharge choice feeds the route analysis, so it is re-run once
                            // the dialog has closed.
                            runThreadAnalizeRoute();
                        }
                    });
                    try {
                        upCostItemsListView.setAdapter(upCostItemsAdapter);
                    } catch (Exception e) {
                        showToast(e.getMessage(), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }
                    dialog.setContentView(upCostItemsListView);
                } catch (Exception e) {
                    showToast(e.getMessage(), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                }
                break;
            case 3: // payment type
                try {
                    ListView creditCardsListView = new ListView(this);
                    creditCardsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                            cCreditCard item = creditCardsArray.get(position);
                            mSelectedTokenID = item.getID();
                            mSelectedToken = item.getTitle();

                            Drawable imgPay = getResources().getDrawable(R.drawable.tenge_br);
                            imgPay = getResources().getDrawable(R.drawable.arrow_down_g);
                            // The cash icon and title are set first and then overwritten by the
                            // checks below. A positive ID shows the card icon, -2 shows the kaspi
                            // icon, and 0 keeps the cash look while the new-card form opens.
                            setLinLayoutImgAndTxt("llSelectTypePay", R.drawable.tenge_br, mSelectedToken);
                            if (mSelectedTokenID > 0) {
                                imgPay = getResources().getDrawable(R.drawable.credit_card_br);
                                setLinLayoutImgAndTxt("llSelectTypePay", R.drawable.credit_card_br, mSelectedToken);
                            }

                            if (mSelectedTokenID == -2) {
                                imgPay = getResources().getDrawable(R.drawable.kaspi_br);
                                setLinLayoutImgAndTxt("llSelectTypePay", R.drawable.kaspi_br, mSelectedToken);
                            }

                            // 0 means adding a new card
                            if (mSelectedTokenID == 0) {
                                openPayForm();
                            }

                            dialog.dismiss();
                        }
                    });
                    try {
                        creditCardsListView.setAdapter(creditCardsAdapter);
                    } catch (Exception e) {
                        showToast(e.getMessage(), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }
                    dialog.setContentView(creditCardsListView);
                } catch (Exception e) {
                    showToast(e.getMessage(), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                }


                break;
            case 4: // delivery item
                try {

                    ListView deliveryItemsArrayListView = new ListView(this);
                    deliveryItemsArrayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                            cDeliveryItem item = deliveryItemsArray.get(position);
                            mSelectedDeliveryID = item.getID();
                            mSelectedDeliveryTitle = item.getTitle();

                            Drawable imgPay;
                            int imgDelivery = R.drawable.busket_br;
                            // A positive delivery ID shows its cost description and picks the icon
                            // by type ("busket" or "box"). Otherwise the cost line is cleared and
                            // the icon comes from "man" or "curier". Any other type string keeps
                            // the basket icon.
                            if (mSelectedDeliveryID > 0) {
                                tvDeliveryCostInfo.setVisibility(View.VISIBLE);
                                tvDeliveryCostInfo.setText(item.getCostDescr());
                                imgPay = getResources().getDrawable(R.drawable.busket_br);
                                imgPay = getResources().getDrawable(R.drawable.arrow_down_g);
                                switch (item.getType()) {
                                    case "busket":
                                        imgPay = getResources().getDrawable(R.drawable.busket_br);
                                        break;
                                    case "box":
                                        imgPay = getResources().getDrawable(R.drawable.box_br);
                                        imgDelivery = R.drawable.box_br;
                                        break;
                                }
                                setLinLayoutImgAndTxt("llSelectDeliveryItem", imgDelivery, mSelectedDeliveryTitle);
                            } else {
                                tvDeliveryCostInfo.setVisibility(View.GONE);
                                tvDeliveryCostInfo.setText("");
                                imgPay = getResources().getDrawable(R.drawable.man_br);
                                imgPay = getResources().getDrawable(R.drawable.arrow_down_g);

                                switch (item.getType()) {
                                    case "man":
                                        imgPay = getResources().getDrawable(R.drawable.man_br);
                                        imgDelivery = R.drawable.man_br;
                                        break;
                                    case "curier":
                                        imgPay = getResources().getDrawable(R.drawable.curier_br);
                                        imgDelivery = R.drawable.curier_br;
                                        break;
                                }
                                setLinLayoutImgAndTxt("llSelectDeliveryItem", imgDelivery, mSelectedDeliveryTitle);
                            }
                            // A delivery choice likewise triggers a fresh route analysis.
                            runThreadAnalizeRoute();
                            dialog.dismiss();
                        }
                    });
                    try {
                        deliveryItemsArrayListView.setAdapter(deliveryItemsAdapter);
                    } catch (Exception e) {
                        showToast(e.getMessage(), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }
                    dialog.setContentView(deliveryItemsArrayListView);
                } catch (Exception e) {
                    showToast(e.getMessage(), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                }


                break;
        }
    }

    private void openPayForm() {
        try {
            Intent intent = new Intent(aMainNavActivity.this, aPayActivity.class);
            // The REASON extra "NEWCARD" tells the payment screen to add a card rather than pay.
            intent.putExtra("REASON", "NEWCARD");
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            showToast(e.getMessage(), mainSettings.POS_CENTER(), mainSettings.DUR_LONG());
        }
    }

    /**
     * Nothing starts without a network connection. Each call starts its own thread, and nothing
     * here keeps two runs from overlapping.
     */
    private void runThreadAnalizeRoute() {
        if (hasConnection(this))
            new Thread(runAnalizeRoute).start();
        else showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
    }

}
