/*
 * Drives Version's source choice and requests, Account, connectivity and location against the stub
 * server under Robolectric. Each test registers a Collector on both buses, then waits either on
 * Version's ready flag or on a posted event. Requests carry a Creator that wraps each outcome into
 * a Result, with a null item on failure, so a test awaits a Result from the collector. Teardown
 * unregisters, resets Version so the next App.onCreate starts it again, and restarts the server,
 * which some tests stop; chooseAgain reruns the choice once the server or the kept files have
 * changed.
 */
package fr.talrira.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.talrira.TestSupport;
import fr.talrira.core.json.requests.None;
import fr.talrira.core.json.requests.Offline;
import fr.talrira.core.json.requests.Online;
import fr.talrira.core.types.Account;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.Search;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start-up's choice of a data source and the requests, from App.onCreate against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private static final String SEARCH = "talrira:/search";
    private final TestSupport.Collector collector = new TestSupport.Collector();
    private final App app = App.get();

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Before
    public void setUp() {
        collector.register();
    }

    @After
    public void tearDown() throws Exception {
        collector.unregister();
        TestSupport.reset();
        // startServer returns at once when the server still runs, so this only matters after a
        // test stopped it.
        TestSupport.startServer();
    }

    /** The result of one request, as the tests' item creator makes it. */
    static final class Result implements Events.Event {
        /**
         * Lets a test match an outcome to the id that the request call returned.
         */
        final int requestId;
        final Item.Detailed item;

        Result(int requestId, Item.Detailed item) {
            this.requestId = requestId;
            this.item = item;
        }
    }

    static final class Creator<T extends Item.Detailed> implements Requests.ItemEventCreator<T> {
        @Override
        public Events.Event success(int requestId, T item) {
            return new Result(requestId, item);
        }

        @Override
        public Events.Event failure(int requestId) {
            return new Result(requestId, null);
        }
    }

    private Result awaitResult() throws Exception {
        Result result = collector.await(Result.class);
        // collector.await returns the first matching event, so the Result is removed once read;
        // otherwise the next call would return the same one.
        collector.events.remove(result);
        return result;
    }

    private void awaitStartup() throws Exception {
        TestSupport.await("the source choice", () -> TestSupport.ready().get());
        // Events posted during start-up are dropped, so later awaits see only what the test itself
        // caused.
        collector.events.clear();
    }

    /** Runs Version's choice again, as at start-up, once the conditions have changed. */
    private void chooseAgain() throws Exception {
        // Posting OfflineStartedEvent makes Version choose a source again; after its StartupEvent,
        // one more await with an always-true condition idles the main looper once so the choice's
        // follow-up messages run.
        Events.MAIN.post(Version.OfflineStartedEvent.INSTANCE);
        collector.await(Version.StartupEvent.class);
        TestSupport.await("the source choice", () -> true);
        collector.events.clear();
    }

    private static List<String> names(Listing.Detailed listing) {
        List<String> names = new ArrayList<>();
        for (Listing.Detailed.Page page : listing.getPages()) {
            for (Item.Overview overview : page.getContent()) {
                names.add(overview.getName());
            }
        }
        return names;
    }

    private void keep(String name) throws Exception {
        File folder = new File(app.getFilesDir(), "v74");
        folder.mkdirs();
        new FileOutputStream(new File(folder, name)).close();
    }

    @Test
    public void aRequestMadeBeforeTheChoiceIsAnsweredAfterIt() throws Exception {
        // Before the choice, requestItem returns id 0 and the answer comes only after the choice,
        // which picks Online.DATA since the server is up.
        assertEquals(0, Version.CURRENT.requestItem("talrira", null, "talrira:/", new Creator<>()));
        Listing.Detailed home = (Listing.Detailed) awaitResult().item;
        assertSame(Online.DATA, Version.CURRENT.getDelegate());
        assertEquals("Home", home.getName());
        assertTrue(names(home).contains("Castle museum"));
    }

    @Test
    public void listingsPageAndSearchFromTheServer() throws Exception {
        awaitStartup();
        Version.CURRENT.requestItem("talrira", "talrira:/", SEARCH, new Creator<>());
        Listing.Detailed search = (Listing.Detailed) awaitResult().item;
        assertTrue(search instanceof Search);
        // Worked numbers: the search has 25 results, the first page holds 10, so hasMore is true;
        // asking from offset 10 adds a second page, giving 20 names over 2 pages.
        assertEquals(25, search.getCount());
        assertEquals(10, names(search).size());
        assertTrue(search.hasMore());

        AtomicBoolean called = new AtomicBoolean();
        Version.CURRENT.requestPage("talrira", "talrira:/", SEARCH, 10, new JSONObject(),
                search.getRequestLocation(), () -> called.set(true));
        TestSupport.await("the page callback", called::get);
        assertEquals(20, names(search).size());
        assertEquals(2, search.getPages().size());

        Version.CURRENT.requestSearchListing("talrira", "talrira:/", SEARCH, "market", new Creator<>());
        List<String> found = names((Listing.Detailed) awaitResult().item);
        assertFalse(found.isEmpty());
        // Every result of the "market" search must contain the word, case aside.
        for (String name : found) {
            assertTrue(name, name.toLowerCase().contains("market"));
        }
    }

    @Test
    public void offlineAnswersTheKeptRequestsWithTheServerStopped() throws Exception {
        awaitStartup();
        Version.CURRENT.requestItem("talrira", "talrira:/", SEARCH, new Creator<>());
        // The online answer is kept to compare with the offline one below.
        List<String> online = names((Listing.Detailed) awaitResult().item);

        TestSupport.stopServer();
        // With the server stopped, the new choice falls to Offline.DATA, which must answer the
        // search already asked for with the same names.
        chooseAgain();
        assertSame(Offline.DATA, Version.CURRENT.getDelegate());
        Version.CURRENT.requestItem("talrira", "talrira:/", SEARCH, new Creator<>());
        assertEquals(online, names((Listing.Detailed) awaitResult().item));
        // A request that was never kept fails.
        Version.CURRENT.requestItem("talrira", "talrira:/", "talrira:/routes", new Creator<>());
        assertEquals(null, awaitResult().item);
    }

    @Test
    public void withNeitherServerNorKeptAnswersEveryRequestFails() throws Exception {
        awaitStartup();
        TestSupport.stopServer();
        // Deleting the v74 folder removes the kept answers, so with no server either the choice
        // falls to None.DATA.
        TestSupport.deleteRecursively(new File(app.getFilesDir(), "v74"));
        chooseAgain();
        assertSame(None.DATA, Version.CURRENT.getDelegate());
        int id = Version.CURRENT.requestItem("talrira", null, "talrira:/", new Creator<>());
        Result result = awaitResult();
        // A failure still carries the id that requestItem returned.
        assertEquals(id, result.requestId);
        assertEquals(null, result.item);
    }

    @Test
    public void aFirstLaunchDeletesTheFoldersOfOlderVersionsOnly() throws Exception {
        awaitStartup();
        File files = app.getFilesDir();
        // v12 stands for an older version's folder and must go; videos is not such a folder and
        // must stay.
        new File(files, "v12/a").mkdirs();
        new File(files, "videos").mkdirs();
        chooseAgain();
        TestSupport.await("v12 deleted", () -> !new File(files, "v12").exists());
        assertTrue(new File(files, "videos").exists());
    }

    @Test
    public void cancelledRequestsPostNothing() throws Exception {
        awaitStartup();
        int id = Version.CURRENT.requestItem("talrira", null, "talrira:/routes", new Creator<>());
        Version.CURRENT.cancelRequest(id);
        Version.CURRENT.requestItem("talrira", null, "talrira:/", new Creator<>());
        // awaitResult has removed the Home result, so any Result still collected after the pause
        // could only come from the cancelled request.
        assertEquals("Home", awaitResult().item.getName());
        Thread.sleep(300);
        assertFalse(collector.events.toString(), collector.events.stream().anyMatch(e -> e instanceof Result));
    }

    @Test
    public void bitmapsAreScaledAndCommentsReachTheServer() throws Exception {
        awaitStartup();
        List<Bitmap> bitmaps = new ArrayList<>();
        // 16 by 8 with crop asks for a picture of exactly that size; the creator returns existing
        // event types only as signals, NeedLoginEvent for success and DisconnectionEvent for
        // failure, for the collector to wait on.
        Version.CURRENT.requestWebBitmap(App.API.getServer() + "/images/castle.png", 16, 8, true, Events.MAIN,
                new Requests.EventCreator<Bitmap>() {
                    @Override
                    public Events.Event success(int requestId, Bitmap item) {
                        bitmaps.add(item);
                        return Account.NeedLoginEvent.INSTANCE;
                    }

                    @Override
                    public Events.Event failure(int requestId) {
                        return Account.DisconnectionEvent.INSTANCE;
                    }
                });
        collector.await(Account.NeedLoginEvent.class);
        assertEquals(16, bitmaps.get(0).getWidth());
        assertEquals(8, bitmaps.get(0).getHeight());

        Version.CURRENT.submitComment("talrira:/sheets/lake-gardens", new Item.Comment() {
            public String getAuthor() {
                return "Ben";
            }

            public String getText() {
                return "Lovely roses";
            }
        });
        // The comment is sent asynchronously, so each pass asks for the sheet again and checks
        // whether its last comment is the one sent.
        TestSupport.await("the comment", () -> {
            Version.CURRENT.requestItem("talrira", null, "talrira:/sheets/lake-gardens", new Creator<>());
            Item.Comment[] comments = ((Item.Detailed) awaitResult().item).getComments();
            return comments.length > 0 && comments[comments.length - 1].getText().equals("Lovely roses");
        });
    }

    @Test
    public void checkReloadsTheUserOrAsksForLogin() throws Exception {
        // A token stored under "auth" in the "account" preferences is what check reads: token-ana
        // loads user Ana with id ana, token-nobody leads to NeedLoginEvent.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("auth", "token-ana").commit();
        Account.Connection.MANAGER.check();
        assertEquals("Ana", collector.await(Account.GetUserInfoEvent.class).user.firstname);
        assertEquals("ana", Account.Connection.MANAGER.getUser().id);

        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("auth", "token-nobody").commit();
        Account.Connection.MANAGER.check();
        collector.await(Account.NeedLoginEvent.class);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void connectivityAndLocationFollowTheDevice() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast makes the receiver read the shadowed network state; a loss must not post
        // ConnectivityRestoredEvent, the return to connected must.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.await("the loss", () -> !ConnectivityReceiver.Connectivity.MANAGER.isConnected());
        assertFalse(collector.events.contains(ConnectivityReceiver.ConnectivityRestoredEvent.INSTANCE));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        collector.await(ConnectivityReceiver.ConnectivityRestoredEvent.class);

        // Before any fix, the reported location has latitude 45.8992.
        assertEquals(45.8992, Locations.LISTENER.getLocationOrOverride().getLatitude(), 1e-6);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.91);
        fix.setLongitude(6.14);
        fix.setTime(System.currentTimeMillis());
        // A simulated GPS fix must replace that location once it is delivered.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.await("the fix", () -> Locations.LISTENER.getLocationOrOverride().getLatitude() == 45.91);
    }
}
