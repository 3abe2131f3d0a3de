/*
 * Central source of fixed app settings, each read through a getter: server address and URL paths,
 * map start coordinates, share and store texts, position and duration codes, and state codes. The
 * only stored value is the saved city, which SAVED_CITY rereads from shared preferences on every
 * call. readJson is a static helper that fetches a GET reply and parses it as JSON. An instance
 * needs a Context only for the preference lookup.
 */
package info.taxi3.taxi5service;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class cMainSettings {

    private final static String ipADDRESS = "203.0.113.10";
    private final static String mainPath = "/mapp/ExampleCab";
    /**
     * Both payPath and notifPath are built from mainPath, so changing mainPath moves all three.
     */
    private final static String payPath = mainPath + "/pay";
    private final static String notifPath = mainPath + "/notif";

    private static final String pmPath = "market://details?id=info.taxi3.taxi5service";
    private static final String textToShare =
            "Приложение Example Cab - заказ такси в Петропавловске без звонка диспетчеру и ожидания в очереди!" +
                    " https://play.google.com/store/apps/details?id=info.taxi3.taxi5service";
    private static final String userAGENT = "Mozilla/5.0";
    /**
     * Position and duration codes are plain ints handed out as Integer through the POS_ and DUR_
     * getters.
     */
    private final static int posTOP = 0;
    private final static int posCENTER = 1;
    private final static int posDOWN = 2;
    private final static int durationSHORT = 0;
    private final static int durationLONG = 1;

    private static final String sharedPrefName = "MYSHAREDPREF";
    private static final String MY_CITY = "MYCITY";
    /**
     * Holds the last value read by getSavedCity and is null until the first call.
     */
    Integer savedCity;
    private static final Integer versionNumber = 86;

    private static final double lat = 54.863005;
    private static final double lon = 69.138586;
    private static final String MERCHANT_PUBLIC_ID = "";

    /**
     * Fixed state codes, each exposed unchanged through its own STATE_ getter.
     */
    private final static int stateNoOutGoing = 50;
    private final static int stateClientNotOutGoing = 12;
    private final static int stateDriverAssignOrder = 7;
    private final static int stateDriverAssignOrderByTime = 8;
    private final static int stateOrderAssignByDriver = 86;
    private final static int stateRobotClientOutGoing = 89;

    Context context;
    SharedPreferences sPref;

    public cMainSettings(Context context) {
        this.context = context;
    }

    /**
     * Falls back to city 1 both when the key has never been written and when opening the
     * preferences throws, so savedCity is never null after this call.
     */
    void getSavedCity() {
        try {
            sPref = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
            savedCity = sPref.getInt(MY_CITY, 1);
        } catch (Exception e) {
            savedCity = 1;
        }
    }

    /**
     * Rereads the preferences each time, so a city saved in between is returned on the next call
     * instead of a cached value.
     */
    public Integer SAVED_CITY() {
        getSavedCity();
        return savedCity;
    }

    public Integer VERSION_NUMBER() {
        return versionNumber;
    }

    public Integer POS_CENTER() {
        return posCENTER;
    }

    public Integer POS_DOWN() {
        return posDOWN;
    }

    public Integer POS_TOP() {
        return posTOP;
    }

    public Integer DUR_SHORT() {
        return durationSHORT;
    }

    public Integer DUR_LONG() {
        return durationLONG;
    }

    /**
     * The system property taxi.server (host:port) points the app at another server, e.g. the
     * stand-in on this machine; without it the given address is used.
     */
    public String IP_ADDRESS() {
        return System.getProperty("taxi.server", ipADDRESS);
    }

    public double LAT() {
        return lat;
    }

    public double LON() {
        return lon;
    }

    public String MAIN_PATH() {
        return mainPath;
    }

    public String MERCHANT_PUBLIC_ID() {
        return MERCHANT_PUBLIC_ID;
    }

    public String NOTIF_PATH() {
        return notifPath;
    }

    public String PAY_PATH() {
        return payPath;
    }

    public String PM_PATH() {
        return pmPath;
    }

    public String SHARED_PREF() {
        return sharedPrefName;
    }

    public int STATE_CLIENT_NOT_OUT_GOING() {
        return stateClientNotOutGoing;
    }

    public int STATE_NO_OUT_GOING() {
        return stateNoOutGoing;
    }

    public int STATE_DRIVER_ASSIGN_ORDER() {
        return stateDriverAssignOrder;
    }

    public int STATE_DRIVER_ASSIGN_ORDER_BY_TIME() {
        return stateDriverAssignOrderByTime;
    }

    public int STATE_ORDER_ASSIGN_BY_DRIVER() {
        return stateOrderAssignByDriver;
    }

    public int STATE_ROBOT_CLIENT_OUT_GOING() {
        return stateRobotClientOutGoing;
    }

    public String TEXT_TO_SHARE() {
        return textToShare;
    }

    public String USER_AGENT() {
        return userAGENT;
    }

    /** The one-line JSON reply of a GET request to urlApi (the new screens' requests). */
    static JSONObject readJson(String urlApi) throws Exception {
        // Reads only the first line of the response, so the server must send the whole JSON object
        // on one line. Network and parse errors are thrown to the caller, and the try block closes
        // the reader either way.
        URLConnection urlConn = new URL(urlApi).openConnection();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()))) {
            return new JSONObject(bufferedReader.readLine());
        }
    }
}
