/*
 * Downloads one category's list of GIFs and hands it to a GifKeyBoardView together with the
 * category index it was built for. doInBackground passes the first URL to get, which checks the
 * HTTP status and lets parser turn the body's "data" array into GifItem objects. Each item is
 * built from an entry's id, its title and its "fixed_height_downsampled" image url, width and
 * height. Any failure gives an empty list and sets isError, and onPostExecute passes that flag
 * along with the list. The view can then tell an error apart from a category that has no results.
 */
package com.android.inputmethod.keyboard.gif;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCategoriesDetail extends AsyncTask<String, Integer, ArrayList<GifItem>> {
    private static final String TAG = "DownloadCategoriesDetail";

    private GifKeyBoardView mGifKeyBoardView;

    /**
     * Returned to the view unchanged, so the result lands in the category that asked for it.
     */
    private int mCategoryIndex;

    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes those background
     * writes visible on the UI thread.
     */
    private boolean isError;

    public DownloadCategoriesDetail(GifKeyBoardView gifKeyBoardView, int categoryIndex) {
        mGifKeyBoardView = gifKeyBoardView;
        mCategoryIndex = categoryIndex;
        isError = false;
    }

    @Override
    protected ArrayList<GifItem> doInBackground(String... urlString) {
        ArrayList<GifItem> list = new ArrayList<>();
        try {
            // Needs at least one URL argument; only the first is used.
            list = this.get(urlString[0]);
        } catch (IOException | JSONException e) {
            Log.d(TAG, "doInBackground error: " + e.getMessage());
        }
        return list;
    }

    private ArrayList<GifItem> get(String path) throws IOException, JSONException {
        HttpURLConnection connection = null;
        ArrayList<GifItem> gifItems;

        try {
            URL url = new URL(path);

            connection = (HttpURLConnection) url.openConnection();

            // No method or headers are set, so the connection's default GET is sent.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                String errorMessage = String.format("HTTP Code: '%1$s' from '%2$s'", responseCode, path);
                isError = true;
                throw new ConnectException(errorMessage);
            }

            gifItems = this.parser(connection);
        } catch (Exception e) {
            isError = true;
            Log.d(TAG, "get fail json: " + e.getMessage());
            e.printStackTrace();

            gifItems = new ArrayList<>();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return gifItems;
    }

    private ArrayList<GifItem> parser(HttpURLConnection connection) throws JSONException {
        InputStreamReader responseReader;

        try {
            responseReader = new InputStreamReader(connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(responseReader);

            String read;
            StringBuilder stringBuilder = new StringBuilder();
            // readLine drops line breaks, so lines are joined with no separator; whitespace
            // between JSON tokens does not matter.
            while ((read = bufferedReader.readLine()) != null) {
                stringBuilder.append(read);
            }
            bufferedReader.close();
            responseReader.close();

            JSONObject json = new JSONObject(stringBuilder.toString());
            JSONArray jsonArray = json.getJSONArray("data");
            ArrayList<GifItem> list = new ArrayList<>();
            // Keeps the order of "data": an array of three entries gives a list of three items.
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for a non-object entry, and the next call then throws
                // NullPointerException. get catches it, so one bad entry empties the whole list
                // and marks an error.
                JSONObject obj = jsonArray.optJSONObject(i);
                JSONObject objImages = obj.getJSONObject("images");
                JSONObject objDownsample = objImages.getJSONObject("fixed_height_downsampled");

                GifItem item = new GifItem(
                        obj.getString("id"),
                        objDownsample.getString("url"),
                        false,
                        obj.getString("title"),
                        objDownsample.getInt("width"),
                        objDownsample.getInt("height"),
                        0
                );
                list.add(item);
            }
            return list;
        } catch (IOException e) {
            isError = true;
            Log.d(TAG, "parse fail: " + e.getMessage());
            e.printStackTrace();

            return new ArrayList<>();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<GifItem> list) {
        // Runs on the UI thread, so the view can be updated here.
        mGifKeyBoardView.setListDetailCategory(mCategoryIndex, list, isError);
    }
}
