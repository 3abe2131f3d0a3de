package info.taxi3.taxi5service;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class aMainNavActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, TextToSpeech.OnInitListener, cRoutePointsListAdapter.customButtonListener {

    TextView btnCost;
    cMainSettings mainSettings;
    String msgHighCostDescr;
    String msgHighCostLabel;
    cOrderTemplate myOrderTemplate;
    Integer savedMyTemplate;
    TextView tvHighCost;
    TextView tvMainInfo;
    TextView tvNote;
    TextView tvSkidkaInfo;

    final int MENU_QUIT_ID = 1;
    final int MENU_PROFILE_ID = 0;
    final int OP_OTHER = 0;
    final int OP_NOTE = 1;

    String templateName = "";

    final String NAME = "Taxi_Service_Name";
    final String PHONE = "Taxi_Service_Phone";
    final String KEEP_SCREEN_ON = "Taxi_Service_Keep_Screen_On";
    final String PUSH_NOTIFICATION_ON = "Taxi_Service_Push_Notification_On";
    final String MY_PHONE_NUMBER = "MYPHONENUMBER";
    final String MY_REVIEW = "MYREVIEW";
    final String MY_ORDER_TEMPLATE = "MYORDERTEMPLATE";
    final String MY_COUNT_STARTS = "COUNTSTARTS";
    final String MY_PUSH_NOTIFICATION_ASK = "MYPUSHNOTIFICATIONASK";
    final String MY_TOOLTIPS = "MYTOOLTIPS";
    final String MY_CITY = "MYCITY";
    final int HOME_ACTIVITY = 1;

    String mPhone = "";
    String mName = "";
    Integer mIDOrder = 0;
    int setDate = 0, setTime = 0;
    String nameStateOrder = "";
    String token = "";
    double fromLat_SC = 0;
    double fromLon_SC = 0;
    String fromAddress_SC = "";
    Boolean needOrder = false;
    Boolean needService = true;
    Boolean needCheckVersion = true;
    Boolean needClearForm = false;
    Boolean needCreateShortcuts = false;
    Boolean showTemplate = false;
    Boolean createOrder = false;
    Boolean keepScreenOn = true;
    Boolean pushNotificationOn = true;

    Integer costOrder = 0;
    Integer costOrderTemp = 0;
    Integer costSkidka = 0;
    Integer upCostOrder = 0;
    Integer countStops = 0;

    Integer mAutoUpCostId = 0;
    String mSelectedOrderAttributesID = "";
    String mSelectedOrderAttributes = "";
    Integer mSelectedUpCostID = 0;
    String mSelectedUpCost = "";
    Integer mSelectedCityID = 0;
    String mSelectedCity = "";

    String[] mCitiesName = {};
    Integer[] mCitiesID = {};
    Integer idOrderTemplate = 0;
    Integer mSelectedTokenID = 0;
    String mSelectedToken = "";
    Integer mSelectedDeliveryID = 0;
    String mSelectedDeliveryTitle = "";

    String[] mTokenCard = {};
    Integer[] mTokenCardID = {};

    ArrayList<cCreditCard> creditCardsArray = new ArrayList<>();
    ArrayList<cDeliveryItem> deliveryItemsArray = new ArrayList<>();
    ArrayList<cOrderTemplate> ordersTemplatesArray = new ArrayList<>();
    ArrayList<cTooltips> tooltipsArray = new ArrayList<>();
    ArrayList<cUpCostItem> upCostItemsArray = new ArrayList<>();
    ArrayList<cRoutePoints> mRoutePointsArray = new ArrayList<>();
    ArrayList<cSettings> settingsArray = new ArrayList<>();
    ArrayList<cOrderAttribute> mOrderAttributesArray = new ArrayList<>();
    cRoutePoints mSelectedRoutePoints = new cRoutePoints();
    int mSelectedRoutePointsPosition = -1;

    private final int IDD_LIST_ORDER_ATTRIBUTES = 1;
    private final int IDD_UP_COST = 2;
    private final int IDD_TOKEN_CARD = 3;
    private final int IDD_DELIVERY = 4;
    private final int IDD_CITIES = 5;
    private final int IDD_DAY_AND_TIME = 6;

    private final String ACTION_CREATE_ORDER = "ACTION_CREATE_ORDER";
    private final String ACTION_SHARE = "ACTION_SHARE";
    private final String ACTION_CREATE_ORDER_FROM_TEMPLATE = "ACTION_CREATE_ORDER_FROM_TEMPLATE";

    int myYear;
    int myMonth;
    int myDay;
    int myHour;
    int myMinute;


    Handler h = new Handler();
    private int mCounter = 0;

    ProgressBar pbHomeActivity;
    RelativeLayout rlLoading;

    Runnable getSettings, getTemplate;
    Runnable checkVersionNumber, checkImportantNews;
    Runnable getTokenCard, getAttributesUnionItems, getOrderAttributesItems, saveToken, getUpCostItems, getCities, getDeliveryItems,
            runAnalizeRoute, runCreateOrder, runCreateOrderShortCut, runSaveTemplateOrder, runSaveTemplateOrderOld, getTooltips, getTemplates,
            checkUser, getCurrentOrdersInfo;

    public aMainNavActivity() {

        getSettings = new Runnable() {
            @Override
            public void run() {
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/GetSettings.php?test=test";
                Log.d("MyLog", "getSettings server: " + url);
                Integer myResCode = 999;
                Integer myResCount = 0;
                JSONObject jsonData = new JSONObject();
                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    jsonData = jsonRoot.getJSONArray("data").getJSONObject(0);
                    myResCount = jsonData.getInt("count");

                    String resName = "";
                    String resValue = "";

                    settingsArray = new ArrayList<>();

                    if (myResCount > 0) {
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONArray jsonSettings = jsonData.getJSONArray("settings");
                        for (int i = 0; i < jsonSettings.length(); i++) {
                            jsonData = jsonSettings.getJSONObject(i);
                            resName = jsonData.getString("name");
                            resValue = jsonData.getString("value");
                            cSettings setting = new cSettings(resName, resValue);
                            settingsArray.add(setting);
                        }
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                prepareSettings();
                            }
                        });
                    } else {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                settingsArray = new ArrayList<>();
                                prepareSettings();
                            }
                        });
                    }

                } catch (Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            settingsArray = new ArrayList<>();
                            prepareSettings();
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        getTemplate = new Runnable() {
            @Override
            public void run() {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        pbHomeActivity.setVisibility(View.VISIBLE);
                    }
                });
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/GetOrderTemplate.php?id=" + idOrderTemplate;
                Log.d("MyLog", "getTemplate server: " + url);

                Integer myResCode = 999;
                Integer myResCount = 0;
                JSONObject jsonData = new JSONObject();
                final cOrderTemplate orderTemplate = new cOrderTemplate();
                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    jsonData = jsonRoot.getJSONArray("data").getJSONObject(0);
                    myResCount = jsonData.getInt("count");

                    if (myResCount > 0) {
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONArray jsonTemplates = jsonData.getJSONArray("templates");
                        for (int i = 0; i < jsonTemplates.length(); i++) {
                            jsonData = jsonTemplates.getJSONObject(i);

                            orderTemplate.setAddress(jsonData.getString("address"));
                            orderTemplate.setAddressdest(jsonData.getString("addressdest"));
                            orderTemplate.setStop1(jsonData.getString("stop1"));
                            orderTemplate.setStop2(jsonData.getString("stop2"));
                            orderTemplate.setStop3(jsonData.getString("stop3"));
                            orderTemplate.setOrderParams(jsonData.getString("order_params"));
                            orderTemplate.setPlus(jsonData.getInt("plus"));
                            orderTemplate.setComment(jsonData.getString("comment"));

                            orderTemplate.setRoutePoints(new ArrayList<>());

                            JSONArray jsonAddresses = jsonData.getJSONArray("addresses");

                            for (int l = 0; l < jsonAddresses.length(); l++) {

                                jsonData = jsonAddresses.getJSONObject(l);
                                cRoutePoints routePoints = new cRoutePoints();
                                routePoints.setName(jsonData.getString("name"));
                                routePoints.setStreet(jsonData.getString("street"));
                                routePoints.setHouse(jsonData.getString("house"));
                                routePoints.setPorch(jsonData.getString("porch"));
                                routePoints.setDirection(jsonData.getString("direction"));
                                routePoints.setType(jsonData.getString("type"));
                                routePoints.setShowDel(false);
                                routePoints.setShowAdd(false);
                                orderTemplate.getRoutePoints().add(routePoints);
                            }

                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                if (showTemplate) {
                                    showOrderFromTemplate(orderTemplate);
                                }
                                if (createOrder) {
                                    runThreadCreateOrderShortCut(orderTemplate);
                                }
                                pbHomeActivity.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                pbHomeActivity.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            pbHomeActivity.setVisibility(View.GONE);
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        checkVersionNumber = new Runnable() {
            @Override
            public void run() {
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/GetVersionNumber.php";
                Log.d("MyLog", "checkVersionNumber server: " + url);
                JSONObject jsonData = new JSONObject();

                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    JSONArray jsonData1 = jsonRoot.getJSONArray("data");

                    jsonData = jsonData1.getJSONObject(0);
                    final Integer finalVersionNum = jsonData.getInt("version");

                    jsonData = jsonData1.getJSONObject(1);
                    final Integer finalCriticalUpd = jsonData.getInt("critical");

                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalVersionNum > mainSettings.VERSION_NUMBER()) {
                                if (finalCriticalUpd == 1) {
                                    openCriticalUpdateDialog();
                                } else {
                                    openUpdateDialog();
                                }
                            } else {
                                needCheckVersion = false;
                            }
                        }
                    });
                } catch (NullPointerException e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast("Произошла непредвиденная ошибка",
                                    mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        checkImportantNews = new Runnable() {
            @Override
            public void run() {
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/GetImportantNews.php";
                Log.d("MyLog", "checkImportantNews server: " + url);

                JSONObject jsonData = new JSONObject();

                try {

                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();

                    JSONObject jsonRoot = new JSONObject(response2);
                    JSONArray jsonNews = jsonRoot.getJSONArray("news");

                    for (int w = 0; w < jsonNews.length(); w++) {

                        jsonData = jsonNews.getJSONObject(w);
                        final String finalResMsg = jsonData.getString("title");
                        final String finalResData = jsonData.getString("code");

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadNewsStatus(finalResData) == 0) {
                                    saveNewsStatus(finalResData);
                                    showWarningDialog(finalResMsg, "НОВОСТИ");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        getTokenCard = new Runnable() {
            @Override
            public void run() {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        pbHomeActivity.setVisibility(View.VISIBLE);
                    }
                });
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.PAY_PATH() + "/GetTokenCard.php?phone=" + mPhone + "&list=2";
                Log.d("MyLog", "getTokenCard server: " + url);
                Integer myResCode = 999;
                Integer myResCount = 0;
                Integer cntTokens = 0;
                JSONObject jsonData = new JSONObject();

                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    jsonData = jsonRoot.getJSONArray("data").getJSONObject(0);
                    myResCount = jsonData.getInt("count");

                    String resToken = "";
                    Integer resTokenID = 0;
                    String resCardNumber = "";
                    String resCardType = "";
                    Integer resIsMain = 0;

                    creditCardsArray = new ArrayList<>();

                    if (myResCount > 0) {
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONArray jsonTokens = jsonData.getJSONArray("tokens");
                        for (int i = 0; i < jsonTokens.length(); i++) {
                            jsonData = jsonTokens.getJSONObject(i);
                            resToken = jsonData.getString("token");
                            resCardNumber = jsonData.getString("card_number");
                            resCardType = jsonData.getString("card_type");
                            resTokenID = jsonData.getInt("idtoken");
                            resIsMain = jsonData.getInt("is_main");
                            cCreditCard creditCard = new cCreditCard(resTokenID, resCardNumber, resCardType, resToken, resIsMain);
                            creditCardsArray.add(creditCard);
                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                addCreditCards(creditCardsArray);
                                pbHomeActivity.setVisibility(View.GONE);
                                rlLoading.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                creditCardsArray = new ArrayList<>();
                                addCreditCards(creditCardsArray);
                                pbHomeActivity.setVisibility(View.GONE);
                                rlLoading.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            creditCardsArray = new ArrayList<>();
                            addCreditCards(creditCardsArray);
                            pbHomeActivity.setVisibility(View.GONE);
                            rlLoading.setVisibility(View.GONE);
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        getAttributesUnionItems = new Runnable() {
            @Override
            public void run() {
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/GetAttributesUnion.php?phone=" + mPhone;
                Log.d("MyLog", "getAttributesUnionItems server: " + url);
                Integer myResCode = 999;
                Integer myCount1 = 0;
                Integer myCount2 = 0;
                Integer myCount3 = 0;
                Integer myCount4 = 0;
                JSONObject jsonData = new JSONObject();

                mOrderAttributesArray = new ArrayList<>();
                upCostItemsArray = new ArrayList<>();
                deliveryItemsArray = new ArrayList<>();
                settingsArray = new ArrayList<>();
                creditCardsArray = new ArrayList<>();

                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    JSONArray jsonDataArray = jsonRoot.getJSONArray("data");

                    jsonData = jsonDataArray.getJSONObject(0);
                    myCount1 = jsonData.getInt("count");

                    String resName = "";
                    String resValue = "";

                    if (myCount1 > 0) {

//                      Settings
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONObject jsonSettings = jsonData.getJSONObject("settings");

                        jsonData = jsonSettings.getJSONArray("data").getJSONObject(0);
                        myCount1 = jsonData.getInt("count");
                        if (myCount1 > 0) {
                            jsonData = jsonSettings.getJSONArray("data").getJSONObject(1);
                            JSONArray jsonSettingsParams = jsonData.getJSONArray("params");

                            for (int i = 0; i < jsonSettingsParams.length(); i++) {
                                jsonData = jsonSettingsParams.getJSONObject(i);
                                resName = jsonData.getString("name");
                                resValue = jsonData.getString("value");
                                cSettings setting = new cSettings(resName, resValue);
                                settingsArray.add(setting);
                            }

                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    prepareSettings();
                                }
                            });
                        }

//                      Attributes
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONObject jsonAttributes = jsonData.getJSONObject("attributes");

                        jsonData = jsonAttributes.getJSONArray("data").getJSONObject(0);
                        myCount1 = jsonData.getInt("count");

                        if (myCount1 > 0) {

                            jsonData = jsonAttributes.getJSONArray("data").getJSONObject(1);
                            JSONArray jsonAtribs = jsonData.getJSONArray("params");
                            for (int i = 0; i < jsonAtribs.length(); i++) {
                                jsonData = jsonAtribs.getJSONObject(i);

                                final cOrderAttribute orderAttribute = new cOrderAttribute();
                                orderAttribute.setName(jsonData.getString("name"));
                                orderAttribute.setID(jsonData.getInt("id"));
                                orderAttribute.setNeedComment(jsonData.getInt("need_comment"));
                                orderAttribute.setComment(jsonData.getString("comment"));
                                orderAttribute.setChecked(false);
                                mOrderAttributesArray.add(orderAttribute);
                            }
                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                addOrderAttributes(mOrderAttributesArray);
                            }
                        });

//                      UpCost
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONObject jsonUpCost = jsonData.getJSONObject("up_cost");

                        jsonData = jsonUpCost.getJSONArray("data").getJSONObject(0);
                        myCount2 = jsonData.getInt("count");

                        String resTitle = "";
                        String resType = "";
                        Integer resID = 0;
                        Integer resMain = 0;

                        if (myCount2 > 0) {

                            jsonData = jsonUpCost.getJSONArray("data").getJSONObject(1);
                            JSONArray jsonUpCostParams = jsonData.getJSONArray("params");
                            for (int i = 0; i < jsonUpCostParams.length(); i++) {
                                jsonData = jsonUpCostParams.getJSONObject(i);
                                resTitle = jsonData.getString("title");
                                resName = jsonData.getString("name");
                                resID = jsonData.getInt("id");
                                resMain = jsonData.getInt("main");
                                resType = jsonData.getString("type");

                                cUpCostItem upCostItem = new cUpCostItem(resID, resName, resTitle, resType, resMain);
                                upCostItemsArray.add(upCostItem);
                            }

                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                addUpCosts(upCostItemsArray);
                            }
                        });

//                      Delivery
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONObject jsonDelivery = jsonData.getJSONObject("delivery");

                        jsonData = jsonDelivery.getJSONArray("data").getJSONObject(0);
                        myCount3 = jsonData.getInt("count");

                        String resDescr = "";
                        String resCostDescr = "";

                        if (myCount3 > 0) {

                            jsonData = jsonDelivery.getJSONArray("data").getJSONObject(1);
                            JSONArray jsonDeliveryParams = jsonData.getJSONArray("params");
                            for (int i = 0; i < jsonDeliveryParams.length(); i++) {
                                jsonData = jsonDeliveryParams.getJSONObject(i);
                                resTitle = jsonData.getString("title");
                                resName = jsonData.getString("name");
                                resDescr = jsonData.getString("descr");
                                resCostDescr = jsonData.getString("costdescr");
                                resType = jsonData.getString("type");
                                resID = jsonData.getInt("id");
                                resMain = jsonData.getInt("main");

                                cDeliveryItem deliveryItem = new cDeliveryItem(resID, resTitle, resName, resDescr, resCostDescr, resType, resMain);
                                deliveryItemsArray.add(deliveryItem);
                            }
                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                addDeliveryItems(deliveryItemsArray);
                            }
                        });

//                      Pay tokens
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONObject jsonPayTokens = jsonData.getJSONObject("pay_params");

                        jsonData = jsonPayTokens.getJSONArray("data").getJSONObject(0);
                        myCount4 = jsonData.getInt("count");

                        String resToken = "";
                        String resCardType = "";
                        String resCardNumber = "";
                        Integer resIsMain = 0;
                        Integer resIDToken = 0;

                        if (myCount4 > 0) {

                            jsonData = jsonPayTokens.getJSONArray("data").getJSONObject(1);
                            JSONArray jsonPayParams = jsonData.getJSONArray("params");

                            for (int i = 0; i < jsonPayParams.length(); i++) {
                                jsonData = jsonPayParams.getJSONObject(i);
                                resToken = jsonData.getString("token");
                                resCardNumber = jsonData.getString("card_number");
                                resCardType = jsonData.getString("card_type");
                                resIDToken = jsonData.getInt("idtoken");
                                resIsMain = jsonData.getInt("is_main");
                                cCreditCard creditCard = new cCreditCard(resIDToken, resCardNumber, resCardType, resToken, resIsMain);
                                creditCardsArray.add(creditCard);
                            }

                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    addCreditCards(creditCardsArray);
                                }
                            });
                        }

//                      main_msg
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONObject jsonMainMsg = jsonData.getJSONObject("main_msg");

                        jsonData = jsonMainMsg.getJSONArray("data").getJSONObject(0);
                        myCount2 = jsonData.getInt("count");

                        String resResultMessage = "";
                        String resResultType = "";
                        if (myCount2 > 0) {

                            jsonData = jsonMainMsg.getJSONArray("data").getJSONObject(1);
                            JSONArray jsonMsgParams = jsonData.getJSONArray("params");
                            for (int i = 0; i < jsonMsgParams.length(); i++) {
                                jsonData = jsonMsgParams.getJSONObject(i);
                                resResultMessage = jsonData.getString("msg");
                                resResultType = jsonData.getString("type");
                            }

                            final String finalResMsg = resResultMessage;
                            final String finalResType = resResultType;

                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalResMsg.length() > 0) {
                                        tvMainInfo.setVisibility(View.VISIBLE);
                                        tvMainInfo.setText(finalResMsg);
                                        if (finalResType.equals("alert")) {
                                            tvMainInfo.setBackgroundColor(getResources().getColor(R.color.RedColor));
                                        }
                                        if (finalResType.equals("info")) {
                                            tvMainInfo.setBackgroundColor(getResources().getColor(R.color.GreenColor));
                                        }
                                    } else {
                                        tvMainInfo.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    tvMainInfo.setVisibility(View.GONE);
                                }
                            });
                        }


                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                pbHomeActivity.setVisibility(View.GONE);
                                rlLoading.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            prepareSettings();
                            tvMainInfo.setVisibility(View.GONE);
                            addUpCosts(upCostItemsArray);
                            addDeliveryItems(deliveryItemsArray);
                            addCreditCards(creditCardsArray);
                            pbHomeActivity.setVisibility(View.GONE);
                            rlLoading.setVisibility(View.GONE);
                        }
                    });

                    Log.d("MyLog", "getAttributesUnionItems Err: " + e.getMessage());
                }
            }
        };

        getOrderAttributesItems = new Runnable() {
            @Override
            public void run() {
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/GetOrderAttributes.php";
                Log.d("MyLog", "getOrderAttributesItems server: " + url);
                Integer myResCode = 999;
                Integer myResCount = 0;
                JSONObject jsonData = new JSONObject();
                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    jsonData = jsonRoot.getJSONArray("data").getJSONObject(0);
                    myResCount = jsonData.getInt("count");

                    mOrderAttributesArray = new ArrayList<>();

                    if (myResCount > 0) {
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONArray jsonAtribs = jsonData.getJSONArray("attributes");
                        for (int i = 0; i < jsonAtribs.length(); i++) {
                            jsonData = jsonAtribs.getJSONObject(i);

                            final cOrderAttribute orderAttribute = new cOrderAttribute();
                            orderAttribute.setName(jsonData.getString("name"));
                            orderAttribute.setID(jsonData.getInt("id"));
                            orderAttribute.setNeedComment(jsonData.getInt("need_comment"));
                            orderAttribute.setComment(jsonData.getString("comment"));
                            orderAttribute.setChecked(false);
                            mOrderAttributesArray.add(orderAttribute);
                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                addOrderAttributes(mOrderAttributesArray);
                            }
                        });
                    }
                } catch (Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            mOrderAttributesArray = new ArrayList<>();
                            addOrderAttributes(mOrderAttributesArray);
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        saveToken = new Runnable() {
            @Override
            public void run() {

                Integer myResCode = 0;
                Integer cntTokens = 0;

                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.NOTIF_PATH() + "/save_fb_token.php?token=" +
                        token + "&phone_number=" + mPhone + "&type_app=Android" + "&push=" + pushNotificationOn + "&version=" +
                        mainSettings.VERSION_NUMBER();
                Log.d("MyLog", "saveToken server: " + url);
                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                } catch (Exception e) {
                }
            }
        };

        getUpCostItems = new Runnable() {
            @Override
            public void run() {
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/GetUpCost.php";
                Log.d("MyLog", "getUpCostItems server: " + url);
                Integer myResCode = 999;
                Integer myResCount = 0;
                Integer resID = 0;
                JSONObject jsonData = new JSONObject();
                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    jsonData = jsonRoot.getJSONArray("data").getJSONObject(0);
                    myResCount = jsonData.getInt("count");

                    String resName = "";
                    String resTitle = "";
                    String resType = "";
                    Integer resMain = 0;

                    upCostItemsArray = new ArrayList<>();

                    if (myResCount > 0) {
                        final String[] UpCostTitle = new String[myResCount];
                        final Integer[] UpCost = new Integer[myResCount];
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONArray jsonParams = jsonData.getJSONArray("params");
                        for (int i = 0; i < jsonParams.length(); i++) {
                            jsonData = jsonParams.getJSONObject(i);
                            resTitle = jsonData.getString("title");
                            resName = jsonData.getString("name");
                            resID = jsonData.getInt("id");
                            resMain = jsonData.getInt("main");
                            resType = jsonData.getString("type");

                            cUpCostItem upCostItem = new cUpCostItem(resID, resName, resTitle, resType, resMain);
                            upCostItemsArray.add(upCostItem);
                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                addUpCosts(upCostItemsArray);
                            }
                        });
                    }
                } catch (Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            upCostItemsArray = new ArrayList<>();
                            addUpCosts(upCostItemsArray);
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        getCities = new Runnable() {
            @Override
            public void run() {
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/GetCities.php";
                Log.d("MyLog", "getCities server: " + url);
                Integer myResCode = 999;
                Integer myResCount = 0;
                JSONObject jsonData = new JSONObject();
                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    jsonData = jsonRoot.getJSONArray("data").getJSONObject(0);
                    myResCount = jsonData.getInt("count");

                    String resCity = "";
                    Integer resCityID = 0;

                    if (myResCount > 0) {
                        final String[] NameCities = new String[myResCount];
                        final Integer[] IdCities = new Integer[myResCount];
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONArray jsonCities = jsonData.getJSONArray("cities");
                        for (int i = 0; i < jsonCities.length(); i++) {
                            jsonData = jsonCities.getJSONObject(i);
                            resCity = jsonData.getString("name");
                            resCityID = jsonData.getInt("id");

                            NameCities[i] = resCity;
                            IdCities[i] = resCityID;
                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                loadCitiesList(NameCities, IdCities);
                            }
                        });
                    }
                } catch (Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            String NameCities[] = new String[]{};
                            Integer IdCities[] = new Integer[]{};
                            loadCitiesList(NameCities, IdCities);
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        getDeliveryItems = new Runnable() {
            @Override
            public void run() {
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/GetDeliveryItems.php";
                Log.d("MyLog", "getDeliveryItems server: " + url);
                Integer myResCode = 999;
                Integer myResCount = 0;
                Integer resID = 0;
                JSONObject jsonData = new JSONObject();
                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    jsonData = jsonRoot.getJSONArray("data").getJSONObject(0);
                    myResCount = jsonData.getInt("count");

                    String resTitle = "";
                    String resName = "";
                    String resDescr = "";
                    String resCostDescr = "";
                    String resType = "";
                    Integer resID2 = 0;
                    Integer resMain = 0;

                    deliveryItemsArray = new ArrayList<>();

                    if (myResCount > 0) {
                        final String[] DeliveryTitle = new String[myResCount];
                        final String[] DeliveryName = new String[myResCount];
                        final Integer[] DeliveryID = new Integer[myResCount];
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONArray jsonParams = jsonData.getJSONArray("params");
                        for (int i = 0; i < jsonParams.length(); i++) {
                            jsonData = jsonParams.getJSONObject(i);
                            resTitle = jsonData.getString("title");
                            resName = jsonData.getString("name");
                            resDescr = jsonData.getString("descr");
                            resCostDescr = jsonData.getString("costdescr");
                            resType = jsonData.getString("type");
                            resID2 = jsonData.getInt("id");
                            resMain = jsonData.getInt("main");

                            cDeliveryItem deliveryItem = new cDeliveryItem(resID2, resTitle, resName, resDescr, resCostDescr, resType, resMain);
                            deliveryItemsArray.add(deliveryItem);
                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                addDeliveryItems(deliveryItemsArray);
                            }
                        });
                    } else {
                        addDeliveryItems(deliveryItemsArray);
                    }
                } catch (Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            deliveryItemsArray = new ArrayList<>();
                            addDeliveryItems(deliveryItemsArray);
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        runAnalizeRoute = new Runnable() {
            @Override
            public void run() {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        pbHomeActivity.setVisibility(View.VISIBLE);
                        tvHighCost.setVisibility(View.GONE);
                    }
                });

                final String mOPTitle = mRoutePointsArray.get(0).getFullName();
                final String mDPTitle = mRoutePointsArray.get(mRoutePointsArray.size() - 1).getFullName();
                String mOrderParams = mSelectedOrderAttributesID;
                if (mOPTitle.isEmpty() | mDPTitle.isEmpty()) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            Integer textSet = Integer.parseInt(getString(R.string.nocost));
                            btnCost.setText(R.string.cost_say_driver);
                            btnCost.setTextSize(textSet);
                            tvSkidkaInfo.setVisibility(View.GONE);
                            pbHomeActivity.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                final double opLat = mRoutePointsArray.get(0).getLat();
                final double opLon = mRoutePointsArray.get(0).getLon();
                final double dpLat = mRoutePointsArray.get(mRoutePointsArray.size() - 1).getLat();
                final double dpLon = mRoutePointsArray.get(mRoutePointsArray.size() - 1).getLon();
                String stop1Title = "";
                double stop1Lat = 0;
                double stop1Lon = 0;
                String stop2Title = "";
                double stop2Lat = 0;
                double stop2Lon = 0;
                String stop3Title = "";
                double stop3Lat = 0;
                double stop3Lon = 0;
                Integer stopsCount = 0;
                if (mRoutePointsArray.size() > 2) {
                    if (mRoutePointsArray.get(1).getFullName().length() > 0) {
                        ++stopsCount;
                        stop1Title = mRoutePointsArray.get(1).getFullAddress();
                        stop1Lat = mRoutePointsArray.get(1).getLat();
                        stop1Lon = mRoutePointsArray.get(1).getLon();
                    }
                }
                if (mRoutePointsArray.size() > 3) {
                    if (mRoutePointsArray.get(2).getFullName().length() > 0) {
                        ++stopsCount;
                        stop2Title = mRoutePointsArray.get(2).getFullName();
                        stop2Lat = mRoutePointsArray.get(2).getLat();
                        stop2Lon = mRoutePointsArray.get(2).getLon();
                    }
                }
                if (mRoutePointsArray.size() > 4) {
                    if (mRoutePointsArray.get(3).getFullName().length() > 0) {
                        ++stopsCount;
                        stop3Title = mRoutePointsArray.get(3).getFullName();
                        stop3Lat = mRoutePointsArray.get(3).getLat();
                        stop3Lon = mRoutePointsArray.get(3).getLon();
                    }
                }

                if (mSelectedUpCostID > 0) {
                    if (mOrderParams.length() > 0) {
                        mOrderParams = mOrderParams + ";" + mSelectedUpCostID.toString();
                    } else {
                        mOrderParams = mSelectedUpCostID.toString();
                    }
                }
                if (mSelectedDeliveryID > 0) {
                    if (mOrderParams.length() > 0) {
                        mOrderParams = mOrderParams + ";" + mSelectedDeliveryID.toString();
                    } else {
                        mOrderParams = mSelectedDeliveryID.toString();
                    }
                }

                String add = mOrderParams;

                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/AnalizeRouteUnion.php?phone=" + mPhone + "&order_params=" + add + "&address=";
                Integer myResCode2 = 999;
                Integer myResMessage2 = 0;
                JSONObject jsonData = new JSONObject();
                try {
                    url = url + URLEncoder.encode(mOPTitle, "UTF-8") + "&stop1=" + URLEncoder.encode(stop1Title, "UTF-8") + "&stop2=" + URLEncoder.encode(stop2Title, "UTF-8") + "&stop3=" + URLEncoder.encode(stop3Title, "UTF-8") + "&addressdest=" + URLEncoder.encode(mDPTitle, "UTF-8");
                    url += "&address_lat=" + opLat + "&address_lon=" + opLon + "&stop_1_lat=" + stop1Lat + "&stop_1_lon=" + stop1Lon + "&stop_2_lat=" + stop2Lat + "&stop_2_lon=" + stop2Lon + "&stop_3_lat=" + stop3Lat + "&stop_3_lon=" + stop3Lon + "&address_dest_lat=" + dpLat + "&address_dest_lon=" + dpLon;
                    Log.d("MyLog", "runAnalizeRoute server: " + url);
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    JSONArray jsonMainArray = jsonRoot.getJSONArray("data");
                    jsonData = jsonMainArray.getJSONObject(0);
                    myResCode2 = jsonData.getInt("code");

                    // the cost details are returned as the ninth element
                    jsonData = jsonMainArray.getJSONObject(8);
                    final Integer finalResultSum = jsonData.getInt("sum");
                    final Integer finalResultSumSkidka = jsonData.getInt("sumskidka");
                    final String finalResMsg = jsonData.getString("message");
                    final String high_cost_label = jsonData.getString("high_cost_label");
                    final String high_cost_descr = jsonData.getString("high_cost_descr");
                    final Integer autoUpCostId = jsonData.getInt("auto_up_cost_id");

                    if (myResCode2 == 0) {
                        costOrder = finalResultSumSkidka;
                        costSkidka = finalResultSum - finalResultSumSkidka;
                        msgHighCostDescr = high_cost_descr;
                        msgHighCostLabel = high_cost_label;
                        mAutoUpCostId = autoUpCostId;
                    } else {
                        costOrder = 0;
                        costSkidka = 0;
                        msgHighCostDescr = "";
                        msgHighCostLabel = "";
                        mAutoUpCostId = 0;
                    }

                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            pbHomeActivity.setVisibility(View.GONE);

                            Integer textSet = Integer.parseInt(getString(R.string.nocost));
                            if (costOrder == 0) {
                                btnCost.setText(finalResMsg);
                                btnCost.setTextSize(textSet);
                                tvSkidkaInfo.setVisibility(View.GONE);
                                tvHighCost.setVisibility(View.GONE);
                            } else {
                                textSet = Integer.parseInt(getString(R.string.cost));
                                btnCost.setText(costOrder.toString() + " ₸");
                                btnCost.setTextSize(textSet);

                                if (costSkidka > 0) {
                                    tvSkidkaInfo.setText("-" + costSkidka.toString());
                                    tvSkidkaInfo.setVisibility(View.VISIBLE);
                                } else {
                                    tvSkidkaInfo.setText("");
                                    tvSkidkaInfo.setVisibility(View.GONE);
                                }

                                if (msgHighCostLabel.length() > 0) {
                                    tvHighCost.setText(msgHighCostLabel);
                                    tvHighCost.setVisibility(View.VISIBLE);
                                }
                            }
                            setTypePay();
                        }
                    });

                } catch (final Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            pbHomeActivity.setVisibility(View.GONE);

                            costOrder = 0;
                            costSkidka = 0;
                            msgHighCostDescr = "";
                            msgHighCostLabel = "";
                            mAutoUpCostId = 0;

                            Integer textSet = Integer.parseInt(getString(R.string.nocost));
                            btnCost.setText(R.string.cost_say_driver);
                            btnCost.setTextSize(textSet);
                            tvSkidkaInfo.setVisibility(View.GONE);
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        runCreateOrder = new Runnable() {
            @Override
            public void run() {

                h.post(new Runnable() {
                    @Override
                    public void run() {
                        pbHomeActivity.setVisibility(View.VISIBLE);
                    }
                });

                final String mOPTitle = mRoutePointsArray.get(0).getFullName();
                final String mDPTitle = mRoutePointsArray.get(mRoutePointsArray.size() - 1).getFullName();
                String mOrderParams = mSelectedOrderAttributesID;
                final String NoteOrder = tvNote.getText().toString();
                if (mOPTitle.isEmpty() | mDPTitle.isEmpty()) {
                    return;
                }
                final double opLat = mRoutePointsArray.get(0).getLat();
                final double opLon = mRoutePointsArray.get(0).getLon();
                final double dpLat = mRoutePointsArray.get(mRoutePointsArray.size() - 1).getLat();
                final double dpLon = mRoutePointsArray.get(mRoutePointsArray.size() - 1).getLon();
                String stop1Title = "";
                double stop1Lat = 0;
                double stop1Lon = 0;
                String stop2Title = "";
                double stop2Lat = 0;
                double stop2Lon = 0;
                String stop3Title = "";
                double stop3Lat = 0;
                double stop3Lon = 0;
                Integer stopsCount = 0;
                if (mRoutePointsArray.size() > 2) {
                    if (mRoutePointsArray.get(1).getFullName().length() > 0) {
                        ++stopsCount;
                        stop1Title = mRoutePointsArray.get(1).getFullName();
                        stop1Lat = mRoutePointsArray.get(1).getLat();
                        stop1Lon = mRoutePointsArray.get(1).getLon();
                    }
                }
                if (mRoutePointsArray.size() > 3) {
                    if (mRoutePointsArray.get(2).getFullName().length() > 0) {
                        ++stopsCount;
                        stop2Title = mRoutePointsArray.get(2).getFullName();
                        stop2Lat = mRoutePointsArray.get(2).getLat();
                        stop2Lon = mRoutePointsArray.get(2).getLon();
                    }
                }
                if (mRoutePointsArray.size() > 4) {
                    if (mRoutePointsArray.get(3).getFullName().length() > 0) {
                        ++stopsCount;
                        stop3Title = mRoutePointsArray.get(3).getFullName();
                        stop3Lat = mRoutePointsArray.get(3).getLat();
                        stop3Lon = mRoutePointsArray.get(3).getLon();
                    }
                }

                if (mSelectedUpCostID > 0) {
                    if (mOrderParams.length() > 0) {
                        mOrderParams = mOrderParams + ";" + mSelectedUpCostID.toString();
                    } else {
                        mOrderParams = mSelectedUpCostID.toString();
                    }
                }
                if (mAutoUpCostId > 0) {
                    if (mOrderParams.length() > 0) {
                        mOrderParams = mOrderParams + ";" + mAutoUpCostId.toString();
                    } else {
                        mOrderParams = mAutoUpCostId.toString();
                    }
                }
                if (mSelectedDeliveryID > 0) {
                    if (mOrderParams.length() > 0) {
                        mOrderParams = mOrderParams + ";" + mSelectedDeliveryID.toString();
                    } else {
                        mOrderParams = mSelectedDeliveryID.toString();
                    }
                }
                if ((opLat + opLon + stop1Lat + stop1Lon + stop2Lat + stop2Lon + stop3Lat + stop3Lon + dpLat + dpLon) > 0) {
                    savedMyTemplate = 1;
                }

                String add = mOrderParams;

                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/CreateOrderUnion.php?phone=" + mPhone + "&order_params=" + add + "&total_cost=" + costOrder.toString();
                Integer myResCode2 = 999;
                Integer myResMessage2 = 0;
                JSONObject jsonData = new JSONObject();

                try {
                    if (stopsCount > 0) {
                        url += "&comment=" + URLEncoder.encode(NoteOrder, "UTF-8") + "&address=" + URLEncoder.encode(mOPTitle, "UTF-8") + "&addressdest=" + URLEncoder.encode(mDPTitle, "UTF-8") + "&customer=" + URLEncoder.encode(mName, "UTF-8");
                        url += "&stop1=" + URLEncoder.encode(stop1Title, "UTF-8") + "&stop2=" + URLEncoder.encode(stop2Title, "UTF-8") + "&stop3=" + URLEncoder.encode(stop3Title, "UTF-8");
                        url += "&idtoken=" + mSelectedTokenID.toString();
                    } else {
                        url += "&comment=" + URLEncoder.encode(NoteOrder, "UTF-8") + "&address=" + URLEncoder.encode(mOPTitle, "UTF-8") + "&addressdest=" + URLEncoder.encode(mDPTitle, "UTF-8") + "&customer=" + URLEncoder.encode(mName, "UTF-8");
                        url += "&idtoken=" + mSelectedTokenID.toString();
                    }
                    url += "&address_lat=" + opLat + "&address_lon=" + opLon + "&stop_1_lat=" + stop1Lat + "&stop_1_lon=" + stop1Lon + "&stop_2_lat=" + stop2Lat + "&stop_2_lon=" + stop2Lon + "&stop_3_lat=" + stop3Lat + "&stop_3_lon=" + stop3Lon + "&address_dest_lat=" + dpLat + "&address_dest_lon=" + dpLon;

                    if (setDate == 1) {
                        String strYear = String.valueOf(myYear);
                        String strMonth = String.valueOf(myMonth);
                        String strDay = String.valueOf(myDay);
                        if (myMonth < 10) {
                            strMonth = "0" + String.valueOf(myMonth);
                        }
                        if (myDay < 10) {
                            strDay = "0" + String.valueOf(myDay);
                        }
                        String currentDate = strYear + strMonth + strDay;
                        String strHour = String.valueOf(myHour);
                        String strMinute = String.valueOf(myMinute);
                        if (myHour < 10) {
                            strHour = "0" + String.valueOf(myHour);
                        }
                        if (myMinute < 10) {
                            strMinute = "0" + String.valueOf(myMinute);
                        }
                        currentDate += strHour + strMinute + "00";
                        url += "&source_time=" + currentDate;
                    }

                    Log.d("MyLog", "runCreateOrder server: " + url);
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    JSONArray jsonMainArray = jsonRoot.getJSONArray("data");
                    jsonData = jsonMainArray.getJSONObject(0);
                    final Integer finalResCode = jsonData.getInt("code");
                    String finalResMsg2 = "";
                    final String finalResult;
                    Integer resIDOrder = 0;

                    for (int i = 1; i < jsonMainArray.length(); i++) {
                        jsonData = jsonMainArray.getJSONObject(i);
                        if (i == 1) {
                            resIDOrder = jsonData.getInt("idorder");
                        } else if (i == 2) {
                            String response_message = jsonData.getString("message");
                            finalResMsg2 = response_message;
                        }
                    }

                    if (finalResCode == 0) {
                        if (costOrder == 0) {
                            finalResult = "Ваш заказ принят. Стоимость подскажет водитель. " + finalResMsg2;
                        } else {
                            finalResult = "Ваш заказ принят. Стоимость ≈ " + costOrder.toString() + " тг. " + finalResMsg2;
                        }
                        mIDOrder = resIDOrder;
                    } else {
                        finalResult = "Ваш заказ не может быть принят. " + finalResMsg2;
                    }

                    final Integer finalSavedMyTemplate = savedMyTemplate;
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            pbHomeActivity.setVisibility(View.GONE);
                            if (finalResCode == 0) {
                                costOrderTemp = costOrder;
                                if (finalSavedMyTemplate == 0) {
                                    openSaveTemplateDialog();
                                } else {
                                    clearForm();
                                    openOrder();
                                }
                            } else {
                                showWarningDialog(finalResult, getResources().getString(R.string.ERROR));
                            }
                        }
                    });

                } catch (final Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            pbHomeActivity.setVisibility(View.GONE);
                            showToast("Ошибка оформления заказа",
                                    mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                        }
                    });
                    e.printStackTrace();
                }

            }
        };

        runCreateOrderShortCut = new Runnable() {
            @Override
            public void run() {

                final String mOPTitle = myOrderTemplate.getAddress();
                String stop1Title = myOrderTemplate.getStop1();
                String stop2Title = myOrderTemplate.getStop2();
                String stop3Title = myOrderTemplate.getStop3();
                final String mDPTitle = myOrderTemplate.getAddressdest();
                final Integer TokenID = -1;
                final String mOrderParams = myOrderTemplate.getOrderParams();
                final String NoteOrder = myOrderTemplate.getComment();

                String add = mOrderParams;
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/CreateOrderUnion.php?phone=" + mPhone + "&order_params=" + add + "&total_cost=" + costOrder;
                Integer myResCode2 = 999;
                Integer myResMessage2 = 0;
                JSONObject jsonData = new JSONObject();

                try {
                    url += "&comment=" + URLEncoder.encode(NoteOrder, "UTF-8") + "&address=" + URLEncoder.encode(mOPTitle, "UTF-8");
                    url += "&addressdest=" + URLEncoder.encode(mDPTitle, "UTF-8") + "&customer=" + URLEncoder.encode(mName, "UTF-8");
                    url += "&idtoken=" + TokenID.toString();
                    url += "&source_lat=" + fromLat_SC + "&source_lon=" + fromLon_SC;
                    Log.d("MyLog", "runCreateOrderShortCut server: " + url);
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    JSONArray jsonMainArray = jsonRoot.getJSONArray("data");
                    jsonData = jsonMainArray.getJSONObject(0);
                    final Integer finalResCode = jsonData.getInt("code");
                    String finalResMsg2 = "";
                    final String finalResult;

                    for (int i = 1; i < jsonMainArray.length(); i++) {
                        jsonData = jsonMainArray.getJSONObject(i);
                        if (i == 1) {
                            Integer idorder = jsonData.getInt("idorder");
                        } else if (i == 2) {
                            String response_message = jsonData.getString("message");
                            finalResMsg2 = response_message;
                        }
                    }

                    if (finalResCode == 0) {
                        if (costOrder == 0) {
                            finalResult = "Ваш заказ принят. Стоимость подскажет водитель. " + finalResMsg2;
                        } else {
                            finalResult = "Ваш заказ принят. Стоимость ≈ " + costOrder.toString() + " тг. " + finalResMsg2;
                        }
                    } else {
                        finalResult = "Ваш заказ не может быть принят. " + finalResMsg2;
                    }

                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(finalResult,
                                    mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                        }
                    });
                } catch (final Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast("Ошибка оформления заказа: " + e.getMessage(),
                                    mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        runSaveTemplateOrder = new Runnable() {
            @Override
            public void run() {

                h.post(new Runnable() {
                    @Override
                    public void run() {
                        pbHomeActivity.setVisibility(View.VISIBLE);
                    }
                });

                try {
                    cRoutePoints routeOP = mRoutePointsArray.get(0);
                    cRoutePoints routeDP = mRoutePointsArray.get(mRoutePointsArray.size() - 1);
                    cRoutePoints routeStop1 = new cRoutePoints();
                    cRoutePoints routeStop2 = new cRoutePoints();
                    cRoutePoints routeStop3 = new cRoutePoints();

                    String stop1Title = "";
                    String stop2Title = "";
                    String stop3Title = "";
                    Integer stopsCount = 0;

                    String NoteOrder = tvNote.getText().toString();
                    if (routeOP.getFullName().isEmpty() | routeDP.getFullName().isEmpty()) {
                        return;
                    }

                    final String mOPTitle = routeOP.getFullName();
                    final String mDPTitle = routeDP.getFullName();

                    if (mRoutePointsArray.size() > 2) {
                        if (mRoutePointsArray.get(1).getFullName().length() > 0) {
                            ++stopsCount;
                            routeStop1 = mRoutePointsArray.get(1);
                            stop1Title = mRoutePointsArray.get(1).getFullName();
                        }
                    }
                    if (mRoutePointsArray.size() > 3) {
                        if (mRoutePointsArray.get(2).getFullName().length() > 0) {
                            ++stopsCount;
                            routeStop2 = mRoutePointsArray.get(2);
                            stop2Title = mRoutePointsArray.get(2).getFullName();
                        }
                    }
                    if (mRoutePointsArray.size() > 4) {
                        if (mRoutePointsArray.get(3).getFullName().length() > 0) {
                            ++stopsCount;
                            routeStop3 = mRoutePointsArray.get(3);
                            stop3Title = mRoutePointsArray.get(3).getFullName();
                        }
                    }

                    String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/SaveOrderTemplateUnion.php";
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/json;charset=win-1251");
                    con.setRequestProperty("Accept", "application/json");
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    final Integer resCode;
                    final String resResult;

                    JSONObject jsonData;
                    JSONObject jsonParam = new JSONObject();

                    jsonParam.put("name_template", templateName);
                    jsonParam.put("phone", mPhone);
                    jsonParam.put("order_params", mSelectedOrderAttributesID);
                    jsonParam.put("plus", mSelectedUpCostID);
                    jsonParam.put("comment", NoteOrder);
                    jsonParam.put("address", mOPTitle);
                    jsonParam.put("stop1_address", stop1Title);
                    jsonParam.put("stop2_address", stop2Title);
                    jsonParam.put("stop3_address", stop3Title);
                    jsonParam.put("addressdest", mDPTitle);

                    jsonParam.put("address_name", routeOP.getName());
                    jsonParam.put("address_street", routeOP.getStreet());
                    jsonParam.put("address_house", routeOP.getHouse());
                    jsonParam.put("address_porch", routeOP.getPorch());
                    jsonParam.put("address_type", routeOP.getType());
                    jsonParam.put("address_direction", routeOP.getDirection());

                    if (stopsCount > 0) {
                        jsonParam.put("stop1_name", routeStop1.getName());
                        jsonParam.put("stop1_street", routeStop1.getStreet());
                        jsonParam.put("stop1_house", routeStop1.getHouse());
                        jsonParam.put("stop1_porch", routeStop1.getPorch());
                        jsonParam.put("stop1_type", routeStop1.getType());
                        jsonParam.put("stop1_direction", routeStop1.getDirection());
                    }
                    if (stopsCount > 1) {
                        jsonParam.put("stop2_name", routeStop2.getName());
                        jsonParam.put("stop2_street", routeStop2.getStreet());
                        jsonParam.put("stop2_house", routeStop2.getHouse());
                        jsonParam.put("stop2_porch", routeStop2.getPorch());
                        jsonParam.put("stop2_type", routeStop2.getType());
                        jsonParam.put("stop2_direction", routeStop2.getDirection());
                    }
                    if (stopsCount > 2) {
                        jsonParam.put("stop3_name", routeStop3.getName());
                        jsonParam.put("stop3_street", routeStop3.getStreet());
                        jsonParam.put("stop3_house", routeStop3.getHouse());
                        jsonParam.put("stop3_porch", routeStop3.getPorch());
                        jsonParam.put("stop3_type", routeStop3.getType());
                        jsonParam.put("stop3_direction", routeStop3.getDirection());
                    }

                    jsonParam.put("addressdest_name", routeDP.getName());
                    jsonParam.put("addressdest_street", routeDP.getStreet());
                    jsonParam.put("addressdest_house", routeDP.getHouse());
                    jsonParam.put("addressdest_porch", routeDP.getPorch());
                    jsonParam.put("addressdest_type", routeDP.getType());
                    jsonParam.put("addressdest_direction", routeDP.getDirection());

                    DataOutputStream os = new DataOutputStream(con.getOutputStream());
                    os.write(jsonParam.toString().getBytes("UTF-8"));

                    os.flush();
                    os.close();

                    try {
                        int responseCode = con.getResponseCode();
                        String responseMessage = con.getResponseMessage();
                        resCode = 0;
                        InputStream inputStream = con.getInputStream();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            final byte[] bytes = new byte[8192];
                            int lengthRead;
                            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            while ((lengthRead = inputStream.read(bytes)) != -1) {
                                stream.write(bytes, 0, lengthRead);
                            }
                            byte[] rawData = stream.toByteArray();
                            String response = new String(rawData, "UTF-8");
                            JSONObject jsonRoot = new JSONObject(response);
                            JSONArray jsonMainArray = jsonRoot.getJSONArray("data");
                            jsonData = jsonMainArray.getJSONObject(0);

                            String response_message = "";
                            Integer response_id = 0;
                            for (int i = 1; i < jsonMainArray.length(); i++) {
                                jsonData = jsonMainArray.getJSONObject(i);
                                if (i == 1) {
                                    response_id = jsonData.getInt("id");
                                } else if (i == 2) {
                                    response_message = jsonData.getString("message");
                                }
                            }
                            resResult = response_message;

                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    pbHomeActivity.setVisibility(View.GONE);
                                    showToast(resResult,
                                            mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                                    if (needClearForm) {
                                        clearForm();
                                        openOrder();
                                    }
                                }
                            });

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();

                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            pbHomeActivity.setVisibility(View.GONE);
                            showToast("Ошибка сохранения",
                                    mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                            if (needClearForm) {
                                clearForm();
                                openOrder();
                            }
                        }
                    });
                }

            }

        };

        runSaveTemplateOrderOld = new Runnable() {
            @Override
            public void run() {

                h.post(new Runnable() {
                    @Override
                    public void run() {
                        pbHomeActivity.setVisibility(View.VISIBLE);
                    }
                });

                final String mOPTitle = mRoutePointsArray.get(0).getFullAddress();
                final String mDPTitle = mRoutePointsArray.get(mRoutePointsArray.size() - 1).getFullAddress();
                String stop1Title = "";
                String stop2Title = "";
                String stop3Title = "";
                Integer stopsCount = 0;
                String mOrderParams = mSelectedOrderAttributesID;
                Integer mPlus = mSelectedUpCostID;
                String NoteOrder = tvNote.getText().toString();
                if (mOPTitle.isEmpty() | mDPTitle.isEmpty()) {
                    return;
                }

                if (mRoutePointsArray.size() > 2) {
                    if (mRoutePointsArray.get(1).getFullAddress().length() > 0) {
                        ++stopsCount;
                        stop1Title = mRoutePointsArray.get(1).getFullAddress();
                    }
                }
                if (mRoutePointsArray.size() > 3) {
                    if (mRoutePointsArray.get(2).getFullAddress().length() > 0) {
                        ++stopsCount;
                        stop2Title = mRoutePointsArray.get(2).getFullAddress();
                    }
                }
                if (mRoutePointsArray.size() > 4) {
                    if (mRoutePointsArray.get(3).getFullAddress().length() > 0) {
                        ++stopsCount;
                        stop3Title = mRoutePointsArray.get(3).getFullAddress();
                    }
                }

                Integer myResCode2 = 999;
                Integer myResMessage2 = 0;
                JSONObject jsonData = new JSONObject();

                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/SaveOrderTemplate.php?name_template=" + templateName + "&phone=" + mPhone + "&order_params=" + mOrderParams + "&total_cost=" + costOrder;

                try {
                    url += "&comment=" + URLEncoder.encode(NoteOrder, "UTF-8") + "&address=" + URLEncoder.encode(mOPTitle, "UTF-8") + "&addressdest=" + URLEncoder.encode(mDPTitle, "UTF-8") + "&customer=" + URLEncoder.encode(mName, "UTF-8");
                    url += "&stop1=" + URLEncoder.encode(stop1Title, "UTF-8") + "&stop2=" + URLEncoder.encode(stop2Title, "UTF-8") + "&stop3=" + URLEncoder.encode(stop3Title, "UTF-8");

                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    JSONArray jsonMainArray = jsonRoot.getJSONArray("data");
                    jsonData = jsonMainArray.getJSONObject(0);
                    myResCode2 = jsonData.getInt("code");

                    String response_message = "";
                    Integer response_id = 0;

                    for (int i = 1; i < jsonMainArray.length(); i++) {
                        jsonData = jsonMainArray.getJSONObject(i);
                        if (i == 1) {
                            response_id = jsonData.getInt("id");
                        } else if (i == 2) {
                            response_message = jsonData.getString("message");
                        }
                    }

                    final String finalResult = response_message;
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            pbHomeActivity.setVisibility(View.GONE);
                            showToast(finalResult,
                                    mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                            if (needClearForm) {
                                clearForm();
                                openOrder();
                            }
                        }
                    });

                } catch (Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            pbHomeActivity.setVisibility(View.GONE);
                            showToast("Ошибка сохранения",
                                    mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                            if (needClearForm) {
                                clearForm();
                                openOrder();
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        getTooltips = new Runnable() {
            @Override
            public void run() {
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/GetTooltips.php";
                Log.d("MyLog", "getTooltips server: " + url);

                Integer myResCode = 999;
                Integer myResCount = 0;

                JSONObject jsonData = new JSONObject();

                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    jsonData = jsonRoot.getJSONArray("data").getJSONObject(0);
                    myResCount = jsonData.getInt("count");

                    String resTitle = "";
                    String resType = "";

                    tooltipsArray = new ArrayList<>();

                    if (myResCount > 0) {

                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONArray jsonTooltips = jsonData.getJSONArray("tooltips");
                        for (int i = 0; i < jsonTooltips.length(); i++) {
                            jsonData = jsonTooltips.getJSONObject(i);
                            resTitle = jsonData.getString("title");
                            resType = jsonData.getString("type");
                            Integer resShow = jsonData.getInt("show");
                            String resNextShow = jsonData.getString("next_show");

                            cTooltips tooltip = new cTooltips(resTitle, resType, resShow, resNextShow);
                            tooltipsArray.add(tooltip);
                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                tooltipsArray = new ArrayList<>();
                            }
                        });
                    }
                } catch (Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            tooltipsArray = new ArrayList<>();
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        getTemplates = new Runnable() {
            @Override
            public void run() {
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/GetOrderTemplates.php?phone=" + mPhone;
                Log.d("MyLog", "getTemplates server: " + url);

                Integer myResCode = 999;
                Integer myResCount = 0;

                JSONObject jsonData = new JSONObject();

                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    jsonData = jsonRoot.getJSONArray("data").getJSONObject(0);
                    myResCount = jsonData.getInt("count");

                    String resTemplate = "";
                    String resDescr = "";
                    Integer resID = 0;

                    ordersTemplatesArray = new ArrayList<>();

                    if (myResCount > 0) {

                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONArray jsonTemplates = jsonData.getJSONArray("templates");
                        for (int i = 0; i < jsonTemplates.length(); i++) {
                            jsonData = jsonTemplates.getJSONObject(i);
                            resTemplate = jsonData.getString("template");
                            resID = jsonData.getInt("id");
                            resDescr = jsonData.getString("description");

                            cOrderTemplate orderTemplate = new cOrderTemplate(resID, resTemplate, resDescr);
                            ordersTemplatesArray.add(orderTemplate);
                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                addOrdersTemplates(ordersTemplatesArray);
                            }
                        });
                    } else {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                ordersTemplatesArray = new ArrayList<>();
                                addOrdersTemplates(ordersTemplatesArray);
                            }
                        });
                    }
                } catch (Exception e) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            ordersTemplatesArray = new ArrayList<>();
                            addOrdersTemplates(ordersTemplatesArray);
                        }
                    });
                    e.printStackTrace();
                }
            }
        };

        checkUser = new Runnable() {
            @Override
            public void run() {
                if (mName.isEmpty() | mPhone.isEmpty()) {
                    return;
                }
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/CheckUser.php?phone_number=" + mPhone + "&name=";
                Log.d("MyLog", "checkUser server: " + url);
                try {
                    URL url2 = new URL(url + URLEncoder.encode(mName, "UTF-8"));
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        getCurrentOrdersInfo = new Runnable() {
            @Override
            public void run() {
                String url = "http://" + mainSettings.IP_ADDRESS() + mainSettings.MAIN_PATH() + "/getCurrentOrdersInfo.php?phone_number=" + mPhone;
                Log.d("MyLog", "getCurrentOrdersInfo server: " + url);

                Integer myResCode = 0;
                Integer myResCount = 0;

                JSONObject jsonData = new JSONObject();

                try {
                    URL url2 = new URL(url);
                    URLConnection connection2 = url2.openConnection();
                    BufferedReader in2 = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                    String response2 = in2.readLine();
                    JSONObject jsonRoot = new JSONObject(response2);
                    jsonData = jsonRoot.getJSONArray("data").getJSONObject(0);
                    myResCount = jsonData.getInt("count");

                    Integer resIDOrder = 0;
                    final Integer finalResCode = myResCount;
                    mIDOrder = 0;

                    if (myResCount == 1) {
                        jsonData = jsonRoot.getJSONArray("data").getJSONObject(1);
                        JSONArray jsonOrders = jsonData.getJSONArray("orders");
                        for (int i = 0; i < jsonOrders.length(); i++) {
                            jsonData = jsonOrders.getJSONObject(i);
                            resIDOrder = jsonData.getInt("id_order");
                            mIDOrder = resIDOrder;
                        }
                    }
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalResCode > 0) {
                                openOrder();
                            }
                        }
                    });

                } catch (NullPointerException e) {

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
