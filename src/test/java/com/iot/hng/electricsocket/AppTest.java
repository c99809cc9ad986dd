/*
 * Robolectric tests that drive the real activities against a server reached over HTTP and an MQTT
 * broker on localhost port 1883. Every AsyncTask's background work is captured in held instead of
 * running. A test can therefore first check what shows before any reply, then call answer() to run
 * the requests and deliver their results. Messages the app publishes under iot/things/ are
 * collected into published by a subscription and awaited with waitFor, since they arrive on the
 * MQTT client's own thread. Each next screen is built from the intent the previous one started.
 */
package com.iot.hng.electricsocket;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.iot.hng.electricsocket.dummy.ThingContent;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the app does, against the stand-ins (stubs/start.sh) and the broker. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** The background work of the app's AsyncTasks, held until answer() runs it. */
    private final List<Runnable> held = new ArrayList<>();
    /**
     * Written from the MQTT callback thread and read from the test thread, so it must be a
     * thread-safe list.
     */
    private final List<String> published = new CopyOnWriteArrayList<>();
    private MqttClient broker;
    private ItemListActivity list;

    @Before
    public void setUp() throws Exception {
        // ThingContent.ITEMS is static and survives between tests, so it is emptied first.
        ThingContent.ITEMS.clear();
        // From here on, starting an AsyncTask only queues its background Runnable; nothing reaches
        // the network until answer() runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        broker = new MqttClient("tcp://localhost:1883", MqttClient.generateClientId(), null);
        broker.connect();
        // Subscribing before any activity starts means no publish made during a test is missed.
        broker.subscribe("iot/things/#", (topic, message) -> published.add(topic + " " + message));
    }

    @After
    public void tearDown() throws Exception {
        broker.disconnect();
        broker.close();
    }

    private void idle() {
        // Runs main-looper work due within 100 ms, which delivers posted results such as
        // onPostExecute.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void answer() {
        // Each task is removed before it runs, in the order the tasks were started. Their results
        // are only posted to the main looper, so the idle() that follows is needed to deliver
        // them.
        while (!held.isEmpty())
            held.remove(0).run();
        idle();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts, so a message that
        // never comes fails the test instead of hanging it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    private String last() {
        // Returns an empty string instead of throwing when nothing has been published yet, so it
        // can sit inside waitFor conditions.
        return published.isEmpty() ? "" : published.get(published.size() - 1);
    }

    private void start(String user, boolean answered) {
        // With a stored username the list screen fetches things on start. The login test instead
        // passes an empty name and expects the login screen to be started.
        SaveSharedPreference.setUserName(context, user);
        SaveSharedPreference.setPassword(context, "secret");
        // setup() takes the activity through create, start and resume, which starts the list
        // request; that request is held until answered.
        list = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        idle();
        if (answered)
            answer();
    }

    private View row(int position, int id) {
        // Reads a view from the row already bound at that adapter position, so the row must be
        // bound before this is called.
        return ((RecyclerView) list.findViewById(R.id.item_list)).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(int position) {
        return ((TextView) row(position, R.id.content)).getText().toString();
    }

    private int image(int position, int id) {
        // Gives the drawable resource an ImageView was set from, so icons can be compared as
        // R.drawable ids.
        return shadowOf(((ImageView) row(position, id)).getDrawable()).getCreatedFromResId();
    }

    private <T> T next(Activity from, Class<T> type) {
        // Consumes the intent, so each call sees a started activity only once. Building from the
        // intent carries over its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity((Class) type, intent).setup().get();
    }

    private <T> T menu(int item, Class<T> type) {
        shadowOf(list).clickMenuItem(item);
        return next(list, type);
    }

    private void press(int button) {
        // Acts on the most recently created AlertDialog, so the dialog under test must be the last
        // one opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private EditText field(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.setText(text);
        return field;
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startShowsTheCachedListThenTheServersAndCachesIt() {
        // A cached list with one item in status 1 shows before the server answers. After answer(),
        // the server's list replaces it and is written to the cache.
        SaveSharedPreference.setPrefJson(context, "[{\"home\":\"1\",\"homename\":\"H\",\"floor\":\"1\",\"floorname\":\"F\",\"thing\":\"9\","
                + "\"pinIdx\":\"0\",\"status\":\"1\",\"thing_name\":\"Cached\",\"schedule\":\"\",\"esp_code\":\"E\"}]");
        start("ann@example.com", false);
        assertEquals("Cached", text(0));
        assertEquals(R.drawable.lighton, image(0, R.id.status));

        answer();
        assertEquals("2", ((TextView) row(1, R.id.id)).getText().toString());
        assertEquals("Fan", text(1));
        assertEquals(R.drawable.lightoff, image(1, R.id.status));
        assertEquals(R.drawable.scheduleon, image(1, R.id.schedule));
        assertTrue(SaveSharedPreference.getPrefJson(context).contains("\"Fan\""));
        // No assertion follows: the recreate and the answer after it only need to run without
        // throwing.
        list.recreate(); // as on rotation
        answer();
    }

    @Test
    public void withoutNetworkStartToastsAndRequestsNothing() {
        // With no active network the list screen must toast instead of queuing a request, and no
        // dialog appears.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start("ann@example.com", true);
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchFlipsAThingAndPublishesIt() throws Exception {
        start("ann@example.com", true);
        // Expected state after the click: 1 becomes 2, and any other value becomes 1.
        int status = ThingContent.getItem(0).status == 1 ? 2 : 1;
        row(0, R.id.status).performClick();
        assertEquals(status == 1 ? R.drawable.lighton : R.drawable.lightoff, image(0, R.id.status));
        // The icon changes at once, but the message is awaited because the broker delivers it
        // asynchronously; its payload ends in the new status.
        waitFor(() -> published.contains("iot/things/control/ESP0001 1,0," + status));
    }

    @Test
    public void reloadFetchesTheListAgainAndSwitchingStillPublishes() throws Exception {
        start("ann@example.com", false);
        shadowOf(list).clickMenuItem(R.id.action_reload);
        answer();
        row(1, R.id.status).performClick();
        ThingContent.ThingItem before = ThingContent.getItem(1);
        shadowOf(list).clickMenuItem(R.id.action_reload);
        answer();
        // Reload must replace the item objects rather than reuse them, so the second click shows
        // that switching works on fresh items.
        assertTrue(ThingContent.getItem(1) != before);
        int status = ThingContent.getItem(1).status == 1 ? 2 : 1;
        row(1, R.id.status).performClick();
        waitFor(() -> published.contains("iot/things/control/ESP0001 2,1," + status));
    }

    @Test
    public void scheduleSetAddsResetEmptiesCancelPublishesNothing() throws Exception {
        start("ann@example.com", true);
        // Each Set publishes all of the thing's schedules, so every message starts with this
        // prefix and gains one entry per press.
        String message = "iot/things/schedule/ESP0001 {\"id\":\"1\",\"schedules\":[";
        for (int day = 2; day <= 3; day++) {
            row(0, R.id.schedule).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2027, 0, day);
            ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(15);
            ((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(4);
            // Counting first makes the wait pass only for a message published by this press.
            int count = published.size();
            press(AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> published.size() > count && last().startsWith(message));
        }
        // The picker's month index 0 appears as 1, and 15:04 appears as 3:4 PM with unpadded
        // minutes.
        assertTrue(last(), last().contains("{\"schedule\":\"2027/1/2, 3:4 PM\",\"pinIdx\":\"0\",\"esp_code\":\"ESP0001\",\"status\":\"1\",\"everyday\":\"NO\""));
        assertTrue(last(), last().contains("\"2027/1/3, 3:4 PM\""));
        assertEquals(R.drawable.scheduleon, image(0, R.id.schedule));

        row(0, R.id.schedule).performClick();
        press(AlertDialog.BUTTON_NEUTRAL);
        // Reset clears all schedules, leaving an empty array.
        waitFor(() -> last().equals(message + "]}"));
        assertEquals(R.drawable.scheduleoff, image(0, R.id.schedule));

        int count = published.size();
        row(0, R.id.schedule).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        // Nothing is awaited for Cancel, so a fixed pause gives any stray message time to arrive
        // before the count is checked.
        Thread.sleep(300);
        assertEquals(count, published.size());
    }

    @Test
    public void aThingsNameShowsItsDetails() {
        start("ann@example.com", true);
        // On a narrow screen, clicking the name starts ItemDetailActivity, whose title and
        // fragment text come from the item.
        row(1, R.id.content).performClick();
        ItemDetailActivity detail = next(list, ItemDetailActivity.class);
        assertEquals("Fan", detail.getTitle());
        String shown = ((TextView) detail.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()).getText().toString();
        assertTrue(shown, shown.startsWith("Fan") && shown.contains("ESP code: ESP0001"));
    }

    @Test
    @Config(qualifiers = "w900dp")
    public void onAWideScreenTheDetailsShowBesideTheList() {
        start("ann@example.com", true);
        row(1, R.id.content).performClick();
        idle();
        // The w900dp qualifier selects the wide layout, so no activity is started and the fragment
        // fills the detail container instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        View shown = list.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getView();
        assertTrue(((TextView) shown).getText().toString().startsWith("Fan"));
    }

    @Test
    public void backAsksToPressAgain() {
        start("ann@example.com", true);
        list.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // After two seconds the first press no longer counts, so the next press asks again instead
        // of exiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowToast.reset();
        list.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginRefusesEmptyAndWrongThenStoresTheUserAndOpensTheList() {
        // With an empty stored username, the list screen starts the login screen.
        start("", true);
        LoginActivity login = next(list, LoginActivity.class);
        EditText email = field(login, R.id.email, "");
        EditText password = field(login, R.id.password, "secret");
        click(login, R.id.email_sign_in_button);
        assertNotNull(email.getError());
        // An empty field stops the request before it is queued.
        assertTrue(held.isEmpty());

        field(login, R.id.email, "ann@example.com");
        field(login, R.id.password, "wrong");
        click(login, R.id.email_sign_in_button);
        answer();
        assertNotNull(password.getError());
        // A refused login stores nothing.
        assertEquals("", SaveSharedPreference.getUserName(context));

        field(login, R.id.password, "secret");
        click(login, R.id.email_sign_in_button);
        answer();
        next(login, ItemListActivity.class);
        assertEquals("ann@example.com", SaveSharedPreference.getUserName(context));
        assertEquals("secret", SaveSharedPreference.getPassword(context));
        assertTrue(SaveSharedPreference.getPrefJson(context).contains("\"Lamp\""));
    }

    @Test
    public void logoutAsksThenClearsTheUserAndShowsTheLogin() {
        start("ann@example.com", true);
        shadowOf(list).clickMenuItem(R.id.action_logout);
        // The negative button keeps the user and starts nothing.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("ann@example.com", SaveSharedPreference.getUserName(context));
        assertNull(shadowOf(list).getNextStartedActivity());

        shadowOf(list).clickMenuItem(R.id.action_logout);
        press(AlertDialog.BUTTON_POSITIVE);
        // Concatenating both preferences checks that both are empty at once.
        assertEquals("", SaveSharedPreference.getUserName(context) + SaveSharedPreference.getPassword(context));
        assertTrue(ThingContent.ITEMS.isEmpty());
        next(list, LoginActivity.class);
    }

    @Test
    public void anAddedThingIsListedAfterReloadAndCanBeScheduled() {
        start("bob@example.com", true);
        AddThingActivity add = menu(R.id.action_add_thing, AddThingActivity.class);
        EditText name = field(add, R.id.thing_name, "");
        field(add, R.id.esp_code, "ESP0009");
        field(add, R.id.pin_idx, "2");
        click(add, R.id.add_button);
        assertNotNull(name.getError());
        assertTrue(held.isEmpty());

        field(add, R.id.thing_name, "Kettle");
        click(add, R.id.add_button);
        answer();
        // isFinishing is true after finish(), which only a non-empty answer triggers.
        assertTrue(add.isFinishing());
        shadowOf(list).clickMenuItem(R.id.action_reload);
        answer();
        assertEquals("Kettle", text(0));
        row(0, R.id.schedule).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void changedPasswordIsStoredAndTheOldOneRefused() {
        start("cid@example.com", true);
        ChangePassActivity change = menu(R.id.action_changepass, ChangePassActivity.class);
        field(change, R.id.new_password, "fresh");
        EditText repeat = field(change, R.id.repeat_password, "other");
        click(change, R.id.change_button);
        assertNotNull(repeat.getError());
        assertTrue(held.isEmpty());

        field(change, R.id.repeat_password, "fresh");
        click(change, R.id.change_button);
        answer();
        assertEquals("fresh", SaveSharedPreference.getPassword(context));
        // Clearing the cache means the item shown after reload can only come from a request made
        // with the new password.
        SaveSharedPreference.setPrefJson(context, "");
        shadowOf(list).clickMenuItem(R.id.action_reload);
        answer();
        // The name keeps its trailing space in ThingContent; only the detail view trims it.
        assertEquals("Heater ", ThingContent.getItem(0).thing_name);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        field(login, R.id.email, "cid@example.com");
        EditText password = field(login, R.id.password, "secret");
        click(login, R.id.email_sign_in_button);
        answer();
        // The old password is now refused, so the error appears on the password field.
        assertNotNull(password.getError());
    }

    @Test
    public void smartConfigSendsTheWifiToTheBoardAndShowsItsAnswer() throws Exception {
        start("ann@example.com", true);
        SmartConfigActivity config = menu(R.id.action_wifi_config, SmartConfigActivity.class);
        EditText ssid = field(config, R.id.ssid, "");
        click(config, R.id.confirm);
        assertNotNull(ssid.getError());
        assertTrue(held.isEmpty());

        field(config, R.id.ssid, "HomeNet");
        field(config, R.id.wifi_password, "pw123");
        click(config, R.id.confirm);
        answer();
        assertEquals("Board ESP0003 configured", ((TextView) config.findViewById(R.id.result)).getText().toString());
        // The file is expected to hold the SSID and password on two lines.
        assertEquals("HomeNet\npw123", new String(Files.readAllBytes(Paths.get("/tmp/esp-board.txt")), "UTF-8"));
    }
}
