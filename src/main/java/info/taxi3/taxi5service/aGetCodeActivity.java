/*
 * Registers the user before the main screen: the user types a phone number, picks a city from a
 * list sent by the server, asks the server to send a code, then submits that code for checking.
 * Two text watchers keep the fields PhoneNumber and Code up to date on every edit, and onClick
 * uses those fields and mSelectedCityID to decide which step runs. Each network step is a Runnable
 * started on a new thread once hasConnection passes; it reads one line of JSON over plain HTTP and
 * posts every view change back through Handler h. A successful check stores code and phone in the
 * default preferences and opens the main navigation screen one second later, while the chosen city
 * id goes to a separate named preferences file.
 */
package info.taxi3.taxi5service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by the UI thread and the worker threads: the UI thread
 * rewrites PhoneNumber and Code on every keystroke, and the worker Runnables read them when they
 * build their URLs.
 */
public class aGetCodeActivity
        extends AppCompatActivity
        implements View.OnClickListener {

    private static final String TAG = "MyLog";

    TextView tvCity, tvCodeInfo;
    EditText tvCode, tvCodePhoneNumber;
    Button btnCheckCode;
    ProgressBar pbGetCodeActivity;

    cMainSettings mainSettings;

    Intent myOrderService;

    TextView toastTV;

    Handler h = new Handler();

    /**
     * Parallel arrays filled by loadCitiesList: mCitiesName[i] is the name of the city whose
     * server id is mCitiesID[i]. mSelectedCityID stays 0 until a city is picked in the dialog, and
     * onClick treats 0 as no city chosen.
     */
    String mCitiesName[] = new String[] {};
    Integer mCitiesID[]  = new Integer[] {};
    Integer mSelectedCityID = 0;
    String mSelectedCity = "";

    /**
     * Keys in the default SharedPreferences; onCreate reads PHONE to prefill the field, and
     * saveCode writes both keys after a successful check.
     */
    final String CODE  = "Taxi_Service_Code";
    final String PHONE = "Taxi_Service_Phone";

    /**
     * Key for the chosen city id, stored in the named preferences file given by
     * mainSettings.SHARED_PREF() rather than in the default one.
     */
    final String MY_CITY   = "MYCITY";

    /**
     * Id passed to showDialog so that onCreateDialog builds the city chooser.
     */
    private final int IDD_CITIES = 5;

    /**
     * sPref is the named file that holds the city; sp is the default file that holds code and
     * phone.
     */
    SharedPreferences sPref;
    SharedPreferences sp;

    /**
     * PhoneNumber holds digits only, e.g. 87012345678 (11 characters), and twCodePhoneNumber
     * recomputes it after each edit; Code is the trimmed text of tvCode.
     */
    String PhoneNumber = "";
    String Code = "";

    /**
     * Flags for the phone formatter. Each holds the length (5, 9 or 12) at which its separator was
     * last inserted automatically, or 0. They let the formatter tell a separator it just inserted
     * apart from the user deleting back to that length.
     */
    int len, len2, len3;

    /**
     * Listeners are attached before the field is prefilled, so the setText below runs
     * twCodePhoneNumber, which reformats the text and recomputes PhoneNumber. The value assigned
     * to PhoneNumber just before it only lasts until that call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_code);
        
        mainSettings = new cMainSettings(this);

        tvCodeInfo = (TextView) findViewById(R.id.tvCodeInfo);
        tvCodePhoneNumber = (EditText) findViewById(R.id.tvCodePhoneNumber);
        tvCode = (EditText) findViewById(R.id.tvCode);
        tvCity = (TextView) findViewById(R.id.tvCity);

        btnCheckCode = (Button) findViewById(R.id.btnCheckCode);
        pbGetCodeActivity = (ProgressBar) findViewById(R.id.pbGetCodeActivity);

        btnCheckCode.setOnClickListener(this);

        tvCity.setOnClickListener(this);

        tvCodePhoneNumber.addTextChangedListener(twCodePhoneNumber);
        tvCode.addTextChangedListener(twCode);

        sPref = getSharedPreferences(mainSettings.SHARED_PREF(), MODE_PRIVATE);

        sp=PreferenceManager.getDefaultSharedPreferences(this);
        String sPhone =sp.getString(PHONE, "");

        PhoneNumber = sPhone;

        tvCodePhoneNumber.setText(sPhone);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs on every focus change, gained or lost. If the field is empty it seeds the prefix
        // 8(7 and puts the cursor after it, so typing continues after the prefix.
        tvCodePhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (tvCodePhoneNumber.getText().length() == 0)
                {
                    tvCodePhoneNumber.setText("8(7");
                    tvCodePhoneNumber.requestFocus();
                    tvCodePhoneNumber.setSelection(tvCodePhoneNumber.getText().length());
                }
            }
        });
    }

    /**
     * Returns true without adding items, so the action bar shows no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Leaves all item handling to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The button branches are tried in order: fewer than 11 digits, then no city, each stop with a
     * toast. With exactly 11 digits and a city, a non-empty Code is sent for checking and an empty
     * one requests a new code. Example: 8(701)234-56-78 gives PhoneNumber 87012345678, so with a
     * city chosen and tvCode empty the tap requests a code. A number longer than 11 digits matches
     * no branch and the tap does nothing. Tapping the city label fetches the city list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheckCode:
                if (PhoneNumber.length()<11) {

                    showToast("Неверно указан номер телефона...", mainSettings.POS_CENTER(), mainSettings.DUR_LONG());

                } else if (mSelectedCityID == 0)
                {

                    showToast("Укажите город...", mainSettings.POS_CENTER(), mainSettings.DUR_LONG());

                } else if (PhoneNumber.length()==11 & Code.length() > 0 & mSelectedCityID > 0)
                {

                    runThreadCheckCode();

                } else if (PhoneNumber.length()==11 & Code.length() == 0 & mSelectedCityID > 0)
                {

                    runThreadGetCode();
                    // Focus moves to the code field at once, before the request thread has
                    // answered.
                    tvCode.requestFocus();

                }

                break;
            case R.id.tvCity:
                runThreadgetCities();
                break;

        }
    }

    /**
     * Each runThread method checks connectivity first and shows a short no-connection toast
     * instead of starting a thread. Every call starts a fresh thread, so repeated taps can run
     * requests side by side.
     */
    private void runThreadgetCities() {

        if ( hasConnection( this ) )
        {
            Thread thread3 = new Thread(getCities);
            thread3.start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }

    }

    /**
     * checkCode reads PhoneNumber and Code when its thread runs, not when the button is tapped.
     */
    private void runThreadCheckCode() {

        if ( hasConnection( this ) )
        {
            Thread thread3 = new Thread(checkCode);
            thread3.start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }

    }

    /**
     * getCode sends only PhoneNumber; the code field is not read.
     */
    private void runThreadGetCode() {

        if ( hasConnection( this ) )
        {
            Thread thread3 = new Thread(getCode);
            thread3.start();
        } else {
            showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
        }

    }

    /**
     * Called from runnables posted to the UI thread, so the new Handler binds to the main looper.
     * After one second it opens aMainNavActivity and finishes this screen, so Back does not return
     * here.
     */
    public void openHomeActitvity()
    {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(aGetCodeActivity.this, aMainNavActivity.class);
                startActivity(intent);
                finish();

            }
        }, 1000);
    }

    // форматирование номера телефона в виде 8(7xx)xxx-xx-xx
    private TextWatcher twCodePhoneNumber = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        // Works on the length of the whole field, not on the single edit. At lengths 5, 9 and 12
        // it appends ')' or '-' while the user types forward. If the length lands on one of these
        // again while the flag is still set, the user has deleted that separator, so the character
        // before it is dropped too. Each setText calls this method again, which is why every flag
        // is set before its setText.
        @Override
        public void afterTextChanged(Editable s) {

            int curLength = tvCodePhoneNumber.getText().toString().length();

            // Below 3 characters the prefix 8(7 is restored, so it cannot be erased. The nested
            // call from setText sees length 3 and does nothing more, and the checks below find no
            // match at the old length.
            if (curLength < 3) {

                len = 0;

                s.toString();

                // при отсутствии каких-либо символов на экране
                tvCodePhoneNumber.setText("8(7");
                tvCodePhoneNumber.setSelection(tvCodePhoneNumber.getText().length());
            }

            // Clearing the flag whenever the field is shorter than the separator position lets the
            // separator be inserted again on the next forward pass.
            if (curLength < 5) {

                len = 0;

            }

            // Length 5 with the flag set means the user has just deleted the ')' that stood at
            // index 5, so the digit before it is removed as well.
            if (curLength == 5 & len == 5) {

                len = 0;

                // Lowering curLength keeps the insert check just below from matching on this same
                // pass. Without it, length 5 with len now 0 would put ')' straight back. Trace:
                // 8(701) → backspace → 8(701 → this branch → 8(70.
                curLength--;

                String str = s.toString();

                String subString = str.substring(0, str.length() - 1);

                tvCodePhoneNumber.setText(subString);

                tvCodePhoneNumber.setSelection(tvCodePhoneNumber.getText().length());

            }

            // Typing forward: 8(701 reaches length 5, ')' is appended to give 8(701), and len is
            // set to 5 before setText, so the nested call sees length 6 and changes nothing. A
            // paste that skips past 5, 9 or 12 gets no separator, since only exact lengths
            // trigger.
            if (curLength == 5 & len < 5) {

                len = 5;

                String str1 = s.toString();
                tvCodePhoneNumber.setText(str1 + ")");
                tvCodePhoneNumber.setSelection(tvCodePhoneNumber.getText().length());

            }

            if (curLength < 9) {

                len2 = 0;

            }

            // Same deletion rule for the first '-', which sits at index 9.
            if (curLength == 9 & len2 == 9) {

                len2 = 0;

                curLength--;

                String str = s.toString();

                String subString = str.substring(0, str.length() - 1);

                tvCodePhoneNumber.setText(subString);

                tvCodePhoneNumber.setSelection(tvCodePhoneNumber.getText().length());

            }

            // 8(701)234 is length 9 and becomes 8(701)234-.
            if (curLength == 9 & len2 < 9) {

                len2 = 9;

                String str1 = s.toString();

                tvCodePhoneNumber.setText(str1 + "-");
                tvCodePhoneNumber.setSelection(tvCodePhoneNumber.getText().length());

            }

            if (curLength < 12) {

                len3 = 0;

            }

            // Same deletion rule for the second '-', which sits at index 12.
            if (curLength == 12 & len3 == 12) {

                len3 = 0;

                curLength--;

                String str = s.toString();

                String subString = str.substring(0, str.length() - 1);

                tvCodePhoneNumber.setText(subString);

                tvCodePhoneNumber.setSelection(tvCodePhoneNumber.getText().length());

            }

            // 8(701)234-56 is length 12 and becomes 8(701)234-56-; two more digits complete the
            // 15-character form.
            if (curLength == 12 & len3 < 12) {

                len3 = 12;

                String str1 = s.toString();

                tvCodePhoneNumber.setText(str1 + "-");
                tvCodePhoneNumber.setSelection(tvCodePhoneNumber.getText().length());

            }

            // получение номера из поля ввода без символов форматирования
            PhoneNumber = tvCodePhoneNumber.getText().toString()
                        .replace("(","")
                        .replace(")","")
                        .replace("-","")
                        .replace("+","");
            
        }

    };

    /**
     * Keeps Code equal to the trimmed code field, so onClick's empty check treats input made only
     * of spaces as no code.
     */
    private TextWatcher twCode = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            Code = tvCode.getText().toString().trim();
            
        }

    };

    /**
     * Runs on a worker thread. The reply must be one JSON line whose data array holds {count} at
     * index 0 and {cities:[{name,id},…]} at index 1. The arrays are passed to loadCitiesList on
     * the UI thread. A count of 0 posts nothing, so neither a dialog nor a message appears.
     */
    Runnable getCities = new Runnable() {

        public void run() {

            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() +"/GetCities.php";
            Log.d(TAG, URL_API);

            int i = 0;
            final String[] NameCities;
            final Integer[] IdCities;

            JSONArray dataJsonArr = null;

            Integer Count_Cities = 0;

            JSONArray Cities;

            try {

                URL url = new URL(URL_API);
                URLConnection urlConn = url.openConnection();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                // Only the first line of the reply is read, so the whole JSON must arrive on one
                // line; an empty body gives a null line, which fails to parse and ends in the
                // catch.
                String sJSON = bufferedReader.readLine();
                bufferedReader.close();

                JSONObject jo = new JSONObject(sJSON);

                dataJsonArr = jo.getJSONArray("data");

                Log.d(TAG, jo.toString());

                JSONObject Cities_Count = dataJsonArr.getJSONObject(0);
                Count_Cities = Cities_Count.getInt("count");

                // count must equal the length of cities: the arrays are sized by count and filled
                // by index over cities.
                if (Count_Cities > 0) {

                    NameCities = new String[Count_Cities];
                    IdCities = new Integer[Count_Cities];

                    Cities = dataJsonArr.getJSONObject(1).getJSONArray("cities");

                    for (i = 0; i < Cities.length(); i++) {

                        JSONObject step = Cities.getJSONObject(i);

                        String name = step.getString("name");
                        Integer id = step.getInt("id");

                        NameCities[i] = name;
                        IdCities[i] = id;

                    }

                    h.post(new Runnable() {
                        public void run() {
                            // you can change views here

                            loadCitiesList(NameCities, IdCities);

                        }
                    });

                } // if (Count_Cities > 0)

            }
            catch (Exception e) {

                // Any failure, network or parse, replaces the stored city arrays with empty ones
                // through loadCitiesList, which then opens no dialog, and shows the generic error
                // toast.
                h.post(new Runnable() {
                    public void run() {
                        // you can change views here

                        String[] NC = {};
                        Integer[] IC = {};

                        loadCitiesList(NC, IC);
                        showToast( "Произошла непредвиденная ошибка", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT() );
                    }
                });

                e.printStackTrace();

            }
        }
    };

    /**
     * Shows the progress bar, asks CheckCode.php whether Code matches PhoneNumber, and reads
     * data[0].ok. On the UI thread, ok == 1 saves both values and opens the main screen; any other
     * value shows the wrong-code toast. Each catch also hides the progress bar.
     */
    Runnable checkCode = new Runnable() {

        public void run() {

            h.post(new Runnable() {
                public void run() {
                    // you can change views here
                    pbGetCodeActivity.setVisibility(View.VISIBLE);
                }
            });

            // Uri.encode percent-escapes both values, so characters such as '&', '+' or spaces in
            // the code cannot break the query string.
            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() +"/CheckCode.php?phone_number="
                    +Uri.encode(PhoneNumber)
                    +"&code="
                    +Uri.encode(Code);

            JSONArray dataJsonArr = null;

            Integer isValidCode = 0;

            // проверяем, что код был введен правильно
            try {

                final URL url = new URL(URL_API);
                final URLConnection urlConn = url.openConnection();
                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

                final String sJSON = bufferedReader.readLine();
                bufferedReader.close();

                Log.d("MyLog", sJSON);

                final JSONObject jo = new JSONObject(sJSON);

                dataJsonArr = jo.getJSONArray("data");

                Log.d("MyLog", dataJsonArr.toString());

                JSONObject Valid_Code = dataJsonArr.getJSONObject(0);
                isValidCode = Valid_Code.getInt("ok");

                // Copied into a final local so that the posted Runnable can capture it.
                final Integer finalisValidCode = isValidCode;
                h.post(new Runnable() {
                    public void run() {
                        // you can change views here
                        pbGetCodeActivity.setVisibility(View.GONE);

                        // The Integer is unboxed for the comparison, so any ok value other than 1,
                        // such as 0, counts as a wrong code.
                        if (finalisValidCode == 1)
                        {

                            // проверка прошла успешно
                            // надо сохранить полученные данные
                            saveCode(Code, PhoneNumber);

                            // все Ок - открываем основную активити
                            openHomeActitvity();

                        }
                        else
                        {

                            showToast("Код неверен", mainSettings.POS_CENTER(), mainSettings.DUR_LONG());

                        }

                    }
                });

            }
            catch (final NullPointerException ne) {

                // A NullPointerException, for example from a null reply line, gets the same error
                // toast. Here the bar is hidden by a second post queued inside the first, so it
                // disappears just after the toast appears.
                h.post(new Runnable() {
                    public void run() {
                        // you can change views here

                        h.post(new Runnable() {
                            public void run() {
                                // you can change views here
                                pbGetCodeActivity.setVisibility(View.GONE);
                            }
                        });

                        showToast( "Произошла непредвиденная ошибка", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT() );

                    }
                });


            }
            catch (Exception e) {

                // Other failures (I/O, JSON, missing keys) hide the bar and show the error toast
                // directly.
                h.post(new Runnable() {
                    public void run() {
                        // you can change views here
                        pbGetCodeActivity.setVisibility(View.GONE);
                        showToast( "Произошла непредвиденная ошибка", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT() );
                    }
                });

                e.printStackTrace();

            }
        }
    };

    /**
     * Requests GetCode.php for PhoneNumber and expects data[0].ok and data[1].msg. Only ok == 1
     * relabels the button and enables tvCode. The relabel changes text only: onClick still chooses
     * between getting and checking by whether Code is empty.
     */
    Runnable getCode = new Runnable() {

        public void run() {

            h.post(new Runnable() {
                public void run() {
                    // you can change views here
                    pbGetCodeActivity.setVisibility(View.VISIBLE);
                }
            });

            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() +"/GetCode.php?phone_number="
                    +Uri.encode(PhoneNumber);

            Integer isValidCode = 0;

            // проверяем на то, что номер был введен правильно и получаем пароль

            try {

                final URL url = new URL(URL_API);
                final URLConnection urlConn = url.openConnection();
                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                final String sJSON = bufferedReader.readLine();
                bufferedReader.close();

                Log.d("MyLog", sJSON);

                // переводим в json
                final JSONObject jo = new JSONObject(sJSON);

                JSONArray dataJsonArr = null;

                dataJsonArr = jo.getJSONArray("data");

                Log.d("MyLog", dataJsonArr.toString());

                JSONObject Valid_Code = dataJsonArr.getJSONObject(0);
                isValidCode = Valid_Code.getInt("ok");

                // Index 1 is read before ok is examined, so a reply without it ends in the catch,
                // and only the generic error toast appears instead of the server's message.
                JSONObject msg_obj = dataJsonArr.getJSONObject(1);
                final String msg = msg_obj.getString("msg");

                final Integer finalisValidCode = isValidCode;
                h.post(new Runnable() {
                    public void run() {

                        pbGetCodeActivity.setVisibility(View.GONE);
                        if (finalisValidCode == 1)
                        {
                            // отображаем сообщение с кодом на экране
                            btnCheckCode.setText("проверить секретный код");
                            tvCode.setEnabled(true);

                        }
                        // the server's message, also when it refuses the number
                        showToast(msg, mainSettings.POS_CENTER(), mainSettings.DUR_LONG());

                    }
                });

            }
            catch (final NullPointerException ne) {

                h.post(new Runnable() {
                    public void run() {
                        // you can change views here

                        h.post(new Runnable() {
                            public void run() {
                                // you can change views here
                                pbGetCodeActivity.setVisibility(View.GONE);
                            }
                        });

                        showToast( "Произошла непредвиденная ошибка", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT() );

                    }
                });


            }
            catch (Exception e) {

                h.post(new Runnable() {
                    public void run() {
                        // you can change views here
                        pbGetCodeActivity.setVisibility(View.GONE);
                        showToast( "Произошла непредвиденная ошибка", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT() );
                    }
                });

                e.printStackTrace();

            }

        }
    };

    /**
     * Writes both values to the default preferences with apply, which updates memory at once and
     * writes to disk in the background; onCreate reads PHONE back from this file on the next
     * visit.
     */
    public void saveCode(String Vcode, String Vphone) {

        SharedPreferences.Editor ed = sp.edit();
        ed.putString(CODE, Vcode);
        ed.putString(PHONE, Vphone);
        ed.apply();

    }

    /**
     * Shows the chosen name and stores its id under MY_CITY with commit, which writes
     * synchronously on the UI thread.
     */
    void reselectCity() {

        tvCity.setText(mSelectedCity);

        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(MY_CITY, mSelectedCityID);
        ed.commit();

    }

    /**
     * Copies the arrays into mCitiesName and mCitiesID, which the dialog's click listener indexes
     * by the same position, and opens the chooser only if at least one city came back. Both arrays
     * must have the same length.
     */
    void loadCitiesList(String NameCities[], Integer IdCities[]) {

        try {

            mCitiesName = new String[NameCities.length];
            mCitiesID = new Integer[IdCities.length];


            for (int i = 0; i < NameCities.length; i ++)
            {

                mCitiesName[i] = NameCities[i];
                mCitiesID[i] = IdCities[i];

            }

            if (NameCities.length > 0) {

                // The Activity calls onCreateDialog only the first time an id is shown and reuses
                // that dialog afterwards, so its items are those in mCitiesName at that first
                // call.
                showDialog(IDD_CITIES);

            }

        }
        catch (Exception e) {

            Log.d(TAG, e.getMessage());

        }


    }

    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case IDD_CITIES:

                // Not cancelable, so neither Back nor a tap outside closes it; only picking an
                // item does. Item 0 appears checked, but nothing is stored until a tap.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
                builder.setTitle("Ваш город...");
                builder.setCancelable(false);

                builder.setSingleChoiceItems(mCitiesName, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int selectedItem) {

                        // selectedItem indexes both parallel arrays at the same position.
                        mSelectedCityID = mCitiesID[selectedItem];
                        mSelectedCity = mCitiesName[selectedItem];

                        reselectCity();

                        dialog.dismiss();

                        showToast("Изменить параметр можно будет в Главном меню приложения", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());

                    }

                });

                return builder.create();

        }
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Logs each return to this screen from the stopped state.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        Log.d(TAG, "OnRestart");

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // это когда приложение свернули

    }

    /**
     * Compares class names against the running services reported by ActivityManager; recent
     * platform releases limit that list to the app's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Keeps the returned text view in toastTV.
     */
    private void showToast(String sToastMessage, int iPosition, int iDuration) {
        toastTV = showToast(this, sToastMessage, iPosition, iDuration);
    }

    /**
     * The app's toast (layout toast, text in TV1); the other screens show theirs through it too.
     */
    static TextView showToast(Activity activity, String sToastMessage, int iPosition, int iDuration) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,null);

        Toast toast = new Toast(activity);
        // iPosition 0 places the toast at the top and 1 at the center; any other value keeps the
        // default gravity. iDuration 0 is short and 1 is long; other values keep the Toast
        // default.
        if (iPosition == 0)
        {
            toast.setGravity(Gravity.TOP, 0, 0);
        }

        if (iPosition == 1)
        {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        if (iDuration == 0)
        {
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        if (iDuration == 1)
        {
            toast.setDuration(Toast.LENGTH_LONG);
        }

        TextView toastTV = layout.findViewById(R.id.TV1);

        toastTV.setText(sToastMessage);

        // The message shows through the inflated custom layout, whose TV1 holds the text; that
        // TextView is returned to the caller.
        toast.setView(layout);
        toast.show();
        return toastTV;
    }

    /**
     * Checks Wi-Fi, then mobile, then whatever network is active, and returns true at the first
     * connected one. A null info for a type, such as on a device without that radio, just moves on
     * to the next check. It reflects only the link state, not whether the server answers.
     */
    public static boolean hasConnection(final Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected())
        {
            return true;
        }

        NetworkInfo mobileNetwork = cm .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected())
        {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
        {
            return true;
        }

        return false;
    }

}
