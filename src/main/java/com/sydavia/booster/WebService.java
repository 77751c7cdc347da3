/*
 * Performs one HTTP request as an AsyncTask: the URL and connection are built on the background
 * thread, then onPostExecute passes the decoded body to the listener on the main thread, along
 * with the request code fixed at construction, which tells the listener which request answered.
 * Every exception, including a connection that cannot be opened, is logged and becomes a null
 * result.
 */
package com.sydavia.booster;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** Calls a backend URL with the pairs as its query; the listener gets the body, or null. */
public class WebService extends AsyncTask<NameValuePair, Void, String> {

    public enum HttpMethod { GET }

    public enum RequestCode { GCM_Register, GCM_Unregister }

    public interface Listener {
        void onData(String result, RequestCode requestCode);
    }

    private final String mUrl;
    private final Listener mListener;
    private final HttpMethod mMethod;
    private final RequestCode mRequestCode;

    public WebService(Context context, String url, Listener listener, HttpMethod method, RequestCode requestCode) {
        mUrl = url;
        mListener = listener;
        mMethod = method;
        mRequestCode = requestCode;
    }

    @Override
    protected String doInBackground(NameValuePair... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl + "?"
                    + URLEncodedUtils.format(Arrays.asList(params), "UTF-8")).openConnection();
            connection.setRequestMethod(mMethod.name());
            // Decoded with the platform default charset; an HTTP error status makes getInputStream
            // throw, which also ends in null.
            return new String(connection.getInputStream().readAllBytes());
        } catch (Exception e) {
            Log.d("WebService", "Request failed: " + mUrl, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mListener.onData(result, mRequestCode);
    }
}
