/*
 * Collects a card number, expiry and CVC and sends them, with the saved phone, as a GET query to
 * AddCard.php on a background thread. onCreate reads the phone and wires the button. onClick
 * copies the fields into the m* strings that the addCard runnable reads. The runnable posts its
 * result back to the main thread through h. When the server returns code 0, the caller gets
 * RESULT_OK with NAMEACTIVITY "PAYACTIVITY".
 */
package info.taxi3.taxi5service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;


import org.json.JSONArray;

/**
 * Payment screen; the only reason it is started with is REASON "NEWCARD": the card is sent to the
 * pay server's AddCard.php, which checks and stores it.
 */
public class aPayActivity
        extends AppCompatActivity
        implements View.OnClickListener {

    private static final String TAG = "MyLog";

    EditText etCardNumber, etCardExpiry, etCardCVC;
    Button btnAddCard;

    cMainSettings mainSettings;


    /**
     * Created while the activity is built on the main thread, so every post from the worker runs
     * on the main thread, where toasts, setResult and finish belong.
     */
    Handler h = new Handler();

    /**
     * Written on the main thread in onCreate and onClick before the worker starts, then read by
     * addCard.
     */
    String mPhone = "";
    String mCardNumber = "";
    String mCardExpiry = "";
    String mCardCVC = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        mainSettings = new cMainSettings(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // aProfileActivity saves the phone under this key; it is empty until a profile is saved.
        mPhone = sp.getString("Taxi_Service_Phone", "");

        etCardNumber = (EditText) findViewById(R.id.etCardNumber);
        etCardExpiry = (EditText) findViewById(R.id.etCardExpiry);
        etCardCVC = (EditText) findViewById(R.id.etCardCVC);
        btnAddCard = (Button) findViewById(R.id.btnAddCard);

        btnAddCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddCard:
                // Only spaces are stripped from the number, so "4000 1234" is sent as "40001234";
                // expiry and CVC are just trimmed.
                mCardNumber = etCardNumber.getText().toString().replace(" ", "");
                mCardExpiry = etCardExpiry.getText().toString().trim();
                mCardCVC = etCardCVC.getText().toString().trim();

                // The request runs off the main thread; each tap starts its own thread and
                // request.
                Thread thread = new Thread(addCard);
                thread.start();
                break;
        }
    }

    // ответ AddCard.php: {"data":[{"code":0},{"message":"..."}]}
    Runnable addCard = new Runnable() {

        public void run() {

            // Uri.encode percent-encodes each value, so an expiry "12/25" goes out as "12%2F25"
            // and cannot split the query.
            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.PAY_PATH() + "/AddCard.php?phone="
                    + Uri.encode(mPhone)
                    + "&card_number="
                    + Uri.encode(mCardNumber)
                    + "&expiry="
                    + Uri.encode(mCardExpiry)
                    + "&cvc="
                    + Uri.encode(mCardCVC);
            Log.d(TAG, URL_API);

            try {

                JSONArray dataJsonArr = cMainSettings.readJson(URL_API).getJSONArray("data");

                // The code comes from the first element and the message from the second; a missing
                // key or a shorter array throws, and the catch shows the no-connection toast
                // instead.
                final int code = dataJsonArr.getJSONObject(0).getInt("code");
                final String message = dataJsonArr.getJSONObject(1).getString("message");

                h.post(new Runnable() {
                    public void run() {
                        showToast(message, mainSettings.POS_CENTER(), mainSettings.DUR_LONG());
                        // A nonzero code only shows the server's message and leaves the screen
                        // open for another try.
                        if (code == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("NAMEACTIVITY", "PAYACTIVITY");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });

            }
            catch (Exception e) {

                // Network and parse failures alike end here.
                h.post(new Runnable() {
                    public void run() {
                        showToast(getString(R.string.noconnection), mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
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
