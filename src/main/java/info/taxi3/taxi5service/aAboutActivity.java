/*
 * Fills two text views once, when the screen is created, with the application's label and a
 * version string taken from cMainSettings; nothing updates them later.
 */
package info.taxi3.taxi5service;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's name (its application label) and VERSION_NUMBER().
 */
public class aAboutActivity extends AppCompatActivity {

    TextView tvAboutName, tvAboutVersion;

    cMainSettings mainSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mainSettings = new cMainSettings(this);

        tvAboutName = (TextView) findViewById(R.id.tvAboutName);
        tvAboutVersion = (TextView) findViewById(R.id.tvAboutVersion);

        // The label is resolved through the package manager, so it is whatever the manifest
        // declares for the app, including a string resource.
        tvAboutName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        tvAboutVersion.setText("Версия " + mainSettings.VERSION_NUMBER());
    }
}
