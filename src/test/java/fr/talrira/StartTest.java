/*
 * Starts the stub server once for the class, builds MainActivity through Robolectric's full
 * lifecycle and makes it visible, then runs the main looper until the home listing's text shows.
 * It prints every visible text, checks for "Home", and draws the decor view into
 * target/screenshot.png. Teardown takes the activity down and resets Version so the next test
 * starts it as a fresh process would.
 */
package fr.talrira;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import fr.talrira.ui.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README runs it: the stub server, then App and MainActivity under
 * Robolectric. It prints the texts on screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        // The activity is taken down before TestSupport.reset, so that the next App.onCreate
        // starts Version again.
        controller.pause().stop().destroy();
        TestSupport.reset();
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView tv : TestSupport.find(root, TextView.class)) {
            // Only texts that are shown and non-empty count, so hidden views and empty labels stay
            // out of the list.
            if (tv.isShown() && tv.getText().length() > 0) {
                texts.add(tv.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void theAppStartsOnItsHomeListing() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // The listing comes from the stub server after the source choice, so the looper is idled
        // until its "Castle museum" entry is on screen.
        TestSupport.await("the home listing", () -> texts(root).contains("Castle museum"));
        List<String> texts = texts(root);
        System.out.println("On screen:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertTrue(texts.toString(), texts.contains("Home"));

        // The bitmap takes the decor view's laid-out size, which visible() has given it.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
