/*
 * Shows a list of controllable things and sends on/off and schedule commands for them over MQTT.
 * The list comes from an HTTP service as a JSON array and is cached in shared preferences.
 * onCreate builds the MQTT client, fills the shared ThingContent.ITEMS list from the cache when it
 * is empty, and starts reloadFromServer. When that task finishes, it rebuilds ITEMS, a fresh
 * adapter and the date-time picker. Row clicks store selectedPosition, which the picker callbacks
 * later read to know which item to change and publish for. A second back press within two seconds,
 * or a destroy that is not a configuration change, closes the client and ends the process.
 */
package com.iot.hng.electricsocket;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iot.hng.electricsocket.dummy.ThingContent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity representing a list of Items. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link ItemDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 */
public class ItemListActivity extends AppCompatActivity {

    // Status of rows(ON or OFF)
    public static int[] statusImages = {R.drawable.lightoff, R.drawable.lighton};
    /**
     * Index 1 is shown when an item's schedule string is non-empty, index 0 otherwise.
     */
    public static int[] scheduleImages = {R.drawable.scheduleoff, R.drawable.scheduleon};
    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;
    private ProgressDialog mFileProgressDialog;
    /**
     * Created in reloadFromServer.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the most recently started reload; each reload replaces it with a new task.
     */
    private reloadFromServer asynctaskServer;

    /**
     * Set to this in onCreate before any reload starts, because the task and the dialogs read it.
     */
    Context context;
    /**
     * Built only by setCalendar, and only when ITEMS has entries, so it stays null while the list
     * is empty.
     */
    CustomDateTimePicker custom;
    private static boolean subscribed = false;

    /**
     * Kept as a plain View and cast to RecyclerView each time an adapter is attached.
     */
    View recyclerView;
    /**
     * Index of the row last clicked; onSet and onReset in the picker act on this item, not on the
     * row that opened the dialog.
     */
    int selectedPosition;

    Boolean selectedSchedule = true;
    /**
     * Filled by onSet and cleared right after the schedule dialog is opened.
     */
    String selectedDateTime = "";

    //MQTT Broker info
    MqttClient client = null;
    /**
     * Credentials are set once in onCreate, and the same options are reused for every lazy
     * reconnect before a publish.
     */
    MqttConnectOptions options = new MqttConnectOptions();

    /**
     * Wraps ITEMS until the list is parsed, after which a new adapter replaces it.
     */
    SimpleItemRecyclerViewAdapter simpleItemRecyclerViewAdapter = new SimpleItemRecyclerViewAdapter(ThingContent.ITEMS);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_item_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.item_list);

        // All setup runs only when Utils.connectWifi returns true; otherwise only a toast is shown
        // and client stays null.
        if (Utils.connectWifi(context)) {
            try {
                // Broker user name and password come from string resources.
                options.setUserName(getString(R.string.mqtt_user));
                options.setPassword(getString(R.string.mqtt_password).toCharArray());
                if (client == null)
                    client = new MqttClient("tcp://" + getString(R.string.mqtt_server) + ":" + getString(R.string.mqtt_port), MqttClient.generateClientId(), new MemoryPersistence());
            } catch (MqttException e) {
                e.printStackTrace();
            }

            // Parses the cached JSON so rows can appear before the server answers; this is skipped
            // when ITEMS already holds entries.
            if (ThingContent.ITEMS.size() == 0 && SaveSharedPreference.getPrefJson(context) != "")
                readFile();

            // Runs asynchronously, so the login check and setCalendar below run before the server
            // list arrives.
            reloadListThingsFromServer();

            //Check if user not logged in, redirect to Login page
            if (SaveSharedPreference.getUserName(this).length() == 0) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

            // Does nothing here if ITEMS is still empty; onPostExecute calls it again once items
            // are parsed.
            setCalendar();
            Global.firstTime = true;

        } else
            Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();

    }

    /**
     * Detects two-pane mode and builds the schedule picker, whose callbacks edit the item at
     * selectedPosition and publish its full schedule list. Returns without doing anything while
     * ITEMS is empty.
     */
    public void setCalendar() {

        if (ThingContent.ITEMS.size() > 0) {
            // The detail container exists only in layouts that show list and detail side by side.
            if (findViewById(R.id.item_detail_container) != null) {
                // The detail container view will be present only in the
                // large-screen layouts.
                // If this view is present, then the
                // activity should be in two-pane mode.
                mTwoPane = true;
            }

            //Set up calendar for setting schedule
            custom = new CustomDateTimePicker(this,
                    new CustomDateTimePicker.ICustomDateTimeListener() {

                        @Override
                        public void onSet(Dialog dialog, Calendar calendarSelected,
                                          Date dateSelected, int year, String monthFullName,
                                          String monthShortName, int monthNumber, int date,
                                          String weekDayFullName, String weekDayShortName,
                                          int hour24, int hour12, int min, int sec,
                                          String AM_PM, String scheduleOnOff, String scheduleEveryday) {

                            // monthNumber is zero-based, so 1 is added. The text uses hour12 with
                            // AM_PM, and minutes are not zero-padded: hour12 3, min 5 and PM give
                            // "3:5 PM".
                            selectedDateTime = year + "/"
                                    + (monthNumber + 1) + "/"
                                    + calendarSelected.get(Calendar.DAY_OF_MONTH)
                                    + ", " + hour12 + ":" + min
                                    + " " + AM_PM;

                            Global.scheduleLoginFlag = false;
                            // The stored schedule may arrive as a JSON array text; stripping the
                            // brackets leaves a comma-joined run of objects that the new entry can
                            // be appended to.
                            ThingContent.getItem(selectedPosition).schedule = ThingContent.getItem(selectedPosition).schedule.replace("[", "");
                            ThingContent.getItem(selectedPosition).schedule = ThingContent.getItem(selectedPosition).schedule.replace("]", "");

                            // Appends the new entry with a leading comma. An empty schedule
                            // therefore becomes ",{...}". New entries start with turned set to NO.
                            ThingContent.getItem(selectedPosition).schedule = ThingContent.getItem(selectedPosition).schedule + ",{\"schedule\":\"" + selectedDateTime + "\",\"pinIdx\":\"" + ThingContent.getItem(selectedPosition).pinIdx + "\",\"esp_code\":\"" + ThingContent.getItem(selectedPosition).esp_code + "\",\"status\":\"" + scheduleOnOff + "\",\"everyday\":\"" + scheduleEveryday + "\",\"turned\":\"NO\"}";

                            try {
                                // Reconnects lazily using the shared options; a failed connect
                                // lands in the catch below and nothing is published.
                                if (!client.isConnected()) {
                                    client.connect(options);
                                }

                                // Sends the item's whole schedule list, not just the new entry.
                                // The stored string goes through Utils.removeFirstComma and is
                                // then wrapped in square brackets.
                                String outSt = "{\"id\":\""+ThingContent.getItem(selectedPosition).thing+"\",\"schedules\":["+ Utils.removeFirstComma(ThingContent.getItem(selectedPosition).schedule)+"]}";
                                // One topic per device, keyed by esp_code; QoS 2 and not retained.
                                client.publish("iot/things/schedule/" + ThingContent.getItem(selectedPosition).esp_code, outSt.getBytes(Charset.defaultCharset()), 2, false);

                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                            // Redraws rows so the schedule icon reflects the changed schedule
                            // string.
                            simpleItemRecyclerViewAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onReset() {
                            // Clears the schedule locally, then publishes an empty schedules array
                            // for the same thing.
                            ThingContent.getItem(selectedPosition).schedule = "";
                            try {
                                if (!client.isConnected()) {
                                    client.connect(options);
                                }
                                String outSt = "{\"id\":\""+ThingContent.getItem(selectedPosition).thing+"\",\"schedules\":[]}";
                                client.publish("iot/things/schedule/" + ThingContent.getItem(selectedPosition).esp_code, outSt.getBytes(Charset.defaultCharset()), 2, false);

                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                            simpleItemRecyclerViewAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {
                        }

                    });
            /**
             * Pass Directly current date and time to show on DateTimePicker
             */

            custom.set24HourFormat(true);
            // The picker opens at the current date and time.
            custom.setDate(Calendar.getInstance());
        }
    }
    /**
     * Set by the first back press and cleared 2000 ms later by the posted Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {

        // On a second press inside the window, the MQTT client is disconnected and closed before
        // the activity finishes and the process exits.
        if (doubleBackToExitPressedOnce) {
            if (client != null) {
                try {
                    client.disconnect();
                    client.close();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
            finish();
            System.exit(0);
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // Cancels the pending exit after 2000 ms, so a later press counts as a first press again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // The id checks are separate ifs; since a menu id matches at most one of them, only one
        // branch runs.
        if (id == R.id.action_wifi_config) {

            Intent intent = new Intent(context, SmartConfigActivity.class);
            startActivity(intent);

        }
        if (id == R.id.action_add_thing) {
            Intent intent = new Intent(context, AddThingActivity.class);
            startActivity(intent);

        }

        if (id == R.id.action_reload) {

            if (Utils.connectWifi(context)) {

                // Only disconnects, without closing, so the next publish can reconnect through its
                // isConnected check.
                if (client != null) {
                    try {
                        client.disconnect();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }

                reloadListThingsFromServer();
                // Runs at once, before the task has finished; the task rebuilds and attaches its
                // own adapter when it completes.
                simpleItemRecyclerViewAdapter.notifyDataSetChanged();
            } else
                Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();

        }

        if (id == R.id.action_changepass) {

            Intent intent = new Intent(context, ChangePassActivity.class);
            startActivity(intent);

        }
        if (id == R.id.action_logout) {
            new AlertDialog.Builder(this)
                    .setTitle("Logout")
                    .setMessage("Would you like to logout?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Empties the shared list and blanks the stored user name and
                            // password; the cached list JSON in preferences is left as it is.
                            ThingContent.ITEMS.clear();
                            simpleItemRecyclerViewAdapter.notifyDataSetChanged();
                            Intent intent = new Intent(context, LoginActivity.class);
                            SaveSharedPreference.setUserName(context, "");
                            SaveSharedPreference.setPassword(context, "");
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        }

        // Always defers to the superclass, even for the ids handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches the current adapter; called after each parse because that parse creates a new
     * adapter.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setAdapter(simpleItemRecyclerViewAdapter);
    }


    /**
     * Binds each ThingItem to a row and wires three click targets: the name opens details, the
     * status icon toggles and publishes, and the schedule icon opens the picker.
     */
    public class SimpleItemRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {

        /**
         * The same list object that was passed in, which here is ThingContent.ITEMS, so clearing
         * or refilling ITEMS changes what this adapter sees.
         */
        private final List<ThingContent.ThingItem> mValues;

        public SimpleItemRecyclerViewAdapter(List<ThingContent.ThingItem> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Skips binding when the list has been cleared, for example during a reload.
            if (mValues.size() > 0) {
                holder.mItem = mValues.get(position);
                holder.mIdView.setText(mValues.get(position).seq);
                // status % 2 picks the icon: 1 shows lighton, while 2 or 0 show lightoff.
                holder.mStatusImageView.setImageResource(statusImages[mValues.get(position).status % 2]);
                holder.mScheduleImageView.setImageResource(mValues.get(position).schedule != null && !mValues.get(position).schedule.isEmpty() ? scheduleImages[1] : scheduleImages[0]);
                // Drops the last character, which is the space the parser appends to thing_name.
                holder.mContentView.setText(mValues.get(position).thing_name.replaceFirst(".$", ""));

                holder.mContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // position is captured when the row is bound and is stored for the picker
                        // callbacks and the detail screen.
                        selectedPosition = position;

                        Global.selectedThingId = selectedPosition;
                        Global.selectedThingName = mValues.get(selectedPosition).thing_name.replaceFirst(".$", "");

                        // Both paths pass the item's thing value under the key item_id.
                        if (mTwoPane) {
                            Bundle arguments = new Bundle();
                            arguments.putString("item_id", holder.mItem.thing);
                            ItemDetailFragment fragment = new ItemDetailFragment();
                            fragment.setArguments(arguments);
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.item_detail_container, fragment)
                                    .commit();
                        } else {
                            Context context = v.getContext();
                            Intent intent = new Intent(context, ItemDetailActivity.class);
                            intent.putExtra("item_id", holder.mItem.thing);
                            context.startActivity(intent);
                        }
                    }
                });

                holder.mStatusImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectedPosition = position;


                        // Toggle rule: 1 becomes 2, 2 becomes 1, and any other value becomes 1.
                        // With the % 2 icon mapping, each click flips the icon between on and off.
                        if (mValues.get(position).status == 1) {
                            ThingContent.getItem(position).status = 2;
                        }
                        else if (mValues.get(position).status == 2) {
                            ThingContent.getItem(position).status = 1;
                        } else {
                            ThingContent.getItem(position).status = 1;
                        }

                        try {
                            // Copies the new status into mValues and redraws the icon before
                            // publishing, so the icon changes even if the publish fails.
                            mValues.get(position).status = ThingContent.getItem(selectedPosition).status;
                            holder.mStatusImageView.setImageResource(statusImages[mValues.get(position).status % 2]);

                            if (!client.isConnected()) {
                                client.connect(options);
                            }

                            // Plain comma-separated payload: thing A1, pinIdx 2 and status 1 give
                            // "A1,2,1".
                            String outSt = ThingContent.getItem(selectedPosition).thing + "," + ThingContent.getItem(selectedPosition).pinIdx + "," + ThingContent.getItem(selectedPosition).status;
                            client.publish("iot/things/control/" + ThingContent.getItem(selectedPosition).esp_code, outSt.getBytes(Charset.defaultCharset()), 2, false);
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }

                    }

                });

                holder.mScheduleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        // The dialog does not block, so the line below runs before the user picks
                        // anything; onSet later refreshes the icon through notifyDataSetChanged.
                        custom.showDialog();
                        holder.mScheduleImageView.setImageResource(mValues.get(position).schedule != null && !mValues.get(position).schedule.isEmpty() ? scheduleImages[1] : scheduleImages[0]);
                        selectedDateTime = "";
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // Counts the shared list directly, so it reflects any clear or refill of ITEMS.
            return mValues.size();
        }


        /**
         * Caches the row's views so binding does not repeat findViewById; mItem is the item last
         * bound to the row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView mIdView;
            public final ImageView mStatusImageView;
            public final ImageView mScheduleImageView;
            public final TextView mContentView;
            public ThingContent.ThingItem mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mIdView = view.findViewById(R.id.id);
                mStatusImageView = view.findViewById(R.id.status);
                mScheduleImageView = view.findViewById(R.id.schedule);
                mContentView = view.findViewById(R.id.content);

            }

            @Override
            public String toString() {
                // Adds the displayed name to the default text, which helps identify the row when
                // debugging.
                return super.toString() + " '" + mContentView.getText() + "'";
            }
        }
    }

    /**
     * Creates a new task on each call, because an AsyncTask instance can be executed only once.
     */
    public void reloadListThingsFromServer() {
        asynctaskServer = new reloadFromServer();
        asynctaskServer.execute();
    }

    private class reloadFromServer extends AsyncTask<String, Integer, Long> {
        /**
         * Raw response body joined from every line, with line breaks dropped.
         */
        private String Content;
        /**
         * Starts as the cached JSON, so if the request fails onPostExecute still parses the cached
         * list.
         */
        private String fileContent = SaveSharedPreference.getPrefJson(context);

        @Override
        protected void onPreExecute() {

            // Shown on the UI thread before doInBackground starts.
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(context.getString(R.string.action_loading));
            mProgressDialog.show();

        }

        @Override
        protected Long doInBackground(String... params) {
            // Endpoint is the base URL resource plus the service path from Global.
            String url = context.getString(R.string.http_url) + Global.SERVICE_GET_LIST_THINGS;

            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();
            List<NameValuePair> valueParams = new ArrayList<>();
            String mEmail = SaveSharedPreference.getUserName(ItemListActivity.this);
            String mPassword = SaveSharedPreference.getPassword(ItemListActivity.this);

            // JSONObject.quote escapes each value and wraps it in double quotes, so special
            // characters in the password cannot break the JSON.
            String json = String.format("{\"token\":%s,\"username\":%s,\"password\":%s}", JSONObject.quote(Global.TOKEN), JSONObject.quote(mEmail), JSONObject.quote(mPassword));

            try {

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, Global.TIMEOUT_MILLISEC);
                HttpConnectionParams.setSoTimeout(httpParams, Global.TIMEOUT_MILLISEC);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost request = new HttpPost(url);
                // The same JSON is sent both as the UTF-8 body and as a header named json.
                request.setEntity(new ByteArrayEntity(
                        json.getBytes("UTF8")));

                request.setHeader("json", json);

                // Making HTTP Request
                HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();

                // Read response into a buffered stream
                reader = new BufferedReader(new InputStreamReader(entity.getContent()), 65728);

                String line = null;
                // Read response until the end

                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    Content = sb.toString();

                    // Cache a non-empty response, otherwise fall back to the cached list
                    if (!Content.isEmpty()){
                        SaveSharedPreference.setPrefJson(context, Content);
                        fileContent = Content;
                    }else {
                        // An empty body re-reads the cache, so an earlier good list is kept.
                        fileContent = SaveSharedPreference.getPrefJson(context);
                    }


                } catch (Exception e) {
                    // Read errors return early, leaving fileContent as the cached value; the Long
                    // result is always null and onPostExecute ignores it.
                    return null;
                }

            } catch (Exception e) {
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Clears the list before parsing, so an empty fileContent leaves no rows, and a parse
            // error keeps only the entries read before it.
            ThingContent.ITEMS.clear();

            System.out.println("Read file: " + fileContent);
            if (fileContent != null && fileContent.length() != 0) {
                try {
                    // Expects an array of objects whose fields are all read as strings; status is
                    // a numeric string. A missing key throws JSONException, which skips the
                    // adapter rebuild below.
                    JSONArray entries = new JSONArray(fileContent);
                    for (int i = 0; i < entries.length(); i++) {
                        String home = entries.getJSONObject(i).getString("home");
                        String homename = entries.getJSONObject(i).getString("homename");
                        String floor = entries.getJSONObject(i).getString("floor");
                        String floorname = entries.getJSONObject(i).getString("floorname");
                        String thing = entries.getJSONObject(i).getString("thing");
                        String pinIdx = entries.getJSONObject(i).getString("pinIdx");
                        int status = Integer.parseInt(entries.getJSONObject(i).getString("status"));
                        // A space is appended here and stripped again wherever the name is
                        // displayed.
                        String thing_name = entries.getJSONObject(i).getString("thing_name") + " ";
                        String schedule = entries.getJSONObject(i).getString("schedule").trim();
                        String esp_code = entries.getJSONObject(i).getString("esp_code").trim();

                        // seq is the one-based position in the array, which is shown as the row
                        // number.
                        ThingContent.createThingItem(home, homename, floor, floorname, thing, pinIdx, status, thing_name, schedule, esp_code, String.valueOf(i + 1));
                    }

                    // A new adapter is attached, and setCalendar now builds the picker because
                    // ITEMS has entries.
                    simpleItemRecyclerViewAdapter = new SimpleItemRecyclerViewAdapter(ThingContent.ITEMS);
                    assert recyclerView != null;

                    setupRecyclerView((RecyclerView) recyclerView);
                    simpleItemRecyclerViewAdapter.notifyDataSetChanged();
                    setCalendar();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Dismissed whether or not parsing succeeded.
            mProgressDialog.dismiss();

        }
    }

    /**
     * Parses the cached JSON into ITEMS in the same way as onPostExecute, but does not clear ITEMS
     * first or build the picker; onCreate calls it only when ITEMS is empty and calls setCalendar
     * afterwards.
     */
    private void readFile() {
        String json = SaveSharedPreference.getPrefJson(context);


        // An empty cache leaves the list and adapter unchanged.
        if (json.length() != 0) {
            try {
                JSONArray entries = new JSONArray(json);
                for (int i = 0; i < entries.length(); i++) {
                    String home = entries.getJSONObject(i).getString("home");
                    String homename = entries.getJSONObject(i).getString("homename");
                    String floor = entries.getJSONObject(i).getString("floor");
                    String floorname = entries.getJSONObject(i).getString("floorname");
                    String thing = entries.getJSONObject(i).getString("thing");
                    String pinIdx = entries.getJSONObject(i).getString("pinIdx");
                    int status = Integer.parseInt(entries.getJSONObject(i).getString("status"));
                    String thing_name = entries.getJSONObject(i).getString("thing_name") + " ";
                    String schedule = entries.getJSONObject(i).getString("schedule").trim();
                    String esp_code = entries.getJSONObject(i).getString("esp_code").trim();

                    ThingContent.createThingItem(home, homename, floor, floorname, thing, pinIdx, status, thing_name, schedule, esp_code, String.valueOf(i + 1));
                }

                // Replaces the adapter and attaches it, so the cached rows appear before the
                // server reply.
                simpleItemRecyclerViewAdapter = new SimpleItemRecyclerViewAdapter(ThingContent.ITEMS);
                assert recyclerView != null;

                setupRecyclerView((RecyclerView) recyclerView);
                simpleItemRecyclerViewAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the MQTT client whenever the activity is destroyed.
        if (client != null) {
            try {
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        // On rotation or another configuration change, only the client is closed; otherwise the
        // activity finishes and the process exits.
        if (isChangingConfigurations()) return;
        finish();
        System.exit(0);
    }


}
