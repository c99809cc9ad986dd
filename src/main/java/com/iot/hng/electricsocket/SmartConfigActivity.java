/*
 * Sends the typed Wi-Fi SSID and password to a waiting ESP board with EsptouchTask, off the main
 * thread, then shows the board's BSSID or a failure line. The SSID field is prefilled from the
 * network the phone is on. That network's BSSID is passed to the task along with it.
 */
package com.iot.hng.electricsocket;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;

/**
 * Gives an ESP board the Wi-Fi's SSID and password by SmartConfig (ESPTouch).
 */
public class SmartConfigActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_config);
        final EditText ssid = (EditText) findViewById(R.id.ssid);
        final EditText password = (EditText) findViewById(R.id.wifi_password);
        final TextView result = (TextView) findViewById(R.id.result);
        // Connection info may be null or lack an SSID, and then the field stays empty. A quoted
        // SSID such as "\"HomeNet\"" has its first and last characters cut, leaving HomeNet; an
        // unquoted one is not copied.
        final WifiInfo wifi = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // A known SSID comes in quotes
        if (wifi != null && wifi.getSSID() != null && wifi.getSSID().startsWith("\""))
            ssid.setText(wifi.getSSID().substring(1, wifi.getSSID().length() - 1));

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(ssid))
                    return;
                // The BSSID is null when no connection info was available. The password is not
                // checked and may be empty.
                final EsptouchTask task = new EsptouchTask(ssid.getText().toString(), wifi == null ? null : wifi.getBSSID(),
                        password.getText().toString(), SmartConfigActivity.this);
                result.setText("Configuring…");
                new AsyncTask<Void, Void, IEsptouchResult>() {
                    @Override
                    protected IEsptouchResult doInBackground(Void... params) {
                        // executeForResult blocks until a board answers or the task gives up,
                        // which is why it runs in doInBackground.
                        return task.executeForResult();
                    }

                    @Override
                    protected void onPostExecute(IEsptouchResult answer) {
                        result.setText(answer.isSuc() ? "Board " + answer.getBssid() + " configured" : "No board answered");
                    }
                }.execute();
            }
        });
    }
}
