/*
 * Serves only the search mode. Without the "searchFragment" flag it finishes at once. In search
 * mode it fills a list adapter with category names fetched over HTTP and filters that adapter as
 * the user types. The adapter field is shared by the text watcher and the network callback.
 */
package com.ixnonor.crafts.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.R;
import com.loopj.android.http.TextHttpResponseHandler;

import base.BaseValues;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;

/** The second host screen; with "searchFragment" it searches the craft categories by name. */
public class SecondMainActivity extends AppCompatActivity {
    ArrayAdapter<String> results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning after finish() stops the rest of onCreate, which needs the search layout, from
        // running.
        if (!getIntent().getBooleanExtra("searchFragment", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_search);
        results = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.searchResults)).setAdapter(results);
        ((EditText) findViewById(R.id.searchBox)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The adapter's default filter matches, case-insensitively, items whose text or
                // any of whose words starts with the typed text, so "wo" matches "Woodwork".
                results.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        // Constructing BaseValues updates the static versionCode, so it must come before the URL
        // below is built.
        BaseValues baseValues = new BaseValues(this);
        // versionCode opens the query, so the standard parameters join with "&". With version 5
        // the result is "<categories url>?versionCode=5&lang=en&package=<package>".
        String url = getString(R.string.categories_url) + "?versionCode=" + BaseValues.versionCode + baseValues.getExtraParams(this);
        baseValues.getHttpClient().get(this, url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // Expects an array of objects, each with a "category" string. A malformed item
                    // stops the loop there, and the names already added stay.
                    JSONArray categories = new JSONArray(response);
                    for (int i = 0; i < categories.length(); i++) {
                        results.add(categories.getJSONObject(i).getString("category"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the list simply stays empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            }
        });
    }
}
