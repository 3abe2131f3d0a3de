package info.taxi3.taxi5service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

/**
 * Main screen with the navigation drawer, the route point list and the order options. It handles
 * the adapter's row buttons and text-to-speech init.
 */
public class aMainNavActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
                    cRoutePointsListAdapter.customButtonListener,
                    TextToSpeech.OnInitListener{

    DrawerLayout drawer;
    ImageView imgSelectTypePay, imgSelectDeliveryItem;
    ListView lvSelectedAddress;
    cRoutePointsListAdapter mRoutePointsAdapter;
    TextView tvNavName, tvNavPhoneNumber;
    TextView txtSelectTypePayCaption, txtSelectTypePay, txtSelectDeliveryItemCaption, txtSelectDeliveryItem;
    TextView txtSelectDayAndTimeCaption, txtSelectDayAndTime;

    SharedPreferences sp, sPref;
    cMainSettings mainSettings;
    String msgHighCostDescr;
    /**
     * setDate and setTime are 0 when the order is for "now" and 1 once a date and time have been
     * picked. myMonth's range depends on which button set it.
     */
    int setDate, setTime, myYear, myMonth, myDay, myHour, myMinute;
    String mPhone, mName;
    Boolean needService, needCheckVersion, needCreateShortcuts, pushNotificationOn;
    Integer costOrder, costSkidka;
    Integer mSelectedCityID;
    String mSelectedCity;
    String[] mCitiesName;
    Integer[] mCitiesID;
    Integer mSelectedTokenID;
    String[] mTokenCard;
    ArrayList<cRoutePoints> mRoutePointsArray;
    ArrayList<cSettings> settingsArray;
    cRoutePoints mSelectedRoutePoints;
    int mSelectedRoutePointsPosition;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity.showDialog creates each id once and reuses the dialog until it is removed. So
        // the item arrays and the picker's minimum date are read when a dialog is first built.
        switch (id) {
            case 1:
                AlertDialog.Builder MapTypeBuilder = new AlertDialog.Builder(this);
                MapTypeBuilder.setTitle("Меню");
                MapTypeBuilder.setItems(mTokenCard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                   }
                });
                MapTypeBuilder.setCancelable(true);
                return MapTypeBuilder.create();
            case 2:
                AlertDialog.Builder RequestCostDialog = new AlertDialog.Builder(this);
                RequestCostDialog.setTitle("Меню");
                RequestCostDialog.setItems(mTokenCard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                    }
                });
                RequestCostDialog.setCancelable(true);
                return RequestCostDialog.create();
           case 3:
                AlertDialog.Builder SelectTypePay = new AlertDialog.Builder(this);
                SelectTypePay.setTitle("Меню");
                SelectTypePay.setItems(mTokenCard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                    }
                });
                SelectTypePay.setCancelable(true);
                return SelectTypePay.create();
            case 4:
                AlertDialog.Builder SelectDeliveryItem = new AlertDialog.Builder(this);
                SelectDeliveryItem.setTitle("Меню");
                SelectDeliveryItem.setItems(mTokenCard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                    }
                });
                SelectDeliveryItem.setCancelable(true);
                return SelectDeliveryItem.create();
            case 5:
                AlertDialog.Builder SelectCity = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
                SelectCity.setTitle("Ваш город...");
                SelectCity.setCancelable(true);
                // Falls back to the first city when mSelectedCityID matches none of mCitiesID. If
                // several match, the last one wins.
                int SelectedCItyID = 0;
                for(int i=0; i<mCitiesID.length; i++){
                    if (Objects.equals(mSelectedCityID, mCitiesID[i])){
                        SelectedCItyID = i;
                    }
                }
                SelectCity.setSingleChoiceItems(mCitiesName, SelectedCItyID, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Picking the city that is already selected only closes the dialog. A new
                        // city marks shortcuts for rebuilding and reruns the city-dependent work.
                        if (!Objects.equals(mSelectedCityID, mCitiesID[item])) {
                            mSelectedCityID = mCitiesID[item];
                            mSelectedCity = mCitiesName[item];
                            needCreateShortcuts = true;
                            reselectCity();
                            runAllThread();
                        }
                        dialog.dismiss();
                    }
                });
                return SelectCity.create();
            case 6:
                final View dtpV =  View.inflate(aMainNavActivity.this, R.layout.date_time_picker, null);
                AlertDialog.Builder SelectDate = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);

                Calendar cal = Calendar.getInstance();
                TimePicker SelectedTime = dtpV.findViewById(R.id.time_picker);
                SelectedTime.setIs24HourView(true); //  на 24 часовой формат
                DatePicker SelectedDate = dtpV.findViewById(R.id.date_picker);
                // Dates before the moment the dialog was built cannot be picked.
                SelectedDate.setMinDate(cal.getTimeInMillis());

                SelectDate.setNeutralButton("СЕЙЧАС", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        Calendar c = Calendar.getInstance();  //  получаем текущие дату и время
                        myYear = c.get(Calendar.YEAR);
                        // Calendar.MONTH is 0-based, so after "now" myMonth runs 0–11.
                        myMonth = c.get(Calendar.MONTH);
                        myDay = c.get(Calendar.DAY_OF_MONTH);
                        myHour = c.get(Calendar.HOUR_OF_DAY);
                        myMinute = c.get(Calendar.MINUTE);

                        // Zero flags mean no fixed time. The pickers are reset to the current
                        // moment so a later OK starts from now.
                        setDate = 0;
                        setTime = 0;
                        DatePicker dp = dtpV.findViewById(R.id.date_picker);
                        TimePicker tp = dtpV.findViewById(R.id.time_picker);
                        dp.init(myYear, myMonth, myDay, null);
                        // Moves the minimum up to the present, because the cached dialog kept the
                        // minimum from when it was built.
                        dp.setMinDate(c.getTimeInMillis());  //  ограничение на выбор только следующих дат
                        tp.setCurrentHour(myHour);
                        tp.setCurrentMinute(myMinute);
                        txtSelectDayAndTime.setText("сейчас");
                    }
                });
                SelectDate.setNegativeButton("ОТМЕНА", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                    }
                });
                SelectDate.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        DatePicker dp = (DatePicker) dtpV.findViewById(R.id.date_picker);

                        TimePicker tp = (TimePicker) dtpV.findViewById(R.id.time_picker);

                        Calendar calendar = new GregorianCalendar(dp.getYear(),
                                dp.getMonth(),
                                dp.getDayOfMonth(),
                                tp.getCurrentHour(),
                                tp.getCurrentMinute());

                        myYear = dp.getYear();
                        // DatePicker months are 0-based, so from here myMonth runs 1–12.
                        myMonth = dp.getMonth() + 1;
                        myDay = dp.getDayOfMonth();

                        String MonthStr = String.valueOf(myMonth);
                        String DayStr = String.valueOf(myDay);
                        // Pads each part to two digits. Day 5, month 3 (picker value 2), 9:07
                        // shows as "05.03.<year> 09:07".
                        if (myMonth < 10) {
                            MonthStr = "0" + String.valueOf(myMonth);
                        }

                        if (myDay < 10) {
                            DayStr = "0" + String.valueOf(myDay);
                        }

                        setDate = 1;

                        myHour = tp.getCurrentHour();
                        myMinute = tp.getCurrentMinute();
                        String HourStr = String.valueOf(myHour);
                        String MinuteStr = String.valueOf(myMinute);
                        if (myHour < 10) {
                            HourStr = "0" + String.valueOf(myHour);
                        }

                        if (myMinute < 10) {
                            MinuteStr = "0" + String.valueOf(myMinute);
                        }
                        setTime = 1;
                        String SetDate = DayStr + "."
                                + MonthStr + "."
                                + String.valueOf(myYear)
                                + " " + HourStr + ":" + MinuteStr;
                        txtSelectDayAndTime.setText(SetDate);
                    }
                });
                SelectDate.setView(dtpV);
                return SelectDate.create();
            default:
                return null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty name or phone sends the user to the profile screen before anything else in
        // onResume runs.
        mName = sp.getString("Taxi_Service_Name", "");
        mPhone = sp.getString("Taxi_Service_Phone", "");
        tvNavName.setText(mName);
        tvNavPhoneNumber.setText(mPhone);
        savePhoneToPref(mPhone);
        if ((mName.length() == 0) || (mPhone.length() == 0)) {
            Intent intent = new Intent(this, aProfileActivity.class);
            startActivity(intent);
        } else if (pushNotificationOn != sp.getBoolean("Taxi_Service_Push_Notification_On", false)) {
            pushNotificationOn = sp.getBoolean("Taxi_Service_Push_Notification_On", false);
            if (pushNotificationOn) {
                // With notifications blocked by the system, the local flag stays off. The user is
                // asked to unblock them only once, tracked by MYPUSHNOTIFICATIONASK going from 0
                // to 1.
                if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    pushNotificationOn = false;
                    sPref = getSharedPreferences(mainSettings.SHARED_PREF(), MODE_PRIVATE);
                    int pushNotificationAsk = sPref.getInt("MYPUSHNOTIFICATIONASK", 0);
                    if (pushNotificationAsk == 0) {
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putInt("MYPUSHNOTIFICATIONASK", 1);
                        // commit writes synchronously, so the "already asked" mark is stored
                        // before the message appears.
                        ed.commit();

                        showMessageAndAllowPush(getResources().getString(R.string.Attention), "Пожалуйста, разблокируйте получение уведомлений для приложения в настройках Вашего смартфона.", R.drawable.b_info_grey);

                    }
                }
            }
            getFBToken();
        }
        if (needCheckVersion) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvHighCost:
                showMessage(getResources().getString(R.string.Attention), msgHighCostDescr, R.drawable.b_info_grey);
                break;
            case R.id.tvSkidkaInfo:
                showToast("Скидка " + costSkidka.toString() + "₸. Учтена в итоговой стоимости.", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                break;
            case R.id.tvNote:
                needService = false;
                PromptNote();
                break;
            case R.id.tvOtherParams:
                needService = false;
                showDialog(1);
                break;
            case R.id.tvUpCostInfo:
                needService = false;
                showDialog(2);
                break;
            case R.id.btnUpCostMenu:
                needService = false;
                showDialog(2);
                break;
            case R.id.btnCreateOrder:
                // The list always holds at least the FROM and TO points (see prepareAddressList).
                // An order needs a name on the first and the last point. Stops in between are not
                // checked.
                boolean needAllow = (mRoutePointsArray.get(0).getFullName().length() > 0) & (mRoutePointsArray.get(mRoutePointsArray.size()-1).getFullName().length() > 0);

                if (needAllow) {
                    // A zero cost together with mSelectedTokenID above 0 blocks the order before
                    // the connection is checked.
                    if ((costOrder == 0) & (mSelectedTokenID > 0)) {
                        showToast(getResources().getString(R.string.Pay_by_card_impossible), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    } else if (hasConnection(this)) {
                        openOrderDialog();
                    } else {
                        showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }
                } else {
                    showToast(getString(R.string.noaddress), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                }
                break;

        case R.id.tvName:
            needService = false;
            Intent intent = new Intent(this, aProfileActivity.class);
            startActivity(intent);
            break;
            case R.id.nav_header_name:
            needService = false;
            drawer.closeDrawer(GravityCompat.START);
            openProfile();
            break;
        case R.id.tvPhoneNumber:
            needService = false;
            Intent intent1 = new Intent(this, aProfileActivity.class);
            startActivity(intent1);
            break;
        case R.id.nav_header_phone:
            needService = false;
            drawer.closeDrawer(GravityCompat.START);
            openProfile();
            break;
        case R.id.llSelectTypePay:
            try {
                dismissAllTooltips();
                showDialog(3);
            } catch (Exception e) {
                showToast(e.getMessage(), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
            }
            break;
            case R.id.llSelectDeliveryItem:
            try {
                dismissAllTooltips();
                showDialog(4);
            } catch (Exception e) {
                showToast(e.getMessage(), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
            }
            break;
        case R.id.llSelectDayAndTime:
            showDialog(6);
            break;
        }
    }

    private void setButtonImgAndTxt(Button btn, Drawable imgLeft, Drawable imgTop, Drawable imgRight, Drawable imgBottom, String strBtnTxt){
        btn.setCompoundDrawablesWithIntrinsicBounds(imgLeft, imgTop, imgRight, imgBottom);
        // An empty string keeps the button's current text; only the drawables change.
        if (strBtnTxt.length()>0){
            btn.setText(strBtnTxt);
        }
    }

    private void setLinLayoutImgAndTxt(String linLayoutNameView, int imgRes, String strLinLayoutName){
        // Names other than the two handled here are ignored. An empty caption keeps the current
        // text.
        switch (linLayoutNameView) {
            case "llSelectDeliveryItem":
                imgSelectDeliveryItem.setImageResource(imgRes);
                if (strLinLayoutName.length()>0){
                    txtSelectDeliveryItem.setText(strLinLayoutName);
                }
                break;
            case "llSelectTypePay":
                imgSelectTypePay.setImageResource(imgRes);
                if (strLinLayoutName.length()>0){
                    txtSelectTypePay.setText(strLinLayoutName);
                }
                break;
        }
    }

    /**
     * Without a street the result is always empty, even if house or porch is set. Street "Main",
     * house "12" and porch "3" give "Main, 12*3".
     */
    private String getFullAddress(String street, String house, String porch){
        String r = "";
        if (street.length()>0){
            r = street;
            if (house.length()>0){
                r = r + ", " + house;
            }
            if (porch.length()>0){
                r = r + "*" + porch;
            }
        }
        return r;
    }

    /**
     * Resets the route to exactly two blank points, FROM then TO, with neither add nor delete
     * shown. Any exception is swallowed and leaves the list as it was at that point.
     */
    public void prepareAddressList(){
        try{
            mRoutePointsArray.clear();
            cRoutePoints pp = new cRoutePoints();
            pp.setName("");
            pp.setStreet("");
            pp.setHouse("");
            pp.setPorch("");
            // The type is the string "null", not a null reference. New points from "ADD" use the
            // same value.
            pp.setType("null");
            pp.setComment("");
            pp.setDirection("FROM");
            pp.setShowDel(false);
            pp.setShowAdd(false);
            mRoutePointsArray.add(pp);

            pp = new cRoutePoints();
            pp.setName("");
            pp.setStreet("");
            pp.setHouse("");
            pp.setPorch("");
            pp.setType("null");
            pp.setComment("");
            pp.setDirection("TO");
            pp.setShowDel(false);
            pp.setShowAdd(false);
            mRoutePointsArray.add(pp);
            mRoutePointsAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnItems(lvSelectedAddress);
        } catch (Exception e){

        }
    }

    public void prepareSettings(){
        try {
            // Only the three known parameter names change a caption; all others are skipped.
            for (cSettings item : settingsArray) {
                switch (item.getNameParam()) {
                    case "name_type_pay":
                        txtSelectTypePayCaption.setText(item.getValueParam());
                        break;
                    case "name_day_time":
                        txtSelectDayAndTimeCaption.setText(item.getValueParam());
                        break;
                    case "name_delivery":
                        txtSelectDeliveryItemCaption.setText(item.getValueParam());
                        break;
                }
            }
        } catch (Exception e){

        }

    }


    @Override
    public void onButtonClickListner(String actionType, int position) {
        try {
            switch (actionType) {
                case "DEL":
                    // The point is removed first, then the rest are renumbered, so stop labels
                    // stay consecutive. The route is then analysed again.
                    mSelectedRoutePointsPosition = position;
                    mSelectedRoutePoints = mRoutePointsArray.get(position);
                    mRoutePointsArray.remove(mSelectedRoutePoints);
                    RefactoringSelectedAddressesList();
                    mRoutePointsAdapter.notifyDataSetChanged();
                    setListViewHeightBasedOnItems(lvSelectedAddress);
                    runThreadAnalizeRoute();
                    break;
                case "ADD":
                    // -1 marks a point that is not in the list yet, so the address screen treats
                    // it as a new final TO point.
                    mSelectedRoutePointsPosition = -1;
                    mSelectedRoutePoints = new cRoutePoints();
                    mSelectedRoutePoints.setDirection("TO");
                    mSelectedRoutePoints.setType("null");
                    needService = false;
                    OpenAddress(mSelectedRoutePoints);
                    break;
            }
        }catch (Exception ex){
        }
    }

    /**
     * Index 0, the FROM point, is left as is. Middle points become STOP1, STOP2 and so on, with
     * delete shown. The last point becomes TO.
     */
    public void RefactoringSelectedAddressesList(){
        for (int i=1; i< mRoutePointsArray.size(); i++){
            cRoutePoints pp = mRoutePointsArray.get(i);
            if (i < (mRoutePointsArray.size() - 1)){
                pp.setShowAdd(false);
                pp.setShowDel(true);
                pp.setDirection("STOP" + String.valueOf(i));
                mRoutePointsArray.set(i, pp);
            }
            else{
                pp.setShowAdd(false);
                pp.setShowDel(false);
                // The last point shows "add" while the list has at most 4 points, and "delete"
                // once it has 5. With 3 points the list reads FROM, STOP1, TO (add). With 5 it
                // reads FROM, STOP1–STOP3, TO (delete).
                if (mRoutePointsArray.size() <= 4) {
                    pp.setShowAdd(true);
                } else {
                    pp.setShowDel(true);
                }
                pp.setDirection("TO");
                mRoutePointsArray.set(i, pp);
            }
        }

    }


}
