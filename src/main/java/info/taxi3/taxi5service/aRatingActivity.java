/*
 * Sends a star rating and an optional comment, with the saved phone, to SendReview.php on a
 * background thread. onClick rounds the bar's value and, for a nonzero rating, starts sendReview.
 * sendReview reads the fields onClick set. Results return to the main thread through h: a toast
 * with the server's message, and on code 0 the review flag is stored and the screen closes. Any
 * failure shows a fixed toast.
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
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;


import org.json.JSONArray;

/**
 * A rating and a comment sent to SendReview; on success MYREVIEW is set to 1 so the main screen
 * stops offering the rating.
 */
public class aRatingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MyLog";

    /**
     * The key aProfileActivity writes; the phone is empty if no profile was saved.
     */
    final String PHONE = "Taxi_Service_Phone";

    RatingBar rbRating;
    EditText etRatingComment;
    Button btnSendRating;

    cMainSettings mainSettings;


    Handler h = new Handler();

    /**
     * Set in onCreate and onClick on the main thread before the worker reads them.
     */
    String PhoneNumber = "";
    int Rating = 0;
    String Comment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        mainSettings = new cMainSettings(this);

        rbRating = (RatingBar) findViewById(R.id.rbRating);
        etRatingComment = (EditText) findViewById(R.id.etRatingComment);
        btnSendRating = (Button) findViewById(R.id.btnSendRating);

        btnSendRating.setOnClickListener(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        PhoneNumber = sp.getString(PHONE, "");
    }

    @Override
    public void onClick(View v) {
        // Math.round turns the float into an int: 2.5 becomes 3 and 0.4 becomes 0, which counts as
        // no rating below.
        Rating = Math.round(rbRating.getRating());
        Comment = etRatingComment.getText().toString().trim();

        if (Rating == 0) {
            showToast("Поставьте оценку...", mainSettings.POS_CENTER(), mainSettings.DUR_LONG());
        } else {
            new Thread(sendReview).start();
        }
    }

    Runnable sendReview = new Runnable() {

        public void run() {

            // Rating is a plain int and needs no encoding; the comment is percent-encoded, so
            // spaces and Cyrillic text survive the query.
            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() + "/SendReview.php?phone_number="
                    + Uri.encode(PhoneNumber)
                    + "&rating=" + Rating
                    + "&comment=" + Uri.encode(Comment);
            Log.d(TAG, URL_API);

            try {

                JSONArray dataJsonArr = cMainSettings.readJson(URL_API).getJSONArray("data");

                // Same two-element response shape as AddCard; a missing key throws and goes to the
                // catch.
                final int code = dataJsonArr.getJSONObject(0).getInt("code");
                final String message = dataJsonArr.getJSONObject(1).getString("message");

                h.post(new Runnable() {
                    public void run() {
                        showToast(message, mainSettings.POS_CENTER(), mainSettings.DUR_LONG());
                        if (code == 0) {
                            // The flag goes to the private file named by SHARED_PREF, not to the
                            // default preferences that hold the phone, so it must be read from
                            // that same file.
                            SharedPreferences.Editor ed = getSharedPreferences(mainSettings.SHARED_PREF(), MODE_PRIVATE).edit();
                            ed.putInt("MYREVIEW", 1);
                            ed.commit();
                            finish();
                        }
                    }
                });

            } catch (Exception e) {

                // Network and parse errors both end up in this one message.
                h.post(new Runnable() {
                    public void run() {
                        showToast("Не удалось отправить отзыв", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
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
