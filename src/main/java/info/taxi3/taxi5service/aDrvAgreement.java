/*
 * Reads the saved phone and name from default shared preferences when the screen opens. Each tap
 * on the button sends them to the DriverRequest endpoint on a new background thread. The reply's
 * message comes back through the main-thread handler and is shown both in the text view and as a
 * long toast. Any failure in the request or the parsing shows a short toast instead.
 */
package info.taxi3.taxi5service;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


import org.json.JSONArray;

/**
 * The driver agreement; accepting sends DriverRequest with the saved phone and name and shows the
 * server's message.
 */
public class aDrvAgreement extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MyLog";

    final String PHONE = "Taxi_Service_Phone";
    final String NAME  = "Taxi_Service_Name";

    Button btnDrvAccept;
    TextView tvDrvMessage;

    cMainSettings mainSettings;


    /**
     * Created while the activity is built on the main thread, so posts from the request thread run
     * on the UI thread, where views may be touched.
     */
    Handler h = new Handler();

    String PhoneNumber = "";
    String Name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drv_agreement);

        mainSettings = new cMainSettings(this);

        btnDrvAccept = (Button) findViewById(R.id.btnDrvAccept);
        tvDrvMessage = (TextView) findViewById(R.id.tvDrvMessage);

        btnDrvAccept.setOnClickListener(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Read only here, so a phone or name changed in preferences after the screen opened is not
        // sent; a missing key gives an empty value.
        PhoneNumber = sp.getString(PHONE, "");
        Name = sp.getString(NAME, "");
    }

    @Override
    public void onClick(View v) {
        // Every tap starts its own thread, so repeated taps send repeated requests.
        new Thread(driverRequest).start();
    }

    Runnable driverRequest = new Runnable() {

        public void run() {

            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() + "/DriverRequest.php?phone_number="
                    + Uri.encode(PhoneNumber)
                    + "&name=" + Uri.encode(Name);
            Log.d(TAG, URL_API);

            try {

                JSONArray dataJsonArr = cMainSettings.readJson(URL_API).getJSONArray("data");

                // The message is the second element of the data array; a missing element or key
                // throws and lands in the catch below.
                final String message = dataJsonArr.getJSONObject(1).getString("message");

                h.post(new Runnable() {
                    public void run() {
                        tvDrvMessage.setText(message);
                        showToast(message, mainSettings.POS_CENTER(), mainSettings.DUR_LONG());
                    }
                });

            } catch (Exception e) {

                h.post(new Runnable() {
                    public void run() {
                        showToast("Не удалось отправить заявку", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    }
                });

                e.printStackTrace();
            }
        }
    };

    private void showToast(String sToastMessage, int iPosition, int iDuration) {
        aGetCodeActivity.showToast(this, sToastMessage, iPosition, iDuration);
    }
}
