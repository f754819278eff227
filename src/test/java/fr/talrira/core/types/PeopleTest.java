/*
 * Runs the people-nearby listing and the user's social status end to end against the stub server,
 * with the app started on a stored session token. The custom App registers the collector before
 * start-up, so the status and people syncs that start-up triggers are caught, and setUp waits for
 * both before reading the managers' preferences by reflection. Tests drive the UI, post events on
 * the app's buses and check rows, stored preferences and the server's objects read over HTTP; the
 * last test swaps the stub for a fake HttpServer that records requests. The stub is restarted
 * after every test so server state does not carry over.
 */
package fr.talrira.core.types;

import static fr.talrira.TestSupport.await;
import static fr.talrira.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;
import com.uncopt.android.widget.listadapterview.ListAdapterView;

import fr.talrira.TestSupport;
import fr.talrira.core.App;
import fr.talrira.core.ConnectivityReceiver;
import fr.talrira.core.Events;
import fr.talrira.core.json.requests.NetworkRequests;
import fr.talrira.ui.R;
import fr.talrira.ui.activities.MainActivity;
import fr.talrira.ui.views.adapterviews.ItemAdapterView;
import fr.talrira.ui.widgets.ListingUpdateBar;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** People nearby, the social status and the avatar, from the app's start with a session against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = PeopleTest.SessionApp.class)
public class PeopleTest {
    /**
     * Path of the social-status objects, used for direct GET and PUT calls and to match the fake
     * server's recorded requests.
     */
    private static final String OBJECTS = "/myaccount/objecttypes/socialStatus/objects";
    /**
     * Static because SessionApp.onCreate registers it before any test instance exists.
     */
    private static final TestSupport.Collector collector = new TestSupport.Collector();
    /** The managers' "people" and "socialstatus" preferences (those of the first app of the sandbox). */
    private SharedPreferences people, status;
    /** For the rules, on the stub's port: answers near and objects as set and keeps each request. */
    private HttpServer fake;
    /**
     * Volatile since the fake server's handler thread reads answers that a test assigns; both
     * start as an empty array.
     */
    private volatile String near = "{\"array\":[]}", objects = near;
    /**
     * The handler thread appends while the test thread reads, hence a concurrent list.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();

    /** The app, started with Ana's session stored, and the events collected from its start. */
    public static final class SessionApp extends App {
        @Override
        public void onCreate() {
            // Registering before super.onCreate catches events posted during start-up, and
            // committing the token first makes the app start with a session.
            collector.register();
            getSharedPreferences("account", 0).edit().putString("auth", "token-ana").commit();
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        syncs();
        // Each manager keeps its own preferences, which the tests read and edit directly.
        people = prefs(People.Data.MANAGER);
        status = prefs(SocialStatus.Data.MANAGER);
    }

    @After
    public void tearDown() throws Exception {
        collector.unregister();
        collector.events.clear();
        // Only fake() sets this field, so a server is stopped here only in the test that started
        // one.
        if (fake != null) {
            fake.stop(0);
        }
        TestSupport.reset();
        TestSupport.stopServer(); // a fresh one for the next test
        TestSupport.startServer();
    }

    /** Waits for the syncs that the user's (re)loading starts, then forgets the events. */
    private void syncs() throws Exception {
        collector.await(SocialStatus.SocialStatusEvent.class);
        collector.await(People.PeopleEvent.class);
        collector.events.clear();
    }

    private static SharedPreferences prefs(Object manager) throws Exception {
        // Reads the manager's private mPrefs field; if it is renamed, getDeclaredField throws
        // NoSuchFieldException and setUp fails.
        java.lang.reflect.Field field = manager.getClass().getDeclaredField("mPrefs");
        field.setAccessible(true);
        return (SharedPreferences) field.get(manager);
    }

    private static JSONArray objects(String token) throws Exception {
        return new JSONObject(new String(NetworkRequests.http("GET", App.API.getServer() + OBJECTS, null, null,
                token))).getJSONArray("array");
    }

    private static void setStatus(String token, String text, boolean visible) throws Exception {
        // Overwrites the token's first object with a PUT to its uuid, using a fixed updated time.
        NetworkRequests.http("PUT", App.API.getServer() + OBJECTS + "/" + objects(token).getJSONObject(0).get("uuid"),
                ("{\"status\":\"" + text + "\",\"visibility\":" + visible
                        + ",\"updated\":\"2026-01-01T10:00:00.000000+0000\"}").getBytes(), "application/json", token);
    }

    private void post(boolean visible, String text, Runnable success, Runnable failure) {
        // The callbacks go into the change event unchanged; several calls here pass null for both.
        Events.MAIN.post(new SocialStatus.SocialStatusChangeEvent(visible, text, success, failure));
    }

    /** Each row: title|subtitle|location, then for a person chat or the switch's state, tint, gravity and the badge. */
    private static List<String> rows(View root) {
        List<String> rows = new ArrayList<>();
        List<ListAdapterView> lists = find(root, ListAdapterView.class);
        // Only the rows of the first list are read.
        for (ItemAdapterView<?> row : find(lists.isEmpty() ? null : lists.get(0), ItemAdapterView.class)) {
            String texts = "";
            for (int id : new int[] {R.id.title, R.id.subtitle, R.id.location}) {
                texts += ((TextView) row.findViewById(id)).getText() + "|";
            }
            View toggle = row.findViewById(R.id.visibility_switch);
            if (toggle != null) {
                Object badge = ((ImageView) row.findViewById(R.id.activity_indicator)).getDrawable().getConstantState();
                // Rows of other people hide the switch and read chat; the user's own row reads on
                // or off, Tinted when the switch background has a colour filter, then the
                // horizontal gravity as a number (Gravity.LEFT is 3, RIGHT 5). The badge is named
                // by matching its constant state against each badge drawable and is appended to
                // both kinds. Example: onTinted5|green is a selected, tinted, right-aligned switch
                // with a green badge.
                texts += (toggle.getVisibility() != View.VISIBLE ? "chat" : (toggle.isSelected() ? "on" : "off")
                        + (toggle.getBackground().getColorFilter() != null ? "Tinted" : "")
                        + (toggle.getForegroundGravity() & Gravity.HORIZONTAL_GRAVITY_MASK))
                        + (badge == state(row, R.drawable.activity_green_badge) ? "|green"
                        : badge == state(row, R.drawable.activity_gray_badge) ? "|gray"
                        : badge == state(row, R.drawable.activity_orange_badge) ? "|orange" : "|other");
                // The chat button shows exactly when the switch is hidden.
                assertEquals(toggle.getVisibility() != View.VISIBLE, row.findViewById(R.id.chat).isShown());
            }
            // Non-breaking spaces become spaces and distances become N m away, so rows compare as
            // plain text whatever the distance.
            rows.add(texts.replace('\u00A0', ' ').replaceAll("\\d+ m away", "N m away"));
        }
        return rows;
    }

    private static Object state(View row, int drawable) {
        // Each call returns a new Drawable, so rows compare constant states, which drawables
        // loaded from one resource share.
        return row.getResources().getDrawable(drawable, null).getConstantState();
    }

    @Test
    public void peopleNearbyOpenFromHomeAndSyncFromTheBar() throws Exception {
        // setup() takes the activity through create, start and resume; the finally block tears it
        // down even when an await fails.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View main = controller.get().findViewById(R.id.main_fragment);
            // Waits for the home listing to show its People nearby row before clicking it.
            await("home", () -> rows(main).stream().anyMatch(row -> row.startsWith("People nearby|")));
            for (ItemAdapterView<?> row : find(main, ItemAdapterView.class)) {
                if (((TextView) row.findViewById(R.id.title)).getText().toString().equals("People nearby")) {
                    row.performClick();
                }
            }
            // The own row comes first with subtitle -, visible, switch on, tinted and
            // right-aligned, with a green badge; other people read chat.
            String self = "Ana Martin|-|Visible to others|onTinted5|green", ben = "Ben Roux|-|N m away|chat|green";
            await("people", () -> rows(main).get(0).equals(self));
            assertEquals(List.of(self, ben, "Chloe Blanc|-|N m away|chat|orange"), rows(main));

            // A person opens in the listing's own detail pager, and back closes it.
            find(main, ItemAdapterView.class).get(1).performClick();
            // Opening the second row shows the listing's own pager at item 1; back returns the
            // flipper to the list and a navigation event names the listing.
            ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.listing_mode_flipper);
            assertEquals(R.id.child_pager, flipper.getCurrentView().getId());
            assertEquals(1, ((ViewPager) flipper.getCurrentView()).getCurrentItem());
            controller.get().onBackPressed();
            assertEquals(0, flipper.getDisplayedChild());
            assertEquals("People nearby", collector.await(Item.NavigationEvent.class).listing.getName());

            // The server's answer replaces the stored people.
            setStatus("token-ben", "At the lake", true);
            // One other user becomes visible with a status and one hidden; after the bar's sync
            // only the visible one remains, and the people preferences hold just that person's
            // detail id, not the own user.
            setStatus("token-chloe", "Away", false);
            ListingUpdateBar bar = find(main, ListingUpdateBar.class).get(0);
            bar.performClick();
            String lake = ben.replace("-", "At the lake");
            await("the sync", () -> rows(main).equals(List.of(self, lake)));
            assertEquals("[talrira:/account_entries_people/detail/ben]", people.getAll().keySet().toString());

            post(false, "Coffee", null, null);
            // Hidden with a text, the own row reads off, untinted and left-aligned (3), with a
            // gray badge.
            String hidden = "Ana Martin|Coffee|Hidden from others|off3|gray";
            await("the own status", () -> rows(main).get(0).equals(hidden));

            // Offline the bar stops and the stored people stay.
            shadowOf((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
            // With no active network, a click on the bar shows progress, then an OFFLINE no-update
            // event stops it and the stored rows stay.
            await("the bar idle", () -> !bar.findViewById(R.id.progress).isShown());
            bar.performClick();
            assertTrue(bar.findViewById(R.id.progress).isShown());
            assertEquals(People.NoUpdateEvent.OFFLINE, collector.await(People.NoUpdateEvent.class));
            await("the bar stopped", () -> !bar.findViewById(R.id.progress).isShown());
            assertEquals(List.of(hidden, lake), rows(main));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aStatusChangeIsStoredPushedSyncedBackAndClearedOnLogout() throws Exception {
        // The object uuid stored by start-up's sync, which the push has to reuse.
        String uuid = status.getString("UUID", null);
        AtomicBoolean ok = new AtomicBoolean(), failed = new AtomicBoolean();
        post(false, "Coffee", () -> ok.set(true), () -> failed.set(true));
        await("the success callback", ok::get);
        collector.await(SocialStatus.SocialStatusEvent.class);
        // Concatenates the stored status and TIME; the default 1 would show a missing TIME, so
        // TIME has to be stored as 0.
        assertEquals("Coffee" + 0, SocialStatus.Data.MANAGER.get().getStatus() + status.getLong("TIME", 1));
        // A PUT to the known object: the server still has that one only.
        JSONArray server = objects("token-ana");
        JSONObject only = server.getJSONObject(0);
        assertEquals(List.of(1, uuid, "Coffee", false),
                List.of(server.length(), only.get("uuid"), only.get("status"), only.get("visibility")));

        // A need-login event clears the stored status.
        Events.DATA.post(Account.NeedLoginEvent.INSTANCE);
        await("cleared", () -> status.getAll().isEmpty());
        // Made offline, a new object is pushed when the connection comes back.
        TestSupport.stopServer();
        collector.events.clear();
        post(true, "Walking", null, null);
        // The failed push is awaited as an event whose class is simply named DummyEvent.
        await("the failed push", () -> collector.events.stream()
                .anyMatch(e -> e.getClass().getSimpleName().equals("DummyEvent")));
        TestSupport.startServer();
        // Once the server is back, the restored-connection event sends the pending status;
        // LAST_UPDATE turns positive once the following sync stores the server's copy.
        Events.DATA.post(ConnectivityReceiver.ConnectivityRestoredEvent.INSTANCE);
        await("the new object", () -> status.getLong("LAST_UPDATE", 0) > 0);
        server = objects("token-ana");
        // The server lists the new object first, under the newly stored UUID, and the earlier
        // object second, marked deleted.
        assertEquals(List.of(status.getString("UUID", null), "Walking", true), List.of(server.getJSONObject(0)
                .get("uuid"), server.getJSONObject(0).get("status"), server.getJSONObject(1).get("is_deleted")));

        Events.DATA.post(Account.DisconnectionEvent.INSTANCE);
        await("cleared", () -> status.getAll().isEmpty());
        // Clearing the account preferences removes the token, so the next push fails: the failure
        // callback runs, success never runs to clear ok, and nothing is stored.
        App.get().getSharedPreferences("account", 0).edit().clear().commit();
        post(true, "Nobody", () -> ok.set(false), () -> failed.set(true));
        await("the failure callback", failed::get);
        assertTrue(ok.get() && status.getAll().isEmpty());
    }

    @Test
    public void theAvatarIsSentDownsizedServedAndRemoved() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1600x1200 PNG is uploaded; the user update event carries the avatar URL, which the own
        // person row also takes.
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        SocialStatus.Data.MANAGER.uploadAvatar(png.toByteArray());
        String url = collector.await(Account.UserUpdateEvent.class).user.avatar;
        assertEquals(url, People.Data.MANAGER.get().getPages().get(0).getContent().get(0).getImageUrl());
        byte[] jpeg = NetworkRequests.http("GET", url, null, null, null);
        // The second byte of a JPEG start-of-image marker is D8, so the bytes served are JPEG
        // although a PNG was sent.
        assertEquals(0xD8, jpeg[1] & 0xFF);
        // The sample size is the longer side over 512: 3, which each decoder applies its own way.
        BitmapFactory.Options three = new BitmapFactory.Options();
        three.inSampleSize = 3;
        Bitmap sampled = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size(), three);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(sampled.getWidth() < 1600);
        // Comparing against the decoded sample instead of fixed numbers keeps the check valid for
        // either decoder's rounding.
        assertEquals(sampled.getWidth() + "x" + sampled.getHeight(), sent.getWidth() + "x" + sent.getHeight());

        // Waits for the syncs the upload set off before removing the avatar, and again afterwards
        // for those of the removal.
        syncs();
        SocialStatus.Data.MANAGER.removeAvatar();
        // Removal sets the avatar to an empty string, both in the user event and on the own person
        // row.
        assertEquals("", collector.await(Account.UserUpdateEvent.class).user.avatar);
        assertEquals("", People.Data.MANAGER.get().getPages().get(0).getContent().get(0).getImageUrl());
        syncs();
    }

    private void fake() throws Exception {
        TestSupport.stopServer();
        // Binds the fake to the address the stopped stub used, so the app's configured server
        // reaches it unchanged.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 8740), 0);
        fake.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Records the method, path and body of each request for the asserts.
            sent.add(exchange.getRequestMethod() + " " + path + " "
                    + new String(exchange.getRequestBody().readAllBytes()));
            // A path ending in /user gets a fixed user with no avatar, /near gets near and any
            // other path gets objects; the length header matches the body.
            byte[] answer = (path.endsWith("/user") ? "{\"id\":\"ana\",\"firstname\":\"Ana\",\"lastname\":\"Martin\","
                    + "\"avatar\":\"\"}" : path.endsWith("/near") ? near : objects).getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        fake.start();
        // Re-checking the connection loads the user from the fake, and syncs() then waits for the
        // status and people syncs that follow.
        Account.Connection.MANAGER.check(); // the user again, from the fake
        syncs();
    }

    /** An entry of near or objects; extra is put into it, a null value removing the key. */
    private static JSONObject entry(String user, double latitude, Object... extra) throws Exception {
        // Each entry is visible, updated in 2020, has a last activity, and is named after the user
        // with lastname X, at the given latitude.
        JSONObject entry = new JSONObject("{\"uuid\":\"u-" + user + "\",\"user_id\":\"" + user + "\",\"status\":\""
                + user + "\",\"visibility\":true,\"updated\":\"2020-01-01T10:00:00.000000+0000\",\"parameters_user\":"
                + "{\"firstname\":\"" + user + "\",\"lastname\":\"X\",\"avatar\":\"\",\"last_activity\":"
                + "\"2026-01-01T10:00:00\"},\"coordinates\":{\"latitude\":" + latitude + ",\"longitude\":6.1294}}");
        // extra holds key and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extra.length; i += 2) {
            entry.put((String) extra[i], extra[i + 1]);
        }
        return entry;
    }

    @Test
    public void theParsersSkipUnusableEntriesGetPutsTheUserFirstAndCommitPostsOrPutsWhatIsPending() throws Exception {
        // Near entries: far, deleted, empty uuid, the own user, no updated time, and near; the
        // three unusable ones are skipped, the own user comes first, and near precedes far
        // although it is listed after it.
        near = "{\"array\":" + new JSONArray().put(entry("far", 46.2)).put(entry("gone", 45.9, "is_deleted", true))
                .put(entry("nouuid", 45.9, "uuid", "")).put(entry("ana", 45.9))
                .put(entry("undated", 45.9, "updated", null)).put(entry("near", 45.9)) + "}";
        // Only the last object is usable and belongs to the own user by user_id; the others are
        // deleted, lack a uuid or a time, or belong to another user.
        objects = "{\"array\":" + new JSONArray().put(entry("ana", 0, "is_deleted", true))
                .put(entry("ana", 0, "uuid", "")).put(entry("ben", 0)).put(entry("ana", 0, "updated", null))
                .put(entry("mine", 0, "user_id", "ana", "updated", "2020-01-01T10:00:00.123456+0000")) + "}";
        fake();
        // A stored value that is not base64, and one that is not a string, are skipped when the
        // people are read back.
        people.edit().putString("bad", "*not base64*").putInt("n", 1).commit();
        List<String> names = new ArrayList<>();
        for (Item.Overview overview : People.Data.MANAGER.get().getPages().get(0).getContent()) {
            names.add(overview.getName());
        }
        assertEquals(List.of("Ana Martin", "near X", "far X"), names);
        assertEquals("mine u-mine", SocialStatus.Data.MANAGER.get().getStatus() + " " + status.getString("UUID", null));
        assertEquals(1577872800123L, status.getLong("LAST_UPDATE", 0)); // six digits: microseconds

        sent.clear();
        post(false, "Bye", null, null);
        collector.await(SocialStatus.SocialStatusEvent.class); // the server's copy, after the push
        // The known uuid makes the push a PUT to that object, sent as the first request.
        assertTrue(sent.get(0).startsWith("PUT " + OBJECTS + "/u-mine {\"status\":\"Bye\",\"visibility\":f"));
        Events.DATA.post(Account.NeedLoginEvent.INSTANCE);
        await("cleared", () -> status.getAll().isEmpty());
        objects = "{\"array\":[]}"; // no object: the sync stores -1 as the last update
        sent.clear();
        post(true, "Hello", null, null);
        // With no stored object the push is a POST, followed by the sync's GET, which finds no
        // object and stores -1.
        await("the post and the sync", () -> sent.size() == 2 && status.getLong("LAST_UPDATE", 0) == -1);
        // The POST carries a fresh 36-character UUID, an updated time whose milliseconds are
        // padded with 000 to six digits, and coordinates.
        assertTrue(sent.get(0), sent.get(0).matches("POST " + OBJECTS + " \\{\"uuid\":\"[-0-9a-f]{36}\",\"status\":"
                + "\"Hello\",\"visibility\":true,\"updated\":\"[-0-9T:]+\\.\\d{3}000[-+]\\d{4}\",\"coordinates\":\\{\"latitude\".*"));
        sent.clear();
        Events.DATA.post(ConnectivityReceiver.ConnectivityRestoredEvent.INSTANCE);
        // No event marks that nothing happened, so the test waits a fixed 300 ms before checking
        // that no request went out.
        Thread.sleep(300);
        assertEquals(List.of(), sent); // nothing pending
    }
}
