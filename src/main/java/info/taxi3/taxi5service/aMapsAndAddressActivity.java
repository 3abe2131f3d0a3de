/*
 * Edits one address: the street, with server-backed suggestions, plus house, porch and comment.
 * The fields are prefilled from the starting intent and sent back as a result intent on OK. Typing
 * in the street field feeds AddressAdapter's filter, which calls searchAddress off the UI thread
 * and swaps in the cAddress list it finds. mName, mLat and mLon are shared state: the text watcher
 * clears them on any street change and the item click sets them. As a result, the returned
 * coordinates belong only to an unedited prefilled street or a picked suggestion.
 */
package info.taxi3.taxi5service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class aMapsAndAddressActivity
        extends AppCompatActivity
        implements View.OnClickListener {

    private static final String TAG = "MyLog";

    cDelayAutoCompleteTextView actvStreet;
    EditText etHouse, etPorch, etComment;
    ProgressBar pbStreet;
    ImageButton btnClearStreet;
    Button btnAddressOK;
    AddressAdapter addressAdapter;

    cMainSettings mainSettings;

    String mDirection = "";
    String mTypeAddress = "";
    String mName = "";
    double mLat = 0.0;
    double mLon = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_and_address);

        mainSettings = new cMainSettings(this);

        actvStreet = (cDelayAutoCompleteTextView) findViewById(R.id.actvStreet);
        etHouse = (EditText) findViewById(R.id.etHouse);
        etPorch = (EditText) findViewById(R.id.etPorch);
        etComment = (EditText) findViewById(R.id.etComment);
        pbStreet = (ProgressBar) findViewById(R.id.pbStreet);
        btnClearStreet = (ImageButton) findViewById(R.id.btnClearStreet);
        btnAddressOK = (Button) findViewById(R.id.btnAddressOK);

        Intent intent = getIntent();
        mDirection = getTextExtra(intent, "DIRECTION");
        mTypeAddress = getTextExtra(intent, "TYPEADDRESS");
        mName = getTextExtra(intent, "NAME");
        // Missing LAT or LON extras default to 0.0, the same value the text watcher writes when
        // the street changes.
        mLat = intent.getDoubleExtra("LAT", 0.0);
        mLon = intent.getDoubleExtra("LON", 0.0);

        // без фильтрации, чтобы не искать уже известный адрес
        actvStreet.setText(getTextExtra(intent, "STREET"), false);
        etHouse.setText(getTextExtra(intent, "HOUSE"));
        etPorch.setText(getTextExtra(intent, "PORCH"));
        etComment.setText(getTextExtra(intent, "COMMENT"));

        actvStreet.setLoadingIndicator(pbStreet);
        actvStreet.setClearButton(btnClearStreet);
        // The adapter starts with an empty results list, so no suggestions show until the first
        // filter run completes.
        addressAdapter = new AddressAdapter(this);
        actvStreet.setAdapter(addressAdapter);

        // улица набрана вручную: прежние название и координаты к ней уже не относятся
        actvStreet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is attached after the prefilled street is set, so that initial text
                // does not clear the name and coordinates from the intent. Every later change does
                // clear them, whether the text is typed, cleared or replaced by a pick.
                mName = "";
                mLat = 0.0;
                mLon = 0.0;
            }
        });

        // выбран адрес из подсказок: улицу уже подставил convertResultToString
        actvStreet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AutoCompleteTextView replaces the field's text before it calls this listener, so
                // the watcher's reset runs first and the values set here remain; the house field
                // is overwritten with the suggestion's house.
                cAddress address = addressAdapter.getItem(position);
                mName = address.name;
                mLat = address.lat;
                mLon = address.lon;
                etHouse.setText(address.house);
            }
        });

        btnClearStreet.setOnClickListener(this);
        btnAddressOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClearStreet:
                // Clearing goes through the text watcher, so the stored name and coordinates are
                // reset too.
                actvStreet.setText("");
                break;
            case R.id.btnAddressOK:
                // Street, house, porch and comment are the current field texts. Name and
                // coordinates are whatever the last pick, the intent or the reset left.
                Intent intent = new Intent();
                intent.putExtra("NAMEACTIVITY", "ADDRESS");
                intent.putExtra("NAME", mName);
                intent.putExtra("STREET", actvStreet.getText().toString());
                intent.putExtra("HOUSE", etHouse.getText().toString());
                intent.putExtra("PORCH", etPorch.getText().toString());
                intent.putExtra("COMMENT", etComment.getText().toString());
                intent.putExtra("LAT", mLat);
                intent.putExtra("LON", mLon);
                intent.putExtra("DIRECTION", mDirection);
                intent.putExtra("TYPEADDRESS", mTypeAddress);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private String getTextExtra(Intent intent, String key) {
        String s = intent.getStringExtra(key);
        // Absent extras become an empty string rather than null, so the fields and the result
        // extras never receive null from here.
        return (s == null) ? "" : s;
    }

    // ответ SearchAddress.php: {"data":[{"count":n},{"addresses":[{"name","street","house","lat","lon"}]}]}
    ArrayList<cAddress> searchAddress(String text) {

        // Returned as is on any failure, so a network or parse error looks to the adapter like no
        // matches. If one entry is malformed, the entries parsed before it are still kept.
        ArrayList<cAddress> addresses = new ArrayList<>();

        final String URL_API = "http://" + mainSettings.IP_ADDRESS()
                + mainSettings.MAIN_PATH() + "/SearchAddress.php?city="
                + mainSettings.SAVED_CITY()
                + "&text="
                + Uri.encode(text);
        Log.d(TAG, URL_API);

        try {

            // Runs on the filter's worker thread, so this blocking read does not stall the UI.
            JSONArray dataJsonArr = cMainSettings.readJson(URL_API).getJSONArray("data");

            // A zero count skips the addresses element entirely, so the reply may omit it.
            if (dataJsonArr.getJSONObject(0).getInt("count") > 0) {

                JSONArray jsonAddresses = dataJsonArr.getJSONObject(1).getJSONArray("addresses");

                for (int i = 0; i < jsonAddresses.length(); i++) {
                    JSONObject step = jsonAddresses.getJSONObject(i);
                    cAddress address = new cAddress();
                    address.name = step.getString("name");
                    address.street = step.getString("street");
                    address.house = step.getString("house");
                    address.lat = step.getDouble("lat");
                    address.lon = step.getDouble("lon");
                    addresses.add(address);
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return addresses;
    }

    /**
     * Holder for one suggestion; searchAddress fills all three strings with getString, so none of
     * them is null when built there.
     */
    static class cAddress {
        String name, street, house;
        double lat, lon;

        // так строка выглядит в списке подсказок
        @Override
        public String toString() {
            // Example: street "Main", house "5" and name "Depot" give "Depot (Main, 5)". With an
            // empty name this becomes "Main, 5", and with an empty house as well, just "Main".
            String s = street;
            if (house.length() > 0) s = s + ", " + house;
            if (name.length() > 0) s = name + " (" + s + ")";
            return s;
        }
    }

    /**
     * Keeps its own results list instead of ArrayAdapter's storage. That is why getCount and
     * getItem are overridden to read it, and why the filter replaces it wholesale.
     */
    class AddressAdapter extends ArrayAdapter<cAddress> {

        ArrayList<cAddress> results = new ArrayList<>();

        AddressAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public cAddress getItem(int position) {
            // The position indexes the list last published, which is also what the dropdown shows.
            return results.get(position);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                // выполняется в фоновом потоке фильтра
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    ArrayList<cAddress> addresses = new ArrayList<>();
                    // A null constraint yields an empty result without any request.
                    if (constraint != null) {
                        addresses = searchAddress(constraint.toString());
                    }
                    filterResults.values = addresses;
                    filterResults.count = addresses.size();
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    // Runs on the UI thread, so swapping the list here keeps it in step with what
                    // getCount reports.
                    results = (ArrayList<cAddress>) filterResults.values;
                    if (filterResults.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                // в поле улицы подставляется только улица
                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((cAddress) resultValue).street;
                }
            };
        }
    }

}
