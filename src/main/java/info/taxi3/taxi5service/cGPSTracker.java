/*
 * Takes one location snapshot in the constructor and serves it through getters. Nothing refreshes
 * it later, so a fresh reading needs a new cGPSTracker. showSettingsAlert is separate and only
 * sends the user to the system settings.
 */
package info.taxi3.taxi5service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the last known location once, when created: the GPS provider first, then the network
 * provider. canGetLocation() is true only when an enabled provider had a last location.
 */
public class cGPSTracker {
    /**
     * Kept only for the settings dialog and the intent it starts.
     */
    private final Context mContext;
    private boolean canGetLocation = false;
    /**
     * These stay at 0 when no location was found, so callers must check canGetLocation first.
     */
    private double latitude, longitude, altitude;
    private float speed, bearing;

    public cGPSTracker(Context context) {
        this.mContext = context;
        try {
            Location location = null;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // GPS is preferred; the network provider is asked only when GPS is disabled or has no
            // stored location.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // canGetLocation turns true only here, together with the values.
            if (location != null) {
                canGetLocation = true;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                altitude = location.getAltitude();
                speed = location.getSpeed();
                bearing = location.getBearing();
            }
        } catch (SecurityException e) {
            // without the location permission there is no location
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    /**
     * Offers to open the system location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle("Настройки GPS");
        alert.setMessage("Определение местоположения выключено. Перейти в настройки?");
        alert.setPositiveButton("Настройки", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the settings from the stored context; the values here stay as they were
                // even after the user turns location on.
                mContext.startActivity(intent);
            }
        });
        alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }
}
