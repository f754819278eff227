/*
 * Shows a route's points of interest as a swipeable dialog, with one page per point, opened at the
 * point whose id is passed in. The route and id travel in a bundle under the keys that
 * saveToBundle writes, and are read from saved state first and from the arguments otherwise. The
 * inner Adapter flattens the points of all tracks into one array and builds plain page views,
 * reusing destroyed ones. Each page lists one row per picture set, audio, video, quiz, sheet
 * overview or message item. Row clicks post events or open a child quiz dialog, and a flag shared
 * by the lifecycle methods decides whether closing the dialog stops the shared audio player.
 */
package fr.talrira.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.talrira.core.App;
import fr.talrira.core.Bundleable;
import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Message;
import fr.talrira.core.types.Pictures;
import fr.talrira.core.types.Quiz;
import fr.talrira.core.types.Route;
import fr.talrira.core.types.Sheet;
import fr.talrira.core.types.Video;
import fr.talrira.core.video.Thumbnails;
import fr.talrira.ui.R;
import fr.talrira.ui.io.Audio;
import fr.talrira.ui.views.adapterviews.ItemAdapterView;
import fr.talrira.ui.widgets.LinkedSheetView;
import fr.talrira.ui.widgets.ListingUpdateBar;
import fr.talrira.ui.widgets.MediaSeekBar;
import fr.talrira.ui.widgets.RequestFixedWidthImageView;

import java.util.LinkedList;

/**
 * The constructor gives the dialog a no-title style with its own theme, and onCreateDialog makes
 * it close on back or on a touch outside, so onDismiss runs on both.
 */
public class PointOfInterestFragment extends DialogFragment {
    public static final String TAG = "POI_DIALOG";

    /**
     * The route being shown, kept so that onSaveInstanceState can write it back out; it stays null
     * until onCreateView has run.
     */
    private Route.Detailed mRoute;

    /**
     * Id of the point selected when the view was created; it is not updated when the user swipes,
     * so a restore reopens at this page.
     */
    private String mId;

    /**
     * Set by onSaveInstanceState and cleared by onCreateView and onStart; only onDismiss reads it.
     */
    private boolean mOrientationChange;

    /**
     * A public no-argument constructor lets the framework re-create the fragment; data comes in
     * through a bundle laid out by saveToBundle, never through parameters.
     */
    public PointOfInterestFragment() {
        mRoute = null;
        mId = null;
        mOrientationChange = false;
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog_PointOfInterest);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @NotNull ViewGroup container, Bundle savedInstanceState) {
        mOrientationChange = false;

        // Get information

        final Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        final Route.Detailed route = bundleToRoute(bundle);
        mRoute = route;

        final String poiId = bundleToId(bundle);
        mId = poiId;

        // Use an inflater bound to the activity context.
        Context ctx = inflater.getContext();
        // When the inflater's context is not an Activity, one level of ContextWrapper is unwrapped
        // and its base is cast to Activity, which fails if that base is not an Activity; a context
        // that is not a wrapper throws at once.
        if (!(ctx instanceof Activity)) {
            if (ctx instanceof ContextWrapper) {
                final Activity activity = (Activity) ((ContextWrapper) ctx).getBaseContext();
                inflater = LayoutInflater.from(activity);
            } else {
                throw new RuntimeException("Could not get activity context.");
            }
        }

        // UI

        final View root = inflater.inflate(R.layout.fragment_poi, container, false);
        assert root != null;

        final ViewPager viewPager = (ViewPager) root.findViewById(R.id.poi_pager);
        assert viewPager != null;

        // The adapter keeps this fragment so it can reach the child fragment manager for quizzes
        // and the fragment view for the load bar.
        final Adapter pagerAdapter = new Adapter(this, route);

        viewPager.setAdapter(pagerAdapter);
        // indexOf returns -1 when the id is null or matches no point of the route.
        viewPager.setCurrentItem(pagerAdapter.indexOf(poiId));

        return root;
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass dialog is kept; only its cancel behaviour is changed here.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Reads the nested bundle stored under "ROUTE" and rebuilds the object through
     * Bundleable.Extractor; the cast requires that bundle to come from a Route.Detailed's
     * toBundle, as saveToBundle does.
     */
    @NotNull
    private static Route.Detailed bundleToRoute(@NotNull Bundle bundle) {
        final Bundle subBundle = bundle.getBundle("ROUTE");
        assert subBundle != null;
        return (Route.Detailed) Bundleable.Extractor.fromBundle(subBundle);
    }

    /**
     * Returns null when the key is absent, which indexOf(String) turns into -1.
     */
    private static String bundleToId(@NotNull Bundle bundle) {
        return bundle.getString("POI_ID");
    }

    /**
     * Writes the two keys that bundleToRoute and bundleToId read back; callers building arguments
     * for a new instance need the same layout, and onSaveInstanceState reuses it.
     */
    public static void saveToBundle(@NotNull Bundle bundle, @NotNull Route.Detailed route, String id) {
        bundle.putBundle("ROUTE", route.toBundle());
        bundle.putString("POI_ID", id);
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        // A state save marks the coming dismiss as a recreation, so onDismiss leaves audio
        // playing. onCreateView, or onStart when the view is kept, clears the flag again.
        mOrientationChange = true;
        super.onSaveInstanceState(outState);
        // Before onCreateView has run mRoute is null, and the route and id are then not written.
        if (mRoute != null) {
            saveToBundle(outState, mRoute, mId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mOrientationChange = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Audio stops only on a dismiss with no state save since the last onCreateView or onStart.
        if (!mOrientationChange) {
            Audio.INSTANCE.stopPlaying();
        }
    }

    /**
     * A PagerAdapter whose pages are plain views rather than fragments; every page uses the same
     * layout, so any recycled view can serve any position.
     */
    private static class Adapter extends PagerAdapter {

        /**
         * Needed by click handlers: the quiz dialog is shown through its child fragment manager,
         * and the load bar is looked up in its view, which must exist when a page holding a sheet
         * overview is built.
         */
        private final Fragment mFragment;

        /**
         * Observers go to this private observable instead of the base class's list, through the
         * overrides below; notifyDataSetChanged notifies both.
         */
        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        /**
         * Pages removed by destroyItem are pushed on the head and taken from the head by
         * instantiateItem, so the most recently destroyed page is reused first; when the list is
         * empty, poll gives null and a fresh view is inflated.
         */
        private LinkedList<View> mRecycle = new LinkedList<>();

        private final Route.Detailed mRoute;

        /**
         * All points of every track, in track order and then in each track's own order; the
         * position in this array is the page position.
         */
        @NotNull
        private final Route.PointOfInterest[] mItems;

        /**
         * Source key used to pick the main and alternate colors for headers, audio bars and rows.
         */
        @NotNull
        private final String mSource;

        /**
         * Builds mItems in two passes, first summing the lengths and then copying each track's
         * array at a running offset; with tracks of 3 and 2 points the array has length 5 and the
         * second track fills slots 3 and 4.
         */
        public Adapter(Fragment fragment, @NotNull Route.Detailed route) {
            mFragment = fragment;
            mRoute = route;
            mSource = route.getSource();

            {
                int nbItems = 0;
                for (Route.Track track : route.getTracks()) {
                    nbItems += track.getPointsOfInterest().length;
                }

                Route.PointOfInterest[] items = new Route.PointOfInterest[nbItems];
                int pos = 0;
                for (Route.Track track : route.getTracks()) {
                    final Route.PointOfInterest[] pois = track.getPointsOfInterest();
                    System.arraycopy(pois, 0, items, pos, pois.length);
                    pos += pois.length;
                }

                mItems = items;
            }
        }

        /**
         * Matches by reference, not equals; the result plus one is the number shown for points
         * that are not stages, so the third point in the array reads "3", stages included in the
         * count.
         */
        public int indexOf(Route.PointOfInterest item) {
            for (int i = 0, length = mItems.length; i < length; i++) {
                if (mItems[i] == item) return i;
            }

            return -1;
        }

        /**
         * Linear scan by id; a null id gives -1 without scanning, and with duplicate ids the first
         * match wins.
         */
        public int indexOf(String id) {
            if (id != null) {
                for (int i = 0, length = mItems.length; i < length; i++) {
                    if (mItems[i].getId().equals(id)) return i;
                }
            }

            return -1;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public void notifyDataSetChanged() {
            // The super call keeps the base class behaviour, and the next line reaches the
            // observers registered through the overrides.
            super.notifyDataSetChanged();
            mDataSetObservable.notifyChanged();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }


        /**
         * Inflates a page and paints the header background and number text in the source's main
         * color; since that color depends only on mSource, a recycled page keeps correct colors
         * and getView does not repaint them.
         */
        private View newView(@NotNull LayoutInflater inflater, @NotNull ViewGroup container) {
            final View root = inflater.inflate(R.layout.poi, container, false);
            assert root != null;

            final View header = root.findViewById(R.id.poi_header);
            assert header != null;
            final int mainColor = App.Colors.MAIN.getColor(mSource);
            header.setBackgroundColor(mainColor);

            final TextView numberText = (TextView) header.findViewById(R.id.poi_number);
            assert numberText != null;
            numberText.setTextColor(mainColor);

            return root;
        }

        /**
         * Fills a page for one position, reusing the given view when it is not null. The header
         * and rows are rebuilt on every call, so leftovers from an earlier position are removed
         * first.
         */
        public View getView(final int position, View recycle, @NotNull ViewGroup container) {
            final Route.PointOfInterest item = mItems[position];
            final boolean isStage = item instanceof Route.Stage;
            // Only stages can be special; for any other point the sticker stays hidden.
            final boolean special = isStage && ((Route.Stage) item).isSpecial();

            // Infalters
            final Context ctx = container.getContext();
            assert ctx != null;
            final LayoutInflater inflater = LayoutInflater.from(ctx);

            // Create view if necessary
            final View root = recycle != null ? recycle : newView(inflater, container);

            // Prepare container
            final ViewGroup stickContainer = (ViewGroup) root.findViewById(R.id.poi_container);
            assert stickContainer != null;

            // The child count is read once and index 1 is removed each time, so with 4 children
            // the loop runs 3 times and leaves only child 0, the part of the layout that is kept.
            for (int i = 1, length = stickContainer.getChildCount(); i < length; i++) {
                stickContainer.removeViewAt(1);
            }

            // Fill header
            {
                final View header = root.findViewById(R.id.poi_header);
                assert header != null;

                final TextView numberText = (TextView) header.findViewById(R.id.poi_number);
                assert numberText != null;
                // A stage shows its own label; any other point shows its one-based position in the
                // flattened array.
                numberText.setText(isStage ? ((Route.Stage) item).getLabel() : String.valueOf(indexOf(item) + 1));

                final View sticker = header.findViewById(R.id.poi_stage_sticker);
                assert sticker != null;
                sticker.setVisibility(special ? View.VISIBLE : View.GONE);

                final TextView nameText = (TextView) header.findViewById(R.id.poi_name);
                assert nameText != null;
                nameText.setText(item.getName());
            }

            // Fill data
            {
                final int altColor = App.Colors.ALTERNATE.getColor(mSource);

                // The flag flips before each item is handled, so items 0, 2, 4 get the alternate
                // background; items of a kind with no row still flip it.
                boolean odd = false;
                {
                    // Position of the current item in the list, starting at 0 after the first
                    // increment; used by the first-item rule for sheet overviews.
                    int index = -1;

                    final Item[] items = item.getItems();
                    // Resource switch deciding whether a stage's first sheet overview is shown as
                    // a linked sheet.
                    final boolean autoLinkFirstRouteOverview = ctx.getResources().getBoolean(R.bool.auto_link_stage_first_sheet);

                    for (final Item baseItem : items) {
                        index++;
                        odd = !odd;

                        if (baseItem instanceof Pictures) {
                            // The kind is checked on the base type but the cast is to its Detailed
                            // subtype, so a picture item here must be a Pictures.Detailed; the
                            // audio and video branches below rely on the same rule.
                            final Pictures.Detailed pictures = (Pictures.Detailed) baseItem;

                            final View base = inflater.inflate(R.layout.poi_pictures, stickContainer, false);
                            assert base != null;

                            final TextView counterText = (TextView) base.findViewById(R.id.poi_picture_count);
                            assert counterText != null;
                            // Shows the number of pictures in brackets, for example "(3)".
                            counterText.setText("(" + pictures.getPictureUrls().length + ")");

                            final ViewGroup pictureGroup = (ViewGroup) base.findViewById(R.id.poi_pictures);
                            assert pictureGroup != null;

                            for (final String url : pictures.getPictureUrls()) {
                                final View view = inflater.inflate(R.layout.poi_picture, pictureGroup, false);
                                assert view != null;

                                final RequestFixedWidthImageView image = (RequestFixedWidthImageView) view.findViewById(R.id.picture);
                                assert image != null;

                                image.setBitmapAsync(url, true);
                                pictureGroup.addView(view);
                            }

                            if (odd) {
                                base.setBackgroundColor(altColor);
                            }

                            stickContainer.addView(base);

                            // A click on the row is forwarded to the picture strip, so both post
                            // the same event.
                            base.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(@NotNull View v) {
                                    pictureGroup.performClick();
                                }
                            });

                            pictureGroup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(@NotNull View v) {
                                    // Posts the picture set together with the route on the data
                                    // event bus.
                                    Events.DATA.post(new Item.DetailedEvent(pictures, mRoute));
                                }
                            });

                        } else if (baseItem instanceof fr.talrira.core.types.Audio) {
                            final fr.talrira.core.types.Audio.Detailed audio = (fr.talrira.core.types.Audio.Detailed) baseItem;

                            final View base = inflater.inflate(R.layout.poi_audio, stickContainer, false);
                            assert base != null;

                            final View button = base.findViewById(R.id.poi_audio_button);
                            assert button != null;

                            final MediaSeekBar bar = (MediaSeekBar) base.findViewById(R.id.poi_audio_bar);
                            assert bar != null;
                            bar.setColor(App.Colors.MAIN.getColor(mSource));

                            final TextView timeText = (TextView) base.findViewById(R.id.poi_audio_time);
                            assert timeText != null;

                            button.setSelected(false);

                            // Besides handling clicks, this object subscribes to Events.MAIN, and
                            // its two onEventMainThread methods ignore events whose url is not
                            // this row's audio url. The button's selected state marks the row as
                            // playing.
                            final View.OnClickListener listener = new View.OnClickListener() {

                                @Override
                                public void onClick(@NotNull View v) {
                                    if (button.isSelected()) {
                                        // The button is cleared and the bar stopped only when
                                        // stopPlaying reports success; on failure the row keeps
                                        // its playing look.
                                        if (Audio.INSTANCE.stopPlaying()) {
                                            button.setSelected(false);
                                            bar.stop();
                                        }
                                    } else {
                                        // Registration is done here too, in case a click comes
                                        // before the attach listener below has registered the
                                        // object.
                                        if (!Events.MAIN.isRegistered(this)) {
                                            Events.MAIN.register(this);
                                        }

                                        // The bar is not started here; it starts once the duration
                                        // event for this url arrives.
                                        if (Audio.INSTANCE.startPlaying(audio.getUrl())) {
                                            button.setSelected(true);
                                        }
                                    }
                                }

                                public void onEventMainThread(@NotNull Audio.EndUrlEvent event) {
                                    if (event.url.equals(audio.getUrl())) {
                                        button.setSelected(false);
                                        bar.stop();
                                    }
                                }

                                public void onEventMainThread(@NotNull Audio.AudioPlayDurationEvent event) {
                                    if (event.url.equals(audio.getUrl())) {
                                        // The runnable handed to the bar clears the button and
                                        // stops the bar whenever the bar runs it.
                                        bar.setDuration(event.duration, timeText, new Runnable() {
                                            @Override
                                            public void run() {
                                                button.setSelected(false);
                                                bar.stop();
                                            }
                                        });
                                        bar.start();
                                    }
                                }

                            };

                            // Event registration follows window attachment, so pages that are off
                            // screen or in the recycle list get no audio events. When the row is
                            // attached again while the shared player is still on this url, the
                            // button is selected again and the bar resumes from the player's start
                            // time and duration.
                            button.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                                @Override
                                public void onViewAttachedToWindow(View v) {
                                    if (!Events.MAIN.isRegistered(listener)) {
                                        Events.MAIN.register(listener);
                                    }

                                    if (Audio.INSTANCE.isPlayingUrl(audio.getUrl())) {
                                        button.setSelected(true);
                                        bar.resume(Audio.INSTANCE.getStartTime(), Audio.INSTANCE.getDuration(), timeText, new Runnable() {
                                            @Override
                                            public void run() {
                                                button.setSelected(false);
                                                bar.stop();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onViewDetachedFromWindow(View v) {
                                    if (Events.MAIN.isRegistered(listener)) {
                                        Events.MAIN.unregister(listener);
                                    }
                                }

                            });

                            button.setOnClickListener(listener);

                            if (odd) {
                                base.setBackgroundColor(altColor);
                            }

                            stickContainer.addView(base);

                        } else if (baseItem instanceof Video) {
                            final Video.Detailed video = (Video.Detailed) baseItem;

                            final View base = inflater.inflate(R.layout.poi_video, stickContainer, false);
                            assert base != null;

                            final RequestFixedWidthImageView image = (RequestFixedWidthImageView) base.findViewById(R.id.video_thumbnail);
                            assert image != null;

                            Thumbnails.loadThumbnail(video, new Thumbnails.ThumbnailCallback() {
                                @Override
                                public void onThumbnailUrl(@NotNull String url) {
                                    image.setBitmapAsync(url, true);
                                }
                            });

                            if (odd) {
                                base.setBackgroundColor(altColor);
                            }

                            stickContainer.addView(base);

                            base.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(@NotNull View v) {
                                    Events.DATA.post(new Item.DetailedEvent(video, mRoute));
                                }
                            });

                        } else if (baseItem instanceof Quiz.Detailed) {
                            // Unlike the other kinds, the check is on Quiz.Detailed itself, so a
                            // quiz that is not Detailed falls through and gets no row.
                            final Quiz.Detailed quiz = (Quiz.Detailed) baseItem;

                            final View base = inflater.inflate(R.layout.poi_quiz, stickContainer, false);
                            assert base != null;

                            final TextView questionText = (TextView) base.findViewById(R.id.poi_quiz_first_question);
                            assert questionText != null;

                            final TextView pointText = (TextView) base.findViewById(R.id.poi_quiz_first_points);
                            assert pointText != null;

                            final TextView counterText = (TextView) base.findViewById(R.id.poi_quiz_count);
                            assert counterText != null;

                            final Quiz.Question[] questions = quiz.getQuestions();
                            counterText.setText("(" + questions.length + ")");

                            // With zero questions only the count "(0)" is set, and the question
                            // and points fields keep their inflated content.
                            if (questions.length > 0) {
                                final Quiz.Question first = questions[0];

                                questionText.setText(first.getText());

                                final Resources resources = ctx.getResources();
                                assert resources != null;
                                // Shows the first question's difficulty text followed by its
                                // points in brackets, using the plural resource with the point
                                // count as both quantity and argument.
                                pointText.setText(first.getDifficulty().getString(ctx) + " (" + resources.getQuantityString(R.plurals.number_of_points, first.getPoints(), first.getPoints()) + ")");
                            }

                            if (odd) {
                                base.setBackgroundColor(altColor);
                            }

                            stickContainer.addView(base);

                            // Builds the quiz bundle with the route-wide question and point totals
                            // and shows a QuizFragment through the child fragment manager, so the
                            // quiz belongs to this dialog.
                            base.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(@NotNull View v) {
                                    final Bundle bundle = new Bundle();
                                    QuizFragment.saveToBundle(
                                            bundle,
                                            quiz,
                                            mRoute.getTotalQuizQuestionCount(),
                                            mRoute.getTotalQuizQuestionPoints()
                                    );

                                    final FragmentManager fragmentManager = mFragment.getChildFragmentManager();
                                    final QuizFragment fragmentDialog = new QuizFragment();

                                    fragmentDialog.setArguments(bundle);
                                    fragmentDialog.show(fragmentManager, "QUIZ_DIALOG");
                                }
                            });

                        } else if (baseItem instanceof Sheet.Overview) {
                            final Sheet.Overview overview = (Sheet.Overview) baseItem;

                            // A sheet overview becomes a linked sheet when it is a stage's first
                            // item and the resource switch is on, or when its type is
                            // "linked_sheet".
                            if ((isStage && index == 0 && autoLinkFirstRouteOverview) || "linked_sheet".equals(baseItem.getType())) {
                                final LinkedSheetView linkedSheetView = new LinkedSheetView(ctx);
                                // The second argument is true only when the point has more than
                                // one item.
                                linkedSheetView.link(overview, items.length > 1);

                                // Inserted at index 1, right after the kept first child, so a
                                // linked sheet sits above rows added before it and never gets the
                                // alternate background.
                                stickContainer.addView(linkedSheetView, 1);

                                // The load bar lives in the fragment's view, not in the page. The
                                // same callback is passed twice in the event, so either outcome
                                // stops the bar.
                                final ListingUpdateBar bar = (ListingUpdateBar) mFragment.getView().findViewById(R.id.poi_load_bar);
                                final Runnable callback = new Runnable() {
                                    @Override
                                    public void run() {
                                        bar.stop();
                                    }
                                };

                                linkedSheetView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(@NotNull View v) {
                                        assert bar != null;
                                        bar.start();
                                        Events.DATA.post(new Item.OverviewEvent(overview, mRoute, callback, callback));
                                    }
                                });

                            } else {
                                // An anonymous subclass that returns no subtitle; inflate must run
                                // before link fills the view.
                                final ItemAdapterView<Sheet.Overview> itemAdapterView = new ItemAdapterView<Sheet.Overview>(ctx, false, false) {
                                    @Override
                                    protected String getSubtitle(@NotNull Sheet.Overview item) {
                                        return null;
                                    }
                                };

                                itemAdapterView.inflate();
                                itemAdapterView.link(overview, 0, false, false);

                                if (odd) {
                                    itemAdapterView.setBackgroundColor(altColor);
                                }

                                stickContainer.addView(itemAdapterView);

                                final ListingUpdateBar bar = (ListingUpdateBar) mFragment.getView().findViewById(R.id.poi_load_bar);
                                final Runnable callback = new Runnable() {
                                    @Override
                                    public void run() {
                                        bar.stop();
                                    }
                                };

                                itemAdapterView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(@NotNull View v) {
                                        assert bar != null;
                                        bar.start();
                                        Events.DATA.post(new Item.OverviewEvent(overview, mRoute, callback, callback));
                                    }
                                });
                            }

                        } else if (baseItem instanceof Message.Detailed) {
                            // Messages get a plain text row; item kinds other than the six handled
                            // here add nothing to the page.
                            final Message.Detailed message = (Message.Detailed) baseItem;

                            final View base = inflater.inflate(R.layout.poi_text, stickContainer, false);
                            assert base != null;

                            final TextView textView = (TextView) base.findViewById(R.id.poi_text_content);
                            assert textView != null;
                            textView.setText(message.getText());

                            if (odd) {
                                base.setBackgroundColor(altColor);
                            }

                            stickContainer.addView(base);
                        }
                    }
                }

            }

            return root;
        }

        @Override
        public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
            // Each page's key object is its view, so identity comparison is enough.
            return view == object;
        }

        /**
         * Takes the newest recycled page, or null when none is left, so getView inflates a new
         * one, then adds it to the pager filling both dimensions.
         */
        @Override
        public Object instantiateItem(@NotNull ViewGroup container, int position) {
            final View item = getView(position, mRecycle.poll(), container);
            container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return item;
        }


        @Override
        public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object item) {
            // Only views are handled, which every object returned by instantiateItem is; the
            // removed view is pushed for reuse, not thrown away.
            if (item instanceof View) {
                final View view = (View) item;
                container.removeView(view);
                mRecycle.push(view);
            }
        }

    }

}
