package info.taxi3.taxi5service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class aMainNavActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, TextToSpeech.OnInitListener,
        cRoutePointsListAdapter.customButtonListener {

    // UI Controls
    TextView tvDeliveryCostInfo;
    TextView tvNote;
    TextToSpeech mTTS; //Для синтеза речи
    TextView btnUpCostMenu;

    // UI Data
    cOrderAttributeAdapter mOrderAttributeAdapter;
    cOrderTemplateAdapter ordersTemplatesAdapter;
    cUpCostItemsAdapter upCostItemsAdapter;
    cCreditCardAdapter creditCardsAdapter;
    cDeliveryItemsAdapter deliveryItemsAdapter;

    // Settings
    SharedPreferences sPref;
    cMainSettings mainSettings;
    String templateName;
    Boolean needClearForm;
    Boolean needCreateShortcuts;

    //Data
    Integer costOrder;
    Integer mSelectedCityID;
    String mSelectedCity;
    String[] mCitiesName;
    Integer[] mCitiesID;

    Integer mSelectedTokenID;
    String mSelectedToken;

    Integer mSelectedDeliveryID;
    String mSelectedDeliveryTitle;

    ArrayList<cCreditCard> creditCardsArray;
    ArrayList<cDeliveryItem> deliveryItemsArray;

    /**
     * Reselects every item whose getMain() is above zero, so if several qualify the last one wins.
     * A positive ID shows the cost line and the box or basket icon. Zero or a negative ID hides
     * the cost line and shows the man or courier icon.
     */
    void clearDeliveryItem()
    {
       for(cDeliveryItem deliveryItem: deliveryItemsArray)
       {
           if (deliveryItem.getMain() > 0)
           {
                mSelectedDeliveryID = deliveryItem.getID();
                mSelectedDeliveryTitle = deliveryItem.getTitle();
                // The icon starts as busket_br in both branches. In the non-positive branch, types
                // other than man or curier keep this basket icon.
                int deliveryImg = R.drawable.busket_br;
                if (mSelectedDeliveryID > 0) {
                    tvDeliveryCostInfo.setVisibility(View.VISIBLE);
                    tvDeliveryCostInfo.setText(deliveryItem.getCostDescr());
                    getResources().getDrawable(R.drawable.busket_br);
                    getResources().getDrawable(R.drawable.arrow_down_g);

                    switch (deliveryItem.getType())
                    {
                        case "box":
                            getResources().getDrawable(R.drawable.box_br);
                            deliveryImg = R.drawable.box_br;
                            break;
                        case "busket":
                            getResources().getDrawable(R.drawable.busket_br);
                            break;
                    }
                    setLinLayoutImgAndTxt("llSelectDeliveryItem", deliveryImg, mSelectedDeliveryTitle);

                } else {
                    tvDeliveryCostInfo.setVisibility(View.GONE);
                    tvDeliveryCostInfo.setText("");
                    getResources().getDrawable(R.drawable.man_br);
                    getResources().getDrawable(R.drawable.arrow_down_g);
                    switch (deliveryItem.getType())
                    {
                        case "man":
                            getResources().getDrawable(R.drawable.man_br);
                            deliveryImg = R.drawable.man_br;
                            break;
                        case "curier":
                            getResources().getDrawable(R.drawable.curier_br);
                            deliveryImg = R.drawable.curier_br;
                            break;
                    }
                    setLinLayoutImgAndTxt("llSelectDeliveryItem", deliveryImg, mSelectedDeliveryTitle);
                }
            }
       }
    }

    private void PromptNote()
    {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.prompt, null);

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        // set prompt layout to alertdialog builder
        mDialogBuilder.setView(promptsView);
        // input field for the note
        final EditText userInput = (EditText) promptsView.findViewById(R.id.input_text);
        userInput.setHint(getResources().getString(R.string.comments));
        // The field is prefilled with the current note. Cancel leaves tvNote unchanged.
        userInput.setText(tvNote.getText());

        // Not cancelable, so back or an outside tap cannot close the dialog without passing
        // through a button handler and its keyboard toggle.
        mDialogBuilder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                tvNote.setText(userInput.getText());
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                            }
                        });

        AlertDialog alertDialog = mDialogBuilder.create();
        alertDialog.show();
        // toggleSoftInput flips the keyboard's current state. This call after show() and the one
        // in whichever button closes the dialog flip it twice, so the keyboard opened for the
        // input is closed again.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
    }

    private void PromptTemplateName()
    {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.prompt, null);

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        // set prompt layout to alertdialog builder
        mDialogBuilder.setView(promptsView);
        // input field for the template name
        final EditText userInput = (EditText) promptsView.findViewById(R.id.input_text);
        userInput.setHint(getResources().getString(R.string.name_order_template));

        mDialogBuilder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                templateName = userInput.getText().toString();
                                // '&' and '?' are removed before the length check, so "a&b?"
                                // becomes "ab". A name made only of these characters counts as
                                // empty and only shows the toast.
                                templateName = templateName.replace("&","");
                                templateName = templateName.replace("?","");
                                if(templateName.length()>0){
                                    // needClearForm must be set before runThreadSaveTemplateOrder
                                    // is called. This dialog sets false and the create-order
                                    // variant sets true.
                                    needClearForm = false;
                                    runThreadSaveTemplateOrder();
                                }
                                else{
                                    showToast("Не указано название шаблона",mainSettings.POS_CENTER(),mainSettings.DUR_SHORT());
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                            }
                        });
        AlertDialog alertDialog = mDialogBuilder.create();
        alertDialog.show();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
    }

    private void PromptTemplateNameByCreateOrder()
    {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.prompt, null);

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        // set prompt layout to alertdialog builder
        mDialogBuilder.setView(promptsView);
        // input field for the template name
        final EditText userInput = (EditText) promptsView.findViewById(R.id.input_text);
        userInput.setHint(getResources().getString(R.string.name_order_template));

        mDialogBuilder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                templateName = userInput.getText().toString();
                                templateName = templateName.replace("&","");
                                templateName = templateName.replace("?","");

                                if(templateName.length()>0){
                                    needClearForm = true;
                                    runThreadSaveTemplateOrder();
                                }
                                else{
                                    showToast("Не указано название шаблона",mainSettings.POS_CENTER(),mainSettings.DUR_SHORT());
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel here still clears the form and opens the order, only
                                // without saving a template. An empty name under OK does neither.
                                dialog.cancel();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                                clearForm();
                                openOrder();
                            }
                        });

        AlertDialog alertDialog = mDialogBuilder.create();
        alertDialog.show();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
    }

    /**
     * Only acts when costOrder is 0. A card with a positive ID is then swapped for the entry with
     * ID -1, if the list has one. costOrder and mSelectedTokenID are boxed, so both must be set
     * before this runs, or unboxing them fails.
     */
    public void setTypePay()
    {
        if(costOrder==0){
            if(mSelectedTokenID>0) {
                for (cCreditCard cc : creditCardsArray) {
                    if(cc.getID()==-1)
                    {
                        mSelectedTokenID = cc.getID();
                        mSelectedToken = cc.getTitle();
                    }
                }
            }
            if(mSelectedTokenID==-1)
            {
                getResources().getDrawable(R.drawable.tenge_br);
                getResources().getDrawable(R.drawable.arrow_down_g);
                setLinLayoutImgAndTxt("llSelectTypePay",R.drawable.tenge_br, mSelectedToken);
            }
        }
    }

    /**
     * Clears the adapter, then refills it from items. The last item with getMain() > 0 becomes the
     * selected delivery. An empty list empties the adapter but leaves mSelectedDeliveryID and
     * mSelectedDeliveryTitle as they were.
     */
    public void addDeliveryItems(List<cDeliveryItem> items)
    {
        deliveryItemsAdapter.clear();
        for (cDeliveryItem item : items)
        {
            deliveryItemsAdapter.add(item);
            if(item.getMain()>0){
                mSelectedDeliveryID = item.getID();
                mSelectedDeliveryTitle = item.getTitle();

                if(mSelectedDeliveryID>0) {
                    tvDeliveryCostInfo.setVisibility(View.VISIBLE);
                    tvDeliveryCostInfo.setText(item.getCostDescr());
                    int deliveryImg = R.drawable.busket_br;
                    getResources().getDrawable(R.drawable.busket_br);
                    getResources().getDrawable(R.drawable.arrow_down_g);

                    switch (item.getType())
                    {
                        case "box":
                            getResources().getDrawable(R.drawable.box_br);
                            deliveryImg = R.drawable.box_br;
                            break;
                        case "busket":
                            getResources().getDrawable(R.drawable.busket_br);
                            break;
                    }
                    setLinLayoutImgAndTxt("llSelectDeliveryItem", deliveryImg, mSelectedDeliveryTitle);
                }
                else
                {
                    tvDeliveryCostInfo.setVisibility(View.GONE);
                    tvDeliveryCostInfo.setText("");
                    // Unlike clearDeliveryItem, a non-positive ID here starts from the man icon.
                    // So any type other than curier shows man_br.
                    int deliveryImg = R.drawable.man_br;
                    getResources().getDrawable(R.drawable.man_br);
                    getResources().getDrawable(R.drawable.arrow_down_g);

                    switch (item.getType())
                    {
                        case "man":
                            getResources().getDrawable(R.drawable.man_br);
                            break;
                        case "curier":
                            getResources().getDrawable(R.drawable.curier_br);
                            deliveryImg = R.drawable.curier_br;
                            break;
                    }
                    setLinLayoutImgAndTxt("llSelectDeliveryItem", deliveryImg, mSelectedDeliveryTitle);
                }
            }
        }
        // Notified once after all adds, not once per item.
        deliveryItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Refills the card adapter and selects the last item with getIsMain() > 0. A positive ID shows
     * the card icon, -1 shows tenge_br and -2 shows kaspi_br. Zero or any other negative ID
     * changes the selection but leaves the icon as it was.
     */
    public void addCreditCards(List<cCreditCard> items)
    {
        creditCardsAdapter.clear();
        for (cCreditCard item : items)
        {
            creditCardsAdapter.add(item);
            if(item.getIsMain()>0){
                mSelectedTokenID = item.getID();
                mSelectedToken = item.getTitle();

                getResources().getDrawable(R.drawable.arrow_down_g);

                if(mSelectedTokenID>0) {
                    getResources().getDrawable(R.drawable.credit_card_br);
                    setLinLayoutImgAndTxt("llSelectTypePay",R.drawable.credit_card_br, mSelectedToken);
                }
                if(mSelectedTokenID==-1)
                {
                        getResources().getDrawable(R.drawable.tenge_br);
                        setLinLayoutImgAndTxt("llSelectTypePay",R.drawable.tenge_br, mSelectedToken);
                }
                if(mSelectedTokenID==-2)
                {
                        getResources().getDrawable(R.drawable.kaspi_br);
                        setLinLayoutImgAndTxt("llSelectTypePay",R.drawable.kaspi_br, mSelectedToken);
                }
            }

        }
        creditCardsAdapter.notifyDataSetChanged();
    }

    public void addUpCosts(List<cUpCostItem> items)
    {
        upCostItemsAdapter.clear();

        for (cUpCostItem item : items)
        {
            upCostItemsAdapter.add(item);
            // Only getMain() equal to exactly 1 sets the button text, and the last such item wins.
            // With no such item the button keeps its old text.
            if(item.getMain()==1){
                btnUpCostMenu.setText(item.getTitleBtn());
            }
        }

        upCostItemsAdapter.notifyDataSetChanged();
    }

    public void addOrderAttributes(List<cOrderAttribute> items)
    {
        mOrderAttributeAdapter.clear();
        for (cOrderAttribute item : items)
        {
            mOrderAttributeAdapter.add(item);
        }
        mOrderAttributeAdapter.notifyDataSetChanged();
    }

    /**
     * citiesID must be at least as long as citiesName, because both arrays are copied by the same
     * index. Any exception is swallowed, so a failed copy leaves the city lists only partly
     * filled.
     */
    void loadCitiesList(String[] citiesName, Integer[] citiesID)
    {
        try {

            mCitiesName = new String[citiesName.length];
            mCitiesID = new Integer[citiesID.length];
            for (int i = 0; i < citiesName.length; i++) {
                mCitiesName[i] = citiesName[i];
                mCitiesID[i] = citiesID[i];
            }
            if (citiesName.length > 0) {
                needCreateShortcuts = true;
                // A stored value of 0 means no city was saved yet, so the user is asked to pick
                // one.
                Integer MYCITY = sPref.getInt("MYCITY", 0);
                if (MYCITY == 0)
                    showDialog(5);
                else {
                    // needCreateShortcuts stays true when the saved city is not in the new list.
                    // reselectCity still runs in that case, with the previous selection.
                    for (int i = 0; i < citiesID.length; i++) {
                        if (MYCITY.equals(citiesID[i])) {
                            mSelectedCity = citiesName[i];
                            mSelectedCityID = citiesID[i];
                            needCreateShortcuts = false;
                        }
                    }
                    reselectCity();
                }
            }
        }
        catch (Exception e){
        }
    }

    public void addOrdersTemplates(List<cOrderTemplate> items)
    {

        ordersTemplatesAdapter.clear();

        for (cOrderTemplate item : items)
        {
            ordersTemplatesAdapter.add(item);
        }
        ordersTemplatesAdapter.notifyDataSetChanged();
        // Shortcuts are rebuilt only after the template list has been refilled.
        createShortCuts();

    }

    private void savePhoneToPref(String myPhone)
    {
        // sPref is reassigned here, so later reads through it use this preferences file.
        sPref = getSharedPreferences(mainSettings.SHARED_PREF(), MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("MYPHONENUMBER", myPhone);
        // commit() writes synchronously, so the number is stored before this method returns.
        ed.commit();
    }

    /**
     * Returns true if Wi-Fi, mobile or the active network reports connected, checked in that
     * order. It returns false only when all three are absent or disconnected.
     */
    public static boolean hasConnection(final Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    @Override
    public void onInit(int status) {// Синтез речи. Метод обязательный для реализации интерфейса TextToSpeech.OnInitListener
        if (status == TextToSpeech.SUCCESS) {
            // The pitch is applied before the language.
            mTTS.setPitch(-2);//Регулировка тона (mPitch больше 1.0f — тон повышается, а ниже 1.0f — понижается)
            Locale loc = new Locale("ru");
            // A missing or unsupported Russian voice is only logged, and mTTS stays in use.
            int result = mTTS.setLanguage(loc);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "Извините, этот язык не поддерживается");
            }
        } else {
            Log.e("TTS", "Ошибка!");
        }
    }

    @Override
    public void onDestroy() {
        // mTTS is null if the engine was never created. stop() ends any current speech before
        // shutdown() releases the engine, and both run before super.onDestroy().
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
        }
        super.onDestroy();
    }
}
