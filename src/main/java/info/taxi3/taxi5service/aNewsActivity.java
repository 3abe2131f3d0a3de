/*
 * Fetches the important-news list once, when the screen is created, on a background thread, and
 * shows only each item's title in a plain list. The result is posted to the UI thread through the
 * handler. Any network or parse failure leaves the list empty and shows a short toast.
 */
package info.taxi3.taxi5service;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The titles of the important news (GetImportantNews) in a list.
 */
public class aNewsActivity extends AppCompatActivity {

    private static final String TAG = "MyLog";

    ListView lvNews;

    cMainSettings mainSettings;


    Handler h = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        mainSettings = new cMainSettings(this);

        lvNews = (ListView) findViewById(R.id.lvNews);

        new Thread(getNews).start();
    }

    Runnable getNews = new Runnable() {

        public void run() {

            final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                    + mainSettings.MAIN_PATH() + "/GetImportantNews.php";
            Log.d(TAG, URL_API);

            try {

                // Unlike the other endpoints used in these activities, the titles come from a
                // top-level news array, not from a data array.
                JSONArray jsonNews = cMainSettings.readJson(URL_API).getJSONArray("news");

                final ArrayList<String> titles = new ArrayList<>();
                for (int i = 0; i < jsonNews.length(); i++) {
                    // An item without a title throws and discards every title already collected,
                    // so nothing is shown.
                    titles.add(jsonNews.getJSONObject(i).getString("title"));
                }

                h.post(new Runnable() {
                    public void run() {
                        // The activity is referenced as aNewsActivity.this because plain this here
                        // is the Runnable.
                        lvNews.setAdapter(new ArrayAdapter<>(aNewsActivity.this,
                                android.R.layout.simple_list_item_1, titles));
                    }
                });

            } catch (Exception e) {

                h.post(new Runnable() {
                    public void run() {
                        showToast("Не удалось загрузить новости", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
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
