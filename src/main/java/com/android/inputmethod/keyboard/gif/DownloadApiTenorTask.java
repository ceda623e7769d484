/*
 * Fetches a JSON document over an HTTP GET on a background thread, reads its "anon_id" string and,
 * back on the UI thread, saves it in the "vsm_ime_prefs" preferences under "anonymous_id_tenor".
 * doInBackground passes the first URL to get, which opens the connection, checks the status and
 * hands the connection to parser to read the body as UTF-8 text into a JSONObject. Any failure
 * along that path ends as an empty id, which onPostExecute skips. The Context from the constructor
 * is used only after the task finishes, to reach the preferences.
 */
package com.android.inputmethod.keyboard.gif;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadApiTenorTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "DownloadApiTenorTask";

    private Context mContext;

    public DownloadApiTenorTask(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(String... urlString) {
        // Stays empty when the request, the parsing or the "anon_id" lookup fails; an empty value
        // is not stored.
        String anonymousId = "";
        try {
            // Needs at least one URL argument; only the first one is used.
            JSONObject jsonObject = this.get(urlString[0]);
            // getString throws JSONException when the key is absent, which leaves the id empty.
            anonymousId = jsonObject.getString("anon_id");
        } catch (IOException | JSONException e) {
            Log.d(TAG, "doInBackground error: " + e.getMessage());
        }
        return anonymousId;
    }

    private JSONObject get(String path) throws IOException, JSONException {
        HttpURLConnection connection = null;
        JSONObject responseJSON;

        try {
            URL url = new URL(path);

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            // No body: with output on, the platform's connection would send a POST.
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            // setRequestProperty replaces the earlier value for the same key, so the charset form
            // is what is sent.
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            int responseCode = connection.getResponseCode();
            // Only 200 and 201 count as success; any other status becomes a ConnectException,
            // which the catch below logs.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                String errorMessage = String.format("HTTP Code: '%1$s' from '%2$s'", responseCode, path);
                throw new ConnectException(errorMessage);
            }

            responseJSON = this.parser(connection);
        } catch (Exception e) {
            Log.d(TAG, "get fail json: " + e.getMessage());
            e.printStackTrace();

            responseJSON = new JSONObject("");
        } finally {
            // Stays null when the URL cannot be parsed or opened, so there is nothing to
            // disconnect.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseJSON;
    }

    private JSONObject parser(HttpURLConnection connection) throws JSONException {
        InputStream responseStream = null;
        InputStreamReader responseReader;
        JSONObject json = null;

        try {
            responseStream = new BufferedInputStream(connection.getInputStream());
            responseReader = new InputStreamReader(responseStream, StandardCharsets.UTF_8);

            // read counts characters, not bytes, so each pass writes exactly that many characters
            // to the writer.
            char[] rawBuffer = new char[4096];
            StringWriter writer = new StringWriter();
            while (true) {
                int readBytes = responseReader.read(rawBuffer);
                if (-1 == readBytes) {
                    break;
                }
                writer.write(rawBuffer, 0, readBytes);
            }
            // The body must be a single JSON object; anything else throws JSONException, which
            // this method passes on because it catches only IOException.
            json = new JSONObject(writer.toString());
        } catch (IOException e) {
            Log.d(TAG, "parse fail: " + e.getMessage());
            e.printStackTrace();

            json = new JSONObject("");
        } finally {
            // Close errors are ignored so they cannot replace a body that was already parsed.
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                }
            }
        }
        return json;
    }

    @Override
    protected void onPostExecute(String anonymousId) {
        // A failed fetch keeps the id stored earlier.
        if (anonymousId.isEmpty()) {
            return;
        }
        SharedPreferences pref = mContext.getSharedPreferences("vsm_ime_prefs", Context.MODE_PRIVATE);
        // apply() writes asynchronously.
        pref.edit().putString("anonymous_id_tenor", anonymousId).apply();
    }
}
