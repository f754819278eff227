package fr.talrira;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import fr.talrira.core.Events;
import fr.talrira.core.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the tests share: the stub server of stubs/ on the port of the app's server setting (each
 * test class that starts it stops it, since Robolectric may load this class once per sandbox), a
 * collector of the events posted on both buses, and the reset of the app's singletons between
 * tests (Robolectric keeps static state from one test to the next, while a real process starts
 * the app once).
 */
public final class TestSupport {
    private static Process sServer;

    private TestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        if (sServer != null) {
            return;
        }
        sServer = new ProcessBuilder("python3", "stubs/server.py", "--port", "8740")
                .redirectErrorStream(true).start();
        final String line = new BufferedReader(new InputStreamReader(sServer.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening")) {
            fail("The stub server did not start: " + line);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(TestSupport::stopServer));
    }

    public static synchronized void stopServer() {
        if (sServer != null) {
            sServer.destroy();
            try {
                sServer.waitFor();
            } catch (InterruptedException ignored) {
            }
            sServer = null;
        }
    }

    /**
     * Lets the next App.onCreate start Version again as a fresh process would.
     */
    public static void reset() throws Exception {
        Events.MAIN.unregister(Version.CURRENT);
        ready().set(false);
    }

    /**
     * Version's flag, true once it has chosen a data source.
     */
    public static AtomicBoolean ready() throws Exception {
        final Field ready = Version.class.getDeclaredField("mReady");
        ready.setAccessible(true);
        return (AtomicBoolean) ready.get(Version.CURRENT);
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at the most.
     */
    public static void await(String what, Condition condition) throws Exception {
        restartMainPosters();
        final long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Robolectric drops the main looper's messages at the end of a test. A bus whose main thread
     * poster had just sent one waits for it for good and queues every later event behind it; a
     * message of its own sets it going again (one too many finds nothing to deliver).
     */
    private static void restartMainPosters() throws Exception {
        final Field bus = Events.class.getDeclaredField("mBus");
        final Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        bus.setAccessible(true);
        poster.setAccessible(true);
        for (Events events : Events.values()) {
            final Handler handler = (Handler) poster.get(bus.get(events));
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * Every view of a type in a tree, in drawing order.
     */
    public static <V> List<V> find(View root, Class<V> type) {
        final List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static void deleteRecursively(File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Keeps every event posted on MAIN and DATA while registered.
     */
    public static final class Collector {
        public final List<Object> events = new CopyOnWriteArrayList<>();

        public Collector register() {
            Events.MAIN.register(this);
            Events.DATA.register(this);
            return this;
        }

        public void unregister() {
            Events.MAIN.unregister(this);
            Events.DATA.unregister(this);
        }

        public void onEvent(Events.Event event) {
            events.add(event);
        }

        @SuppressWarnings("unchecked")
        public <E> E await(final Class<E> type) throws Exception {
            final Object[] found = new Object[1];
            TestSupport.await(type.getSimpleName(), () -> {
                for (Object event : events) {
                    if (type.isInstance(event)) {
                        found[0] = event;
                        return true;
                    }
                }
                return false;
            });
            return (E) found[0];
        }
    }
}
