/*
 * Helpers shared by the screens: a connectivity check, form-field validation that marks the
 * offending field, and a JSON-over-HTTP POST. post builds the body on a background thread and
 * sends it to the http_url string resource with the service name appended. It delivers the trimmed
 * reply to the Answer on the main thread, or an empty string on any exception.
 */
package com.iot.hng.electricsocket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.EditText;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Utils {

    public interface Answer {
        /** The server's answer; empty when it refused or could not be reached. */
        void onAnswer(String answer);
    }

    /** Whether a network is connected. */
    public static boolean connectWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether a form's field is empty; if so, it is told on the field. */
    public static boolean isEmpty(EditText field) {
        if (field.getText().toString().trim().length() > 0)
            return false;
        // Setting the error and moving focus are side effects, so callers that check several
        // fields with || stop at the first empty one, and only that field is marked.
        field.setError("This field is required");
        field.requestFocus();
        return true;
    }

    /**
     * Drops at most one leading comma: ",,a" becomes ",a", and an empty string comes back
     * unchanged.
     */
    public static String removeFirstComma(String s) {
        return s.startsWith(",") ? s.substring(1) : s;
    }

    /**
     * POSTs {"token", key: value, ...} to http_url + service off the main thread,
     * then hands the answer to the main thread.
     */
    public static void post(final Context context, final String service, final Answer answer, final String... keyValues) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    JSONObject json = new JSONObject().put("token", Global.TOKEN);
                    // Pairs are read two at a time. An odd count makes keyValues[i + 1] throw,
                    // which the catch turns into an empty answer. A key repeated later, including
                    // "token", overwrites the earlier value.
                    for (int i = 0; i < keyValues.length; i += 2)
                        json.put(keyValues[i], keyValues[i + 1]);
                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, Global.TIMEOUT_MILLISEC);
                    HttpConnectionParams.setSoTimeout(httpParams, Global.TIMEOUT_MILLISEC);
                    HttpPost request = new HttpPost(context.getString(R.string.http_url) + service);
                    request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
                    // Both timeouts are five seconds. A reply made only of whitespace becomes
                    // empty, so it looks like a refusal to every caller.
                    return EntityUtils.toString(new DefaultHttpClient(httpParams).execute(request).getEntity()).trim();
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                answer.onAnswer(result);
            }
        }.execute();
    }
}
