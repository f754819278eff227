/*
 * Drives the main activity through a real navigation to one route, Routes then Old town walk, and
 * checks the dialog that pages through that route's points of interest. Each test opens the dialog
 * from a map pin, from a list row, or by building the fragment by hand. It then reads pages back
 * from the ViewPager by the point's displayed name. The ids and names lists are kept in the same
 * order, so an id's index in one gives its point's name in the other. Audio state lives in the
 * shared Audio.INSTANCE, so tearDown stops it before the activity is destroyed.
 */
package fr.talrira.ui;

import static fr.talrira.TestSupport.await;
import static fr.talrira.TestSupport.find;
import static fr.talrira.ui.ScreensTest.listingView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.uncopt.android.widget.listadapterview.ListAdapterView;

import fr.talrira.TestSupport;
import fr.talrira.core.App;
import fr.talrira.core.Bundleable;
import fr.talrira.core.Selection;
import fr.talrira.core.types.Route;
import fr.talrira.ui.activities.MainActivity;
import fr.talrira.ui.fragments.PointOfInterestFragment;
import fr.talrira.ui.io.Audio;
import fr.talrira.ui.views.adapterviews.ItemAdapterView;
import fr.talrira.ui.widgets.LinkedSheetView;
import fr.talrira.ui.widgets.RequestFixedWidthImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A route's points of interest in their dialog, from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PoiTest {
    /**
     * This URL is registered with the shadow media player in setUp, with a duration of 5000 ms,
     * which the audio test reads back as "0:05".
     */
    private static final String AUDIO = "http://127.0.0.1:8740/audio/cathedral-bells.wav";
    /**
     * The ids are in the order the route lists its points, with tracks flattened. Index i here
     * matches index i in NAMES: canal-bridge at 2 is "Canal bridge".
     */
    private static final List<String> IDS = Arrays.asList("castle-gate", "cathedral-square", "canal-bridge", "island-palace", "old-prison");
    private static final List<String> NAMES = Arrays.asList("Castle gate", "Cathedral square", "Canal bridge", "Island palace", "Old prison");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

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
        // The media info must be registered before any player is given the URL. MediaInfo(5000, 0)
        // sets the duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // setup() takes the activity through create, start and resume before the tests navigate
        // it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        open("Routes");
        open("Old town walk");
    }

    @After
    public void tearDown() throws Exception {
        // Audio.INSTANCE is static and outlives the activity, so playback is stopped here rather
        // than left to the next test.
        Audio.INSTANCE.stopPlaying();
        controller.pause().stop().destroy();
        TestSupport.reset();
    }

    /**
     * Returns an empty list rather than failing while no listing is on screen, so await conditions
     * can poll it during screen changes.
     */
    private List<ItemAdapterView> rows() {
        View listing = listingView(activity);
        return listing == null ? new ArrayList<>() : find(find(listing, ListAdapterView.class).get(0), ItemAdapterView.class);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) {
            titles.add(text(row, R.id.title));
        }
        return titles;
    }

    /**
     * Clicks the row at the title's index, which works because titles() walks rows() in the same
     * order. It then waits until the header shows the title and the new rows are in.
     */
    private void open(String title) throws Exception {
        await(title, () -> titles().contains(title));
        rows().get(titles().indexOf(title)).performClick();
        await(title, () -> !rows().isEmpty() && title.equals(text(listingView(activity), R.id.text)));
    }

    /**
     * Throws if the view has no TextView with that id, so callers only use it on views known to
     * carry one.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The dialog fragment is shown in this fragment's child fragment manager under
     * PointOfInterestFragment.TAG, so poi() looks there.
     */
    private Fragment itemFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private PointOfInterestFragment poi() {
        // Null when no dialog is shown, which the await conditions use to detect opening and
        // dismissal.
        return (PointOfInterestFragment) itemFragment().getChildFragmentManager().findFragmentByTag(PointOfInterestFragment.TAG);
    }

    private ViewPager pager() {
        // Only valid while poi() and its view are non-null. Every caller first waits for the
        // dialog.
        return (ViewPager) poi().getView().findViewById(R.id.poi_pager);
    }

    /** The first tap on the pin selects it, the second opens the dialog. */
    private void openPoi(String id) throws Exception {
        for (ImageView pin : find(listingView(activity), ImageView.class)) {
            // Pins are ImageViews tagged "poi/" plus the point id, the same keys the route's
            // coordinates use.
            if (("poi/" + id).equals(pin.getTag())) {
                pin.performClick();
                pin.performClick();
            }
        }
        // Waits for the page of the matching name. "canal-bridge" has index 2 in IDS, so it waits
        // for "Canal bridge".
        await("the dialog", () -> poi() != null && poi().getView() != null && page(NAMES.get(IDS.indexOf(id))) != null);
    }

    /** The rows of the dialog's page of the point named name, or null. */
    private ViewGroup page(String name) {
        // The ViewPager only holds child views for pages near the current one, and not in page
        // order. So this searches by name and returns null for pages not built yet, which is why
        // tests move the pager and then await.
        for (int i = 0; i < pager().getChildCount(); i++) {
            if (name.equals(text(pager().getChildAt(i), R.id.poi_name))) {
                return (ViewGroup) pager().getChildAt(i).findViewById(R.id.poi_container);
            }
        }
        return null;
    }

    private static int color(View view) {
        // 0 stands for no background. Any background is assumed to be a ColorDrawable.
        return view.getBackground() == null ? 0 : ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void aRouteListsItsPointsWithPinsAndATwiceTappedPinOpensTheDialogThere() throws Exception {
        // The listing's row titles come in route order.
        assertEquals(NAMES, titles());
        Route.Section route = Selection.MANAGER.getRouteSection();
        List<String> keys = new ArrayList<>();
        IDS.forEach(id -> keys.add("poi/" + id));
        // Copying the key set into a list makes the comparison check the keys' order too, not just
        // their membership.
        assertEquals(keys, new ArrayList<>(route.getAllCoordinates().keySet()));

        openPoi("canal-bridge");
        assertEquals(R.style.Theme_Dialog_PointOfInterest, poi().getTheme());
        // The pin for canal-bridge opens the pager at index 2.
        assertEquals(2, pager().getCurrentItem());
        View header = page("Canal bridge").getChildAt(0);
        int main = App.Colors.MAIN.getColor("talrira");
        assertEquals(main, color(header));
        TextView number = (TextView) header.findViewById(R.id.poi_number);
        assertEquals(main, number.getCurrentTextColor());
        // Canal bridge is labelled "B", yet its stage sticker is hidden, while Castle gate below
        // shows "A" with the sticker visible.
        assertEquals("B", number.getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.poi_stage_sticker).getVisibility());
        // A point that is not a stage shows its number across the tracks.
        assertEquals("2", text(page("Cathedral square"), R.id.poi_number));
        // Page 0 may not exist yet while the pager sits at index 2, hence the await after moving.
        pager().setCurrentItem(0);
        await("the first point", () -> page("Castle gate") != null);
        assertEquals("A", text(page("Castle gate"), R.id.poi_number));
        assertEquals(View.VISIBLE, page("Castle gate").findViewById(R.id.poi_stage_sticker).getVisibility());

        // A point's row opens the dialog at that point too.
        poi().dismiss();
        // dismiss() removes the fragment through a transaction, so its absence is awaited rather
        // than asserted at once.
        await("the dialog closed", () -> poi() == null);
        rows().get(titles().indexOf("Cathedral square")).performClick();
        await("the dialog from the row", () -> poi() != null && poi().getView() != null && page("Cathedral square") != null);
        // Cathedral square has index 1, so the row opens the pager on the second page.
        assertEquals(NAMES.indexOf("Cathedral square"), pager().getCurrentItem());
    }

    @Test
    public void thePagesFlattenTheTracksInOrderAndOpenAtThePointWithTheId() throws Exception {
        List<String> ids = new ArrayList<>();
        Route.Section route = Selection.MANAGER.getRouteSection();
        for (Route.Track track : route.getTracks()) {
            for (Route.PointOfInterest point : track.getPointsOfInterest()) {
                // Each point goes through a Bundle and back, so the collected ids come from the
                // restored copies and show that serialisation keeps them.
                Bundleable copy = Bundleable.Extractor.fromBundle(new Route.PointOfInterest.POIOverview(point).toBundle());
                ids.add(((Route.PointOfInterest.POIOverview) copy).poi.getId());
            }
        }
        assertEquals(IDS, ids);
        // "nowhere" matches no point.
        for (String id : Arrays.asList("island-palace", "nowhere")) {
            Bundle args = new Bundle();
            PointOfInterestFragment.saveToBundle(args, route, id);
            PointOfInterestFragment dialog = new PointOfInterestFragment();
            dialog.setArguments(args);
            dialog.show(itemFragment().getChildFragmentManager(), PointOfInterestFragment.TAG);
            await("the dialog", () -> poi() == dialog && dialog.getView() != null);
            // For "island-palace" this gives index 3. For "nowhere", indexOf returns -1 and max(0,
            // -1) gives 0, so an unknown id opens the first page.
            assertEquals(Math.max(0, IDS.indexOf(id)), pager().getCurrentItem());
            // Every page is visited so each one is built at least once.
            for (int i = 0; i < NAMES.size(); i++) {
                pager().setCurrentItem(i);
                String name = NAMES.get(i);
                await(name, () -> page(name) != null);
            }
            dialog.dismiss();
            await("no dialog", () -> poi() == null);
        }
    }

    @Test
    public void rowsAreShadedByItemIndexAndPicturesOpen() throws Exception {
        int alternate = App.Colors.ALTERNATE.getColor("talrira");
        openPoi("castle-gate");
        ViewGroup castle = page("Castle gate");
        // Items: sheet (linked, on top), pictures, text; then text, sheet, quiz.
        assertEquals(4, castle.getChildCount());
        // Child 2 is unshaded and child 3 has the alternate colour, so rows alternate, starting
        // unshaded for this point.
        assertEquals(0, color(castle.getChildAt(2)));
        assertEquals(alternate, color(castle.getChildAt(3)));
        assertEquals("The gate was the only way into the old town until 1820.", text(castle.getChildAt(3), R.id.poi_text_content));
        pager().setCurrentItem(3);
        await("the palace", () -> page("Island palace") != null);
        ViewGroup palace = page("Island palace");
        // On the palace page the three rows read alternate, opaque white, alternate.
        assertEquals(Arrays.asList(alternate, 0xFFFFFFFF, alternate), Arrays.asList(color(palace.getChildAt(1)),
                color(palace.getChildAt(2)), color(palace.getChildAt(3))));

        // Moving back to page 0 and awaiting it keeps the gate's rows available after visiting
        // page 3.
        pager().setCurrentItem(0);
        await("the gate", () -> page("Castle gate") != null);
        View pictures = page("Castle gate").getChildAt(2);
        // The pictures row shows its picture count in brackets.
        assertEquals("(3)", text(pictures, R.id.poi_picture_count));
        pictures.performClick();
        // The pictures screen replaces the listing and shows one fixed-width image per picture,
        // three here.
        await("the pictures screen", () -> listingView(activity) == null
                && find(activity.findViewById(R.id.main_fragment), RequestFixedWidthImageView.class).size() == 3);
    }

    @Test
    public void theAudioPlaysAndStopsWithTheBarAndTheEndOfThePlayback() throws Exception {
        openPoi("cathedral-square");
        View button = page("Cathedral square").findViewById(R.id.poi_audio_button);
        TextView time = (TextView) page("Cathedral square").findViewById(R.id.poi_audio_time);
        button.performClick();
        // The click starts playback at once: the button is selected and the URL is playing before
        // any looper step.
        assertTrue(button.isSelected() && Audio.INSTANCE.isPlayingUrl(AUDIO));
        // The time text appears once the player reports its 5000 ms duration.
        await("the duration", () -> "0:00 / 0:05".equals(time.getText().toString()));
        // Advancing the main looper 2100 ms past the start shows 2 elapsed seconds, "0:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02 / 0:05", time.getText().toString());
        button.performClick();
        assertFalse(button.isSelected() || Audio.INSTANCE.isPlayingUrl(AUDIO));
        // Stopping clears the time text entirely.
        assertEquals("", time.getText().toString());

        button.performClick();
        // Six seconds is past the 5000 ms duration, so playback ends by itself and the button is
        // deselected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(button.isSelected() || Audio.INSTANCE.isPlayingUrl(AUDIO));
    }

    @Test
    public void closingTheDialogStopsTheAudioButARotationKeepsItAndThePoint() throws Exception {
        openPoi("cathedral-square");
        page("Cathedral square").findViewById(R.id.poi_audio_button).performClick();
        // The pager is moved to page 3 before the rotation.
        pager().setCurrentItem(3);
        // recreate() replaces the activity, so the field must be refreshed before poi() and
        // pager() are used again.
        controller.recreate();
        activity = controller.get();
        await("the dialog again", () -> poi() != null && poi().getView() != null && page("Cathedral square") != null);
        // After recreation the pager is back at index 1, the point the dialog was opened at, not
        // page 3.
        assertEquals(1, pager().getCurrentItem());
        assertTrue(Audio.INSTANCE.isPlayingUrl(AUDIO));
        assertTrue(page("Cathedral square").findViewById(R.id.poi_audio_button).isSelected());
        // Its state saved in the background, the dialog still stops the audio once back and closed.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        poi().dismiss();
        await("no dialog", () -> poi() == null);
        assertFalse(Audio.INSTANCE.isPlayingUrl(AUDIO));
    }

    @Test
    public void linkedSheetsGoOnTopAndSheetsAndVideosOpen() throws Exception {
        // The assertions below about linked first sheets depend on this resource being true.
        assertTrue(activity.getResources().getBoolean(R.bool.auto_link_stage_first_sheet));
        openPoi("cathedral-square");
        // A stage's first sheet is linked, a point's first sheet is a row, a linked_sheet is linked.
        assertEquals("Castle museum", text((LinkedSheetView) page("Castle gate").getChildAt(1), R.id.title));
        assertEquals("Saint Peter cathedral", text((ItemAdapterView<?>) page("Cathedral square").getChildAt(1), R.id.title));
        assertEquals("Canal bridge", text((LinkedSheetView) page("Canal bridge").getChildAt(1), R.id.title));
        // Its video shows its thumbnail and opens.
        ImageView thumbnail = (ImageView) page("Canal bridge").findViewById(R.id.video_thumbnail);
        await("the thumbnail", () -> thumbnail.getDrawable() != null);
        thumbnail.performClick();
        // The video click starts an activity, which the shadow records instead of launching.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:8740/pages/canal-film.html", intent.getDataString());
        // Page 4 is Old prison, the last point.
        pager().setCurrentItem(4);
        await("the prison", () -> page("Old prison") != null);
        // A stage's sheet that is not its first item is a row.
        ItemAdapterView<?> prison = find(page("Old prison"), ItemAdapterView.class).get(0);
        assertTrue(find(page("Old prison"), LinkedSheetView.class).isEmpty());

        // The dialog's own load bar, not one inside a page.
        View progress = poi().getView().findViewById(R.id.poi_load_bar).findViewById(R.id.progress);
        prison.performClick();
        // The progress shows as soon as the row is clicked, before the sheet loads.
        assertEquals(View.VISIBLE, progress.getVisibility());
        await("the sheet", () -> listingView(activity) == null && "Old prison".equals(
                find(activity.findViewById(R.id.main_fragment), TextView.class).get(0).getText().toString()));
        // Once the sheet is on screen the progress is hidden again.
        await("the bar stopped", () -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void theQuizOpensWithTheRouteTotalsAndScoresEachQuestionOnce() throws Exception {
        openPoi("cathedral-square");
        // Child 3 of the cathedral page is the quiz row.
        View row = page("Cathedral square").getChildAt(3);
        assertEquals("When did the bells first ring?", text(row, R.id.poi_quiz_first_question));
        assertEquals("easy (2 points)", text(row, R.id.poi_quiz_first_points));
        assertEquals("(2)", text(row, R.id.poi_quiz_count));
        row.performClick();
        // A one-element array lets the await lambda store the found fragment, since locals used in
        // lambdas must be effectively final.
        Fragment[] dialog = new Fragment[1];
        await("the quiz", () -> (dialog[0] = poi().getChildFragmentManager().findFragmentByTag("QUIZ_DIALOG")) != null
                && dialog[0].getView() != null);
        View quiz = dialog[0].getView();
        // The score's total of 10 is the route's total, not this quiz's.
        assertEquals("My score: 0 / 10", text(quiz, R.id.quiz_my_score));
        ViewGroup questions = (ViewGroup) quiz.findViewById(R.id.quiz_questions);
        ViewGroup first = (ViewGroup) questions.getChildAt(0).findViewById(R.id.quiz_question_answers);
        ViewGroup second = (ViewGroup) questions.getChildAt(1).findViewById(R.id.quiz_question_answers);
        assertEquals("medium (3 points)", text(questions.getChildAt(1), R.id.quiz_question_info));
        // Two clicks on the first question leave its score at 2 and disable its second answer.
        first.getChildAt(0).performClick();
        first.getChildAt(1).performClick();
        assertEquals("My score: 2 / 10", text(quiz, R.id.quiz_my_score));
        assertFalse(first.getChildAt(1).isEnabled());
        // An answer to the second question adds no points.
        second.getChildAt(0).performClick();
        assertEquals("My score: 2 / 10", text(quiz, R.id.quiz_my_score));
        // Both questions now count as answered, out of 4.
        assertEquals("Answered questions: 2 / 4", text(quiz, R.id.quiz_answered_questions));
    }
}
