/*
 * Edits the profile kept in the default SharedPreferences: name, phone, and the keep-screen-on and
 * push-notification flags. onCreate fills the fields from the saved values, using empty text and
 * unchecked boxes when nothing is saved yet. Save cleans the phone and refuses an empty name or
 * phone with a toast. Otherwise it writes all four keys and closes the screen.
 */
package info.taxi3.taxi5service;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class aProfileActivity
        extends AppCompatActivity
        implements View.OnClickListener {

    EditText etProfileName, etProfilePhone;
    CheckBox cbKeepScreenOn, cbPushNotificationOn;
    Button btnProfileSave;

    cMainSettings mainSettings;


    /**
     * aPayActivity and aRatingActivity read the phone by this same "Taxi_Service_Phone" string, so
     * renaming a key here cuts them off from the saved value.
     */
    final String NAME = "Taxi_Service_Name";
    final String PHONE = "Taxi_Service_Phone";
    final String KEEP_SCREEN_ON = "Taxi_Service_Keep_Screen_On";
    final String PUSH_NOTIFICATION_ON = "Taxi_Service_Push_Notification_On";

    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mainSettings = new cMainSettings(this);

        etProfileName = (EditText) findViewById(R.id.etProfileName);
        etProfilePhone = (EditText) findViewById(R.id.etProfilePhone);
        cbKeepScreenOn = (CheckBox) findViewById(R.id.cbKeepScreenOn);
        cbPushNotificationOn = (CheckBox) findViewById(R.id.cbPushNotificationOn);
        btnProfileSave = (Button) findViewById(R.id.btnProfileSave);

        btnProfileSave.setOnClickListener(this);

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        etProfileName.setText(sp.getString(NAME, ""));
        etProfilePhone.setText(sp.getString(PHONE, ""));
        cbKeepScreenOn.setChecked(sp.getBoolean(KEEP_SCREEN_ON, false));
        cbPushNotificationOn.setChecked(sp.getBoolean(PUSH_NOTIFICATION_ON, false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnProfileSave:
                // The name is only trimmed; inner spaces stay.
                String name = etProfileName.getText().toString().trim();
                // номер хранится без символов форматирования, как в aGetCodeActivity
                String phone = etProfilePhone.getText().toString().trim()
                        .replace("(", "")
                        .replace(")", "")
                        .replace("-", "")
                        .replace("+", "")
                        .replace(" ", "");

                // After cleaning, "+7 (701) 123-45-67" becomes "77011234567", and input made only
                // of these formatting characters becomes empty and is refused here.
                if ((name.length() == 0) || (phone.length() == 0)) {
                    showToast("Укажите имя и номер телефона...", mainSettings.POS_CENTER(), mainSettings.DUR_SHORT());
                    // Leaves the screen open with nothing written.
                    break;
                }

                SharedPreferences.Editor ed = sp.edit();
                ed.putString(NAME, name);
                ed.putString(PHONE, phone);
                ed.putBoolean(KEEP_SCREEN_ON, cbKeepScreenOn.isChecked());
                ed.putBoolean(PUSH_NOTIFICATION_ON, cbPushNotificationOn.isChecked());
                // commit writes synchronously, so the values are stored before finish closes the
                // screen.
                ed.commit();

                finish();
                break;
        }
    }

    private void showToast(String sToastMessage, int iPosition, int iDuration) {
        aGetCodeActivity.showToast(this, sToastMessage, iPosition, iDuration);
    }

}
