/*
 * Runs one HTTP GET on the AsyncTask background thread, with 5-second connect and read timeouts.
 * It parses the body as JSON and pulls out one field. onPostExecute hands the result to the
 * callback on the main thread. Only a non-empty field is written to Preferences, so a failed
 * lookup keeps the earlier countryCode.
 */
package com.bririlix.animalringtone.common;

import android.content.Context;
import android.os.AsyncTask;

import com.bririlix.animalringtone.utils.AdLogger;
import com.bririlix.animalringtone.utils.Preferences;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks an IP lookup service for this user's country: the jsonTag field of its JSON answer is
 * stored as "countryCode" and reported, or "" on any failure.
 */
public class LocationFetcher extends AsyncTask<String, Void, String> {

    public interface LocationCallback {
        void onResult(String result);
    }

    private final Context context;
    private final String url;
    private final String jsonTag;
    private final LocationCallback callback;

    public LocationFetcher(Context context, String url, String jsonTag, LocationCallback callback) {
        // The application context is kept, so the task holds no activity after that activity ends.
        this.context = context.getApplicationContext();
        this.url = url;
        this.jsonTag = jsonTag;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any status other than 200 reports "" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            // optString gives "" when the field is missing. For the body {"countryCode":"IR"} with
            // the tag countryCode, the result is "IR".
            String country = new JSONObject(body.toString()).optString(jsonTag, "");
            if (country.length() > 0) {
                Preferences.getInstance(context).putString("countryCode", country);
            }
            return country;
        } catch (Exception e) {
            AdLogger.error("AAA", "LocationFetcher failed: " + e);
            return "";
        } finally {
            // Runs on every path, including the early non-200 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback is called without a null check, so it must be given.
        callback.onResult(result);
    }
}
