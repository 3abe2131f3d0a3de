package info.taxi3.taxi5service;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;

/**
 * Main screen: navigation drawer, list of route points, price surcharge slider, and handling of
 * the shortcut actions ACTION_CREATE_ORDER, ACTION_CREATE_ORDER_FROM_TEMPLATE and ACTION_SHARE.
 */
public class aMainNavActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        TextToSpeech.OnInitListener,
        cRoutePointsListAdapter.customButtonListener
{

    private AppBarConfiguration mAppBarConfiguration;
    DrawerLayout drawer;

    String mPhone;
    String mName;
    Integer mIDOrder;

    double fromLat_SC;
    double fromLon_SC;
    String fromAddress_SC;

    TextView btnCost;
    TextView btnUpCostMenu;
    SeekBar sbChangeCost;

    TextView tvOtherParams;
    TextView tvNote;
    ProgressBar pbHomeActivity;
    LinearLayout llButtonsCost;
    LinearLayout llButtonsTypePay;
    ScrollView scrollViewHome;
    TextView tvUpCostInfo;
    TextView tvDeliveryCostInfo;
    TextView tvHighCost;
    View divider;
    View dividerButtons1;
    View dividerButtons2;

    TextView tvPoint;
    TextView btnCreateOrder;

    LinearLayout llSelectDayAndTime;
    ImageView imgSelectDayAndTime;
    TextView txtSelectDayAndTime;
    TextView txtSelectDayAndTimeCaption;

    LinearLayout llSelectDeliveryItem;
    ImageView imgSelectDeliveryItem;
    TextView txtSelectDeliveryItem;
    TextView txtSelectDeliveryItemCaption;

    Menu mnuTemplateOrder;
    MenuItem mnuMenuTemplateHome;

    Boolean needService;
    Boolean showTemplate;
    Boolean createOrder;
    Boolean keepScreenOn;
    Boolean pushNotificationOn;
    Integer costOrder;
    Integer upCostOrder;
    Integer idOrderTemplate;

    RelativeLayout rlLoading;

    cRoutePoints mSelectedRoutePoints;
    int mSelectedRoutePointsPosition;
    ListView lvSelectedAddress;

    TextView tvMainInfo;

    cMainSettings mainSettings;

    cCreditCardAdapter creditCardsAdapter;
    ArrayList<cCreditCard> creditCardsArray;

    cDeliveryItemsAdapter deliveryItemsAdapter;
    ArrayList<cDeliveryItem> deliveryItemsArray;

    cOrderTemplateAdapter ordersTemplatesAdapter;
    ArrayList<cOrderTemplate> ordersTemplatesArray;

    cUpCostItemsAdapter upCostItemsAdapter;
    ArrayList<cUpCostItem> upCostItemsArray;

    cRoutePointsListAdapter mRoutePointsAdapter;
    ArrayList<cRoutePoints> mRoutePointsArray;

    cOrderAttributeAdapter mOrderAttributeAdapter;
    ArrayList<cOrderAttribute> mOrderAttributesArray;

    LinearLayout llSelectTypePay;
    ImageView imgSelectTypePay;
    TextView txtSelectTypePay;
    TextView txtSelectTypePayCaption;

    TextView tvSkidkaInfo;

    TextView tvNavName;
    TextView tvNavPhoneNumber;

    TextToSpeech mTTS;

    SharedPreferences sPref;
    SharedPreferences sp;

    Integer savedMyReview;
    Integer savedMyTemplate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception in setup skips the rest of onCreate and shows its message as a long toast.
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_main_nav);

            mainSettings = new cMainSettings(this);

            this.btnCreateOrder = (TextView) findViewById(R.id.btnCreateOrder);
            this.btnCost = (TextView) findViewById(R.id.btnCost);
            this.btnUpCostMenu = (TextView) findViewById(R.id.btnUpCostMenu);

            //Выбор способа оплаты
            this.llSelectTypePay = (LinearLayout) findViewById(R.id.llSelectTypePay);
            this.imgSelectTypePay = (ImageView) findViewById(R.id.imgSelectTypePay);
            this.txtSelectTypePay = (TextView) findViewById(R.id.txtSelectTypePay);
            this.txtSelectTypePayCaption = (TextView) findViewById(R.id.txtSelectTypePayCaption);

            //Выбор типа доставки
            this.llSelectDeliveryItem = (LinearLayout) findViewById(R.id.llSelectDeliveryItem);
            this.imgSelectDeliveryItem = (ImageView) findViewById(R.id.imgSelectDeliveryItem);
            this.txtSelectDeliveryItem = (TextView) findViewById(R.id.txtSelectDeliveryItem);
            this.txtSelectDeliveryItemCaption = (TextView) findViewById(R.id.txtSelectDeliveryItemCaption);


            //Выбор даты и времени
            this.llSelectDayAndTime = (LinearLayout) findViewById(R.id.llSelectDayAndTime);
            this.imgSelectDayAndTime = (ImageView) findViewById(R.id.imgSelectDayAndTime);
            this.txtSelectDayAndTime = (TextView) findViewById(R.id.txtSelectDayAndTime);
            this.txtSelectDayAndTimeCaption = (TextView) findViewById(R.id.txtSelectDayAndTimeCaption);


            this.tvOtherParams = (TextView) findViewById(R.id.tvOtherParams);
            this.tvNote = (TextView) findViewById(R.id.tvNote);

            this.tvUpCostInfo = (TextView) findViewById(R.id.tvUpCostInfo);
            this.tvDeliveryCostInfo = (TextView) findViewById(R.id.tvDeliveryCostInfo);
            this.tvSkidkaInfo = (TextView) findViewById(R.id.tvSkidkaInfo);

            this.tvHighCost = (TextView) findViewById(R.id.tvHighCost);

            this.pbHomeActivity = (ProgressBar) findViewById(R.id.pbHomeActivity);
            this.llButtonsCost = (LinearLayout) findViewById(R.id.llButtonsCost);
            this.llButtonsTypePay = (LinearLayout) findViewById(R.id.llButtonsTypePay);

            this.scrollViewHome = (ScrollView) findViewById(R.id.scrollViewHome);
            this.divider = (View) findViewById(R.id.divider);
            this.dividerButtons1 = (View) findViewById(R.id.dividerButtons1);
            this.dividerButtons2 = (View) findViewById(R.id.dividerButtons2);

            this.tvPoint = (TextView) findViewById(R.id.tvPoint);

            this.mnuTemplateOrder = (Menu) findViewById(R.id.mnuMenuHome);
            this.mnuMenuTemplateHome = (MenuItem) findViewById(R.id.mnuMenuTemplateHome);
            this.rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);

            this.sbChangeCost = (SeekBar) findViewById(R.id.sbChangeCost);
            this.lvSelectedAddress = (ListView) findViewById(R.id.lvSelectedAddress);

            this.tvMainInfo = (TextView) findViewById(R.id.tvMainInfo);

            // sPref holds the counters and flags (COUNTSTARTS, MYREVIEW, MYORDERTEMPLATE,
            // MYTOOLTIPS). sp holds the Taxi_Service_* user settings.
            sPref = getSharedPreferences(mainSettings.SHARED_PREF(), MODE_PRIVATE);
            sp = PreferenceManager.getDefaultSharedPreferences(this);

            mRoutePointsAdapter = new cRoutePointsListAdapter( aMainNavActivity.this, mRoutePointsArray);
            mRoutePointsAdapter.setCustomButtonListner( aMainNavActivity.this);
            this.lvSelectedAddress.setAdapter( mRoutePointsAdapter);

            this.lvSelectedAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position and the point are stored before OpenAddress, so later handlers
                    // know which list entry is being edited.
                    mSelectedRoutePointsPosition = position;
                    mSelectedRoutePoints = mRoutePointsArray.get(mSelectedRoutePointsPosition);
                    // needService is cleared before another screen opens, the same as in the
                    // drawer and menu handlers.
                    needService = false;
                    OpenAddress( mSelectedRoutePoints);
                }
            });

            // присвоим обработчик кнопкам
            this.tvOtherParams.setOnClickListener(this);
            this.tvNote.setOnClickListener(this);
            this.btnCreateOrder.setOnClickListener(this);
            this.btnUpCostMenu.setOnClickListener(this);
            this.tvSkidkaInfo.setOnClickListener(this);
            this.tvUpCostInfo.setOnClickListener(this);
            this.tvDeliveryCostInfo.setOnClickListener(this);
            this.tvHighCost.setOnClickListener(this);

            this.llSelectTypePay.setOnClickListener(this);
            this.llSelectDeliveryItem.setOnClickListener(this);
            this.llSelectDayAndTime.setOnClickListener(this);

            //изменим цену
            this.sbChangeCost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                    // setProgress below fires onProgressChanged again with fromUser false. This
                    // guard keeps that second call from re-snapping and updating the labels.
                    if (fromUser) {
                        Integer proc = progress;
                        Integer step = 10;
                        // округляем до шага 10
                        Double p = Math.round(proc / step.intValue()) * step.intValue() * 1.0;
                        Integer progress_tmp = p.intValue();
                        seekBar.setProgress(progress_tmp);
                        upCostOrder = progress_tmp;
                        if (upCostOrder > 0) {
                            // The total is shown only when a base price is known (costOrder > 0).
                            // For example, 1500 + 30 shows "1530 ₸".
                            if (costOrder > 0) btnCost.setText(String.valueOf(costOrder+upCostOrder) + " \u20b8");
                            tvUpCostInfo.setText("+"+upCostOrder);
                            tvUpCostInfo.setVisibility(View.VISIBLE);
                        } else {
                            if (costOrder > 0) btnCost.setText(String.valueOf(costOrder) + " \u20b8");
                            tvUpCostInfo.setText("");
                            tvUpCostInfo.setVisibility(View.GONE);
                        };
                    }

                }
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            creditCardsAdapter = new cCreditCardAdapter(
                    this, this.creditCardsArray );

            deliveryItemsAdapter = new cDeliveryItemsAdapter(
                    this, this.deliveryItemsArray );

            ordersTemplatesAdapter = new cOrderTemplateAdapter(
                    this, this.ordersTemplatesArray );

            upCostItemsAdapter = new cUpCostItemsAdapter(
                    this, this.upCostItemsArray );

            mOrderAttributeAdapter = new cOrderAttributeAdapter(this, mOrderAttributesArray);


            // включаем отображение дополнительных кнопок навигации
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


            Drawable left_button_drawable = getResources().getDrawable(R.drawable.arrows_right_br);
            this.btnUpCostMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, left_button_drawable, null);

            // The cost row, slider, divider and info line start hidden.
            this.llButtonsCost.setVisibility(View.GONE);
            this.sbChangeCost.setVisibility(View.GONE);
            this.divider.setVisibility(View.GONE);
            this.tvMainInfo.setVisibility(View.GONE);

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            });

            drawer = findViewById(R.id.drawer_layout);

            NavigationView navigationView = findViewById(R.id.nav_view);
            // Passing each menu ID as a set of Ids because each
            // menu should be considered as top level destinations.
            View headerView  = navigationView.getHeaderView(0);

            // These ids are top-level destinations, so the action bar shows the drawer icon on
            // them instead of an up arrow. nav_settings is not in this set but is still handled in
            // onNavigationItemSelected.
            mAppBarConfiguration = new AppBarConfiguration.Builder(
                    R.id.nav_home, R.id.nav_my_city,
                    R.id.nav_my_orders, R.id.nav_drv_registration,
                    R.id.nav_news, R.id.nav_about, R.id.nav_share, R.id.nav_exit)
                    .setDrawerLayout(drawer)
                    .build();


            NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
            NavigationUI.setupWithNavController(navigationView, navController);

            // This replaces the listener installed by setupWithNavController. Drawer clicks go to
            // onNavigationItemSelected instead of navigating by themselves.
            navigationView.setNavigationItemSelectedListener(this);


            this.tvNavName = headerView.findViewById(R.id.nav_header_name);
            this.tvNavPhoneNumber = headerView.findViewById(R.id.nav_header_phone);

            mName = sp.getString("Taxi_Service_Name","");
            mPhone = sp.getString("Taxi_Service_Phone","");


            this.tvNavName.setText(mName);
            this.tvNavPhoneNumber.setText(mPhone);

            this.tvNavName.setOnClickListener(aMainNavActivity.this);

            prepareAddressList();
            runAllThread();

            //Включим Text To Speach
            mTTS = new TextToSpeech(this, this);

            keepScreenOn = sp.getBoolean("Taxi_Service_Keep_Screen_On", false);
            pushNotificationOn = sp.getBoolean("Taxi_Service_Push_Notification_On", false);

            // The flag applies only to this window and is added only when the setting is on.
            // Nothing in this file clears it.
            if (keepScreenOn)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // This reads the same key again and gives the same value as the read above.
            pushNotificationOn = sp.getBoolean("Taxi_Service_Push_Notification_On", false);

            savedMyReview = sPref.getInt("MYREVIEW", 0);
            savedMyTemplate = sPref.getInt("MYORDERTEMPLATE", 0);

            // The value is read before it is incremented, so the checks below compare against the
            // number of earlier starts.
            Integer counStarts = sPref.getInt("COUNTSTARTS",0);
            SharedPreferences.Editor editor = sPref.edit();
            editor.putInt("COUNTSTARTS",counStarts + 1);
            // commit() writes synchronously, so the new count is on disk before the dialog checks
            // run.
            editor.commit();

            // The rating dialog appears from the fifth start on, and only while MYREVIEW is still
            // 0.
            if ((counStarts > 3) && (savedMyReview == 0))
                openSetRatingDialog();

            // This is read before the write below, so on the start that sets MYTOOLTIPS this value
            // is still the old one.
            Integer savedMyTooltips = sPref.getInt("MYTOOLTIPS",0);

            // From the fourth start on, MYTOOLTIPS is stored as 1 on every launch.
            if (counStarts > 2) {
                editor = sPref.edit();
                editor.putInt("MYTOOLTIPS", 1);
                editor.commit();
            }


            try {
                String action = getIntent().getAction();
                // Switching on a null String throws NullPointerException. A launch without an
                // action therefore lands in the empty catch below and startup simply goes on.
                switch (action) {
                    case "ACTION_CREATE_ORDER":
                        getLocation();
                        // Both coordinates must be positive. A double field left at its default
                        // 0.0 counts as having no position.
                        if ((fromLat_SC > 0) & (fromLon_SC > 0)) {
                            getAddressByCoords(fromLat_SC, fromLon_SC);
                            // An order is created only when the coordinates resolved to a
                            // non-empty address. Otherwise only a toast is shown.
                            if (fromAddress_SC.length() > 0) {
                                cOrderTemplate myOrderTemplate = new cOrderTemplate();
                                myOrderTemplate.setAddress(fromAddress_SC);
                                myOrderTemplate.setAddressdest("(по городу)");
                                myOrderTemplate.setStop1("");
                                myOrderTemplate.setStop2("");
                                myOrderTemplate.setStop3("");
                                myOrderTemplate.setOrderParams("");
                                myOrderTemplate.setPlus(0);
                                myOrderTemplate.setComment("");

                                runThreadCreateOrderShortCut(myOrderTemplate);
                            } else {
                                showToast(
                                        "Ошибка определения адреса",
                                        mainSettings.POS_CENTER(),
                                        mainSettings.DUR_SHORT()
                                );
                            }
                        } else {
                            showToast(
                                    "Ошибка определения координат. Возможно, у приложения нет доступа к GPS.",
                                    mainSettings.POS_CENTER(),
                                    mainSettings.DUR_SHORT()
                            );
                        }
                        // Each shortcut action closes the activity after running, so the main
                        // screen is not shown. finish() does not return from onCreate, so the code
                        // after this switch still runs.
                        this.finish();
                        break;
                    case "ACTION_CREATE_ORDER_FROM_TEMPLATE":
                        // 0 is both the default for a missing extra and the rejected value, so an
                        // absent id leads to the error toast.
                        idOrderTemplate = getIntent().getIntExtra("IDORDERTEMPLATE",0);
                        if (idOrderTemplate > 0) {
                            // These flags are set before the thread starts so that
                            // runThreadgetTemplate reads them.
                            showTemplate = false;
                            createOrder = true;
                            runThreadgetTemplate();
                        } else {
                            showToast(
                                    "Ошибка получения шаблона заказа",
                                    mainSettings.POS_CENTER(),
                                    mainSettings.DUR_SHORT()
                            );
                        }
                        this.finish();
                        break;
                    case "ACTION_SHARE":
                        openShare();
                        this.finish();
                        break;
                }
            } catch(Exception e){
            }

            runThreadgetCurrentOrdersInfo();

        } catch (Exception e) {
            showToast(e.getMessage(),  mainSettings.POS_CENTER(),  mainSettings.DUR_LONG());
        }

    }


    /**
     * Returning true makes the menu_home items visible in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }


    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        try {
            // Handle navigation view item clicks here.
            drawer.closeDrawer(GravityCompat.START);

            // Ids not listed here fall through and still return true.
            switch (item.getItemId()) {
                case R.id.nav_my_city:
                    showDialog(5);
                    break;
                case R.id.nav_my_orders:
                    mIDOrder = 0;
                    openOrder();
                    break;
                case R.id.nav_drv_registration:
                    openDriverRegistration();
                    break;
                case R.id.nav_news:
                    needService = false;
                    openNews();
                    break;
                case R.id.nav_about:
                    needService = false;
                    openAbout();
                    break;
                case R.id.nav_settings:
                    needService = false;
                    openProfile();
                    break;
                case R.id.nav_share:
                    openShare();
                    break;
                case R.id.nav_exit:
                    openQuitDialog();
                    break;
            }
        } catch (Exception e) {
            showToast(e.getMessage(), mainSettings.POS_CENTER(),mainSettings.DUR_LONG());
            // Returning false leaves the tapped drawer item unselected after an error.
            return false;
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            case R.id.mnuMenuHome:
                showPopup(tvPoint);
                break;


            case R.id.mnuMenuTemplateHome:
                showPopupTemplates(tvPoint);
                break;

            case R.id.MENU_ORDER_ID:
                // An order dialog needs a non-empty name on both the first and the last route
                // point. With a single point, both checks look at the same entry.
                int flag = (mRoutePointsArray.get(0).getFullName().length() > 0) ? 1:0;
                // The bitwise & on 0/1 values acts as a logical AND, so flag is 1 only when both
                // ends are filled.
                flag = flag &((mRoutePointsArray.get(mRoutePointsArray.size()-1).getFullName().length() > 0) ? 1:0);

                if (flag > 0) {
                    // Without a connection the dialog is never opened, and only the noconnection
                    // toast is shown.
                    if (hasConnection(this))
                        openOrderDialog();
                    else showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                } else showToast(getString(R.string.noaddress), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());

                break;
            case R.id.MENU_PROFILE_ID:
                needService = false;
                openProfile();
                break;

            case R.id.MENU_QUIT_ID:
                openQuitDialog();
                break;


            case R.id.MENU_SHARE_ID:
                openShare();
                break;

        }

        // Handled items also reach super, and its return value is what the action bar receives.
        return super.onOptionsItemSelected(item);
    }

}
