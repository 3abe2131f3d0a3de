package info.taxi3.taxi5service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class aMainNavActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, TextToSpeech.OnInitListener, cRoutePointsListAdapter.customButtonListener {

    cMainSettings mainSettings;
    SharedPreferences sp;// Данные приложения из настроек телефона
    cGPSTracker gps;
    RelativeLayout rlLoading;
    LinearLayout llSelectTypePay;
    LinearLayout llSelectDeliveryItem;
    TextView btnCost;
    ListView lvSelectedAddress;

    double fromLat_SC; // Местоположение начальное для создания ярлыков
    double fromLon_SC;
    String fromAddress_SC;

    String token;

    final int MENU_QUIT_ID;
    final int MENU_PROFILE_ID;

    cRoutePointsListAdapter mRoutePointsAdapter;

    ArrayList<cRoutePoints> mRoutePointsArray;

    /**
     * -1 or less means the next chosen address is appended instead of replacing a point.
     */
    int mSelectedRoutePointsPosition;
    public void addRoutePointsToList(cRoutePoints RoutePointsToList){
        try {
            // A position of -1 or less appends a new point. Any other value overwrites the point
            // at that index.
            if(mSelectedRoutePointsPosition>-1){
                // Меняем существующий или добавляем с серединку
                RoutePointsToList.setShowAdd(false);
                RoutePointsToList.setShowDel(false);
                boolean b1 = RoutePointsToList.getFullName().length()>0;
                boolean b2 = mSelectedRoutePointsPosition==(mRoutePointsArray.size()-1);
                boolean b3 = mSelectedRoutePointsPosition<5;
                // "+" appears only on a named last point whose index is below 5.
                if (b1 & b2 & b3){
                    RoutePointsToList.setShowAdd(true);
                }
                b1 = mSelectedRoutePointsPosition>0;
                b2 = mSelectedRoutePointsPosition<(mRoutePointsArray.size()-1);
                // "-" appears only on intermediate points. The first and last points can be
                // replaced but never deleted.
                if (b1&b2)
                    RoutePointsToList.setShowDel(true);
                mRoutePointsArray.set(mSelectedRoutePointsPosition,RoutePointsToList);

            }else{
                RoutePointsToList.setShowAdd(false);
                RoutePointsToList.setShowDel(false);
                boolean b1 = RoutePointsToList.getFullName().length()>0;
                // The size is taken before the append, so "+" stays available while the list had
                // at most 3 points. Any point added after that shows "-" instead.
                boolean b2 = mRoutePointsArray.size()<=3;
                if (b1 & b2) RoutePointsToList.setShowAdd(true); else RoutePointsToList.setShowDel(true);
                mRoutePointsArray.add(RoutePointsToList); // Добавим в самый конец
                // Добавили, теперь придётся заменить предпоследний со вновь вставленным, иначе +- не нажмём
                RoutePointsToList = mRoutePointsArray.get(mRoutePointsArray.size()-2);
                RoutePointsToList.setShowAdd(false);
                RoutePointsToList.setShowDel(true);
                // The point that was last before the append becomes an intermediate stop: it loses
                // "+", gains "-" and is numbered by its index. Example: start and end, then an
                // append gives size 3, so index 1 becomes "STOP1".
                RoutePointsToList.setDirection("STOP"+(String.valueOf(mRoutePointsArray.size()-2)));
                mRoutePointsArray.set(mRoutePointsArray.size()-2,RoutePointsToList);
            }

            mRoutePointsAdapter.notifyDataSetChanged();
            // Перерисовываем саму ListView
            this.setListViewHeightBasedOnItems(lvSelectedAddress);

        }catch (Exception e){}
    }

    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();
            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // Measure specs of 0 are UNSPECIFIED, so each row reports its natural height.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }
            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);
            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // The list is sized to its full content so it does not scroll by itself. Example: 3
            // rows of 60 px with a 2 px divider give 3*60 + 2*2 = 184 px. With no rows the result
            // is minus one divider height.
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
            return true;
        } else {
            // Returns false without touching the layout when no adapter is set yet.
            return false;
        }
    }

    SharedPreferences sPref;// Данные приложения
    ArrayList<cOrderTemplate> ordersTemplatesArray;

    Integer costOrder;
    Integer mSelectedCityID;
    String mSelectedCity;

    Boolean needService;

    // Ярлыки
    Boolean needCreateShortcuts;
    Integer idOrderTemplate;
    Boolean showTemplate;
    Boolean createOrder;

    View divider;
    // Заказать
    LinearLayout llButtonsCost;

    // Тип оплаты
    SimpleTooltip mTooltipTypePay;
    SimpleTooltip mTooltipTypeDelivery;
    ArrayList<cTooltips> tooltipsArray;
    Integer mSelectedTokenID;

    Boolean pushNotificationOn;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without data, such as a plain cancel, are ignored before any state changes.
        if ( data == null  ) { return; }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

        // Set for every result type, before any dispatch.
        needService = true;

        // Every result with data must carry NAMEACTIVITY, because a switch on a null String throws
        // NullPointerException. Unknown names fall through and do nothing.
        switch  ( data.getStringExtra("NAMEACTIVITY") ) {
            case "PAYACTIVITY":
                runThreadgetGetTokenCard();
                break;
            case "ORDERSTEMPLATES":
                idOrderTemplate = data.getIntExtra("IDORDERTEMPLATE",0);
                needCreateShortcuts = data.getBooleanExtra("NEEDCREATESHORTCUTS",false);
                // 0 is the default when the extra is absent, so no template is loaded in that
                // case.
                if (idOrderTemplate>0){
                  showTemplate = true;
                  createOrder = false;
                  runThreadgetTemplate();
                }
                if (needCreateShortcuts) runThreadgetTemplates(); // А у нас теперь может быть и ярлыки для создания заказов
                break;
            case "ADDRESS":
                // Обнулить стоимость
                btnCost.setText("");

                cRoutePoints RoutePointsToList = new cRoutePoints(); // Создаём экземпляр нашего класса
                // All five string extras must be present. A missing extra gives null, and trim()
                // then throws.
                RoutePointsToList.setName(data.getStringExtra("NAME").trim());
                RoutePointsToList.setStreet(data.getStringExtra("STREET").trim());
                RoutePointsToList.setHouse(data.getStringExtra("HOUSE").trim());
                RoutePointsToList.setPorch(data.getStringExtra("PORCH").trim());
                RoutePointsToList.setComment(data.getStringExtra("COMMENT").trim());
                // A missing coordinate defaults to 0.0.
                RoutePointsToList.setLat(data.getDoubleExtra("LAT",0.0));
                RoutePointsToList.setLon(data.getDoubleExtra("LON",0.0));
                RoutePointsToList.setDirection(data.getStringExtra("DIRECTION"));
                RoutePointsToList.setType(data.getStringExtra("TYPEADDRESS"));

                RoutePointsToList.setShowDel(false);
                // Добавляем в массив и переписовываем Adaptor если всё хорошо
                addRoutePointsToList(RoutePointsToList);

                // Проверяем есть ли начало и конец, если есть, то значит можно ананлизировать
                boolean b5 = mRoutePointsArray.get(0).getFullName().length()>0 &
                        mRoutePointsArray.get(mRoutePointsArray.size()-1).getFullName().length()>0;

                if (b5){
                    runThreadAnalizeRoute();
                    llButtonsCost.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }else{
                    llButtonsCost.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
                break;
        }
    }

    void runAllThread(){
        // The loading overlay is shown before the loads start.
        rlLoading.setVisibility(View.VISIBLE);
        runThreadgetCities();
        runThreadgetAttributesUnionItems();
        // Сразу отправим наше устройство на сервер
        getFBToken();
    }

    void reselectCity(){
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Menu item 1 carries the city name, so the menu order must keep it at that index.
        navigationView.getMenu().getItem(1).setTitle(mSelectedCity);
        getSupportActionBar().setTitle(mSelectedCity);

        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("MYCITY",mSelectedCityID);
        // commit() writes synchronously, so the city id is stored before the form is cleared.
        ed.commit();

        clearForm();

        // При смене города переписываем ярлыки
        if (needCreateShortcuts) runThreadgetTemplates();
    }

    void createTooltips_(){
        try{
            Integer i = tooltipsArray.size();
            for (int s=0; s<i; s++){
                cTooltips cTooltips_=tooltipsArray.get(s);
                switch (cTooltips_.getType()){
                    case "type_pay":
                        mTooltipTypePay =
                                new SimpleTooltip.Builder(this)
                                        .anchorView(llSelectTypePay)
                                        .text(cTooltips_.getTitle())
                                        .gravity(Gravity.TOP)
                                        .animated(true)
                                        .transparentOverlay(false)
                                        .dismissOnOutsideTouch(true)
                                        .dismissOnInsideTouch(true)
                                        .backgroundColor(getResources().getColor(R.color.WhiteColor))
                                        .arrowColor(getResources().getColor(R.color.WhiteColor))
                                        .contentView(R.layout.tooltip_custom, R.id.tv_text)
                                        .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                            @Override
                                            public void onDismiss(SimpleTooltip tooltip) {
                                                showNextTooltips("type_pay");
                                            }
                                        })
                                        .build();
                        // Only tooltips marked with show 1 appear at once. The rest wait to be
                        // chained in from onDismiss.
                        if (cTooltips_.getShow()==1) mTooltipTypePay.show();
                        break;
                    case "type_delivery":
                        mTooltipTypeDelivery =
                                new SimpleTooltip.Builder(this)
                                        .anchorView(llSelectDeliveryItem)
                                        .text(cTooltips_.getTitle())
                                        .gravity(Gravity.TOP)
                                        .animated(true)
                                        .transparentOverlay(false)
                                        .dismissOnOutsideTouch(true)
                                        .dismissOnInsideTouch(true)
                                        .backgroundColor(getResources().getColor(R.color.WhiteColor))
                                        .arrowColor(getResources().getColor(R.color.WhiteColor))
                                        .contentView(R.layout.tooltip_custom, R.id.tv_text)
                                        .onDismissListener(new SimpleTooltip.OnDismissListener() {
                                            @Override
                                            public void onDismiss(SimpleTooltip tooltip) {
                                                showNextTooltips("type_delivery");
                                            }
                                        })
                                        .build();
                        if (cTooltips_.getShow()==1) mTooltipTypeDelivery.show();
                        break;
                }
            }
        }catch (Exception e){

        }
    }

    void showNextTooltips(String afterShowType){
        try{
            Integer i = tooltipsArray.size();
            for (int s=0; s<i; s++){
                cTooltips cTooltips_=tooltipsArray.get(s);
                // Shows whichever tooltip the dismissed entry names as next. If that tooltip was
                // never built, the exception is swallowed and the chain stops.
                if (cTooltips_.getType().equals(afterShowType)){
                    switch (cTooltips_.getNextShow()){
                        case "type_pay":
                            mTooltipTypePay.show();
                            break;
                        case "type_delivery":
                            mTooltipTypeDelivery.show();
                            break;
                    }
                }
            }
        }catch (Exception e){

        }
    }

    void dismissAllTooltips(){
        try{
            // Either tooltip may be null when its type was absent from tooltipsArray.
            if (mTooltipTypePay !=null) if (mTooltipTypePay.isShowing()) mTooltipTypePay.dismiss();
            if (mTooltipTypeDelivery !=null) if (mTooltipTypeDelivery.isShowing()) mTooltipTypeDelivery.dismiss();
        }catch (Exception e){

        }
    }

    void createShortCuts(){
        try {
            // ShortcutManager exists only from API 25. Older devices get no shortcuts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

                ArrayList<ShortcutInfo> dynamicShortcuts = new ArrayList<>();

                ///////////////////////////////////////////////////////
                // ПОСЛЕДНЯЯ ПОЕЗДКА ИСПОЛЬЗУЕМ ССЫЛКУ НА НЕЁ С АКТИВИТИ
                /////////////////////////////////////////////////////
                ShortcutInfo sc1 = new ShortcutInfo.Builder(this, "shortcut_my_order")
                        .setShortLabel("Мой заказ")
                        .setLongLabel("Мой заказ")
                        .setIcon(Icon.createWithResource(this, R.drawable.taxi_br))
                        .setIntent(new Intent(this,aOrderActivity.class).setAction(Intent.ACTION_VIEW))
                        .build();
                dynamicShortcuts.add(sc1);

                /////////////////////////////////////////////////////
                //       СОЗДАТЬ ЗАКАЗ СЕЙЧАС НА ТЕКУЩЕЕ МЕСТО
                /////////////////////////////////////////////////////
                ShortcutInfo sc2 = new ShortcutInfo.Builder(this, "shortcut_create_order")
                        .setShortLabel("Новый заказ")
                        .setLongLabel("Новый заказ на текущее местоположение ")
                        .setIcon(Icon.createWithResource(this, R.drawable.plus_br))
                        .setIntent(new Intent(this,aMainNavActivity.class).setAction("ACTION_CREATE_ORDER"))
                        .build();
                dynamicShortcuts.add(sc2);
                /////////////////////////////////////////////////////

                /////////////////////////////////////////////////////
                //       ИНТЕГРИРУЕМ ШАБЛОНЫ ЗАКАЗОВ
                /////////////////////////////////////////////////////
                Integer i = ordersTemplatesArray.size();
                // At most two templates are used, so the list holds at most five shortcuts.
                // Example: 4 templates give my order, new order, 2 templates and share.
                if (i>2) i = 2; // задаём максимум
                for (int s=0; s<i; s++){
                    cOrderTemplate template = ordersTemplatesArray.get(s);
                    Intent intent = new Intent(this,aMainNavActivity.class).setAction("ACTION_CREATE_ORDER_FROM_TEMPLATE");
                    intent.putExtra("IDORDERTEMPLATE",template.id );

                    // The template id is part of the shortcut id, so each template gets its own
                    // entry.
                    ShortcutInfo sc = new ShortcutInfo.Builder(this, "shortcut_create_order_tmp_"+template.id)
                            .setShortLabel("Заказ "+template.title)
                            .setLongLabel("Заказ "+template.title)
                            .setIcon(Icon.createWithResource(this, R.drawable.ok_br))
                            .setIntent(intent)
                            .build();
                    dynamicShortcuts.add(sc);
                }

                /////////////////////////////////////////////////////
                //       ПОДЕЛИТЬСЯ
                /////////////////////////////////////////////////////
                Intent intentShare = new Intent(this,aMainNavActivity.class).setAction("ACTION_SHARE");
                ShortcutInfo sc5 = new ShortcutInfo.Builder(this, "shortcut_share")
                        .setShortLabel("Поделиться")
                        .setLongLabel("Поделиться приложением с друзьями")
                        .setIcon(Icon.createWithResource(this, R.drawable.share_br))
                        .setIntent(intentShare)
                        .build();
                dynamicShortcuts.add(sc5);

                /////////////////////////////////////////////////////
                //       Устанавливаем
                /////////////////////////////////////////////////////
                shortcutManager.setDynamicShortcuts(dynamicShortcuts);
            }
        }catch (Exception e){

        }
    }

    public void getLocation(){
        try {
            gps = new cGPSTracker(this);
            if (gps.canGetLocation()) {
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                gps.getAltitude();
                gps.getSpeed();
                gps.getBearing();
                fromLat_SC = latitude;
                fromLon_SC = longitude;
            }else{
                gps.showSettingsAlert();
                fromLat_SC = 0;
                fromLon_SC = 0;
            }
        }catch (Exception e) {
            try {
                fromLat_SC = 0;
                fromLon_SC = 0;
            }catch (Exception e_) {
            }
        }
    }

    void getAddressByCoords(double LAT, double LON) {
        try {
            Geocoder geocoder = new Geocoder(getApplicationContext());
            List<Address> addresses = null;
            // Geocoder.getFromLocation runs synchronously and may hit the network. Only the best
            // match is requested.
            addresses = geocoder.getFromLocation(LAT, LON, 1);
            String address = "";
            // An empty or null result stores an empty address.
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
            }
            fromAddress_SC = address;
            fromLat_SC = LAT;
            fromLon_SC = LON;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void checkPushNotif(){
        try {
            pushNotificationOn = sp.getBoolean("Taxi_Service_Push_Notification_On", false);
            if (pushNotificationOn) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                // The prompt appears only when the user enabled push in settings but the system
                // blocks notifications. The ask flag is committed before the message is shown.
                if (!notificationManager.areNotificationsEnabled()) {
                    SharedPreferences.Editor ed = sPref.edit();
                    ed.putInt("MYPUSHNOTIFICATIONASK",1);
                    ed.commit();
                    showMessageAndAllowPush(getResources().getString(R.string.Attention),"Пожалуйста, разблокируйте получение уведомлений для приложения в настройках Вашего смартфона.", R.drawable.b_info_grey);
                }
            }
        }catch (Exception e){

        }
    }

    private void getFBToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // On failure the token keeps its previous value and nothing is sent.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    token = task.getResult().getToken();
                    runSaveToken();
                }
            });
    }

    private void openShare (){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mainSettings.TEXT_TO_SHARE());
        sendIntent.setType("text/plain");
        try {
            startActivity(Intent.createChooser(sendIntent,"РАССКАЖИ ВСЕМ"));
        }catch (android.content.ActivityNotFoundException ex) {
            showToast(getResources().getString(R.string.ERROR),mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }
    }

    public void showPopup (View view){
        // Создаем объект PopupMenu, передаем ему текущий контекст и View.
        PopupMenu popup = new PopupMenu(this, view, Gravity.CENTER);
        // Inflate the menu from xml
        popup.getMenuInflater().inflate(R.menu.menu_home_extended, popup.getMenu());
        // Setup menu item selection
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.MENU_PROFILE_ID:
                        // Cleared before leaving for the profile screen. Any later result with
                        // data sets it back to true.
                        needService=false;
                        openProfile();
                        return true;
                    case R.id.MENU_ORDER_ID:

                        // An order needs named first and last points, the same test used after an
                        // address is chosen.
                        boolean b7 = mRoutePointsArray.get(0).getFullName().length()>0 & mRoutePointsArray.get(mRoutePointsArray.size()-1).getFullName().length()>0;
                        if (b7) {
                            // A zero cost together with a selected card (token id above 0) is
                            // refused. Both fields are Integer, so a null in either throws on
                            // unboxing.
                            boolean b8 = costOrder==0 & mSelectedTokenID>0;
                            if (b8) {
                                showToast(getResources().getString(R.string.Pay_by_card_impossible),mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                            }else{
                                openOrderDialog();
                            }
                        } else {
                            showToast(getString(R.string.noaddress), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                        }
                        return true;
                    case R.id.MENU_SHARE_ID:
                        openShare();
                        return true;
                    case R.id.MENU_QUIT_ID:
                        openQuitDialog();
                        return true;
                    default:
                        return false;
                }
            }
        });
        // The cast assumes the appcompat PopupMenu returns a MenuBuilder. The helper is used so
        // that item icons are shown.
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), view);
        menuHelper.setForceShowIcon(true); // иконки показываем
        menuHelper.setGravity(Gravity.CENTER); // отображение по центру меню относительно иконки
        menuHelper.show(); // показываем меню
    }
}
