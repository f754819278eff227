/*
 * Binds a route entry through its own doLink, which replaces the base one entirely. Because of
 * this, the base hooks getName, getSubtitle, getLocation and loadImage do not run for routes. It
 * fills the title and catchphrase, the star rating and count, and a distance from the current
 * device location. It also fills up to three transport slots, each with an icon, a duration and a
 * coloured difficulty, then the route length and the list background. The layout depends on both
 * constructor flags: grid, a short list when mFixedRowHeight is set, or the full list.
 */
package fr.talrira.ui.views.adapterviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.talrira.core.App;
import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.formatters.Times;
import fr.talrira.core.types.Route;
import fr.talrira.ui.R;
import fr.talrira.ui.widgets.RequestFixedWidthImageView;

@SuppressLint("ViewConstructor")
public class RouteAdapterView extends ItemAdapterView<Route.Overview> {
    /**
     * Text colours for the difficulty label of each transport slot, parsed once when the class
     * loads.
     */
    private static final int COLOR_EASY = Color.parseColor("#ff408000");
    private static final int COLOR_MEDIUM = Color.parseColor("#ffff8000");
    private static final int COLOR_HARD = Color.parseColor("#ffff0000");

    public RouteAdapterView(@NotNull Context context, boolean grid, boolean fixedRowHeight) {
        super(context, grid, fixedRowHeight);
    }

    @Override
    public RouteAdapterView inflate() {
        Context context = this.getContext();
        assert context != null;
        // Grid takes precedence over mFixedRowHeight, so the short list layout applies only to
        // non-grid views with fixed row height.
        inflate(context, mGrid ? R.layout.listing_grid_route : mFixedRowHeight ? R.layout.listing_list_route_short : R.layout.listing_list_route, this);
        return this;
    }

    @Override
    protected void doLink(@NotNull Route.Overview item, int position, boolean pager, boolean fixedRowHeight) {
        // The source is read here only to pick the alternate row colour at the end.
        String source = item.getSource();

        Resources res = this.getResources();
        assert res != null;

        //
        // Title
        //

        TextView tv = (TextView)this.findViewById(R.id.title);
        assert tv != null;
        tv.setText(item.getName());

        //
        // Subtitle
        //

        tv = (TextView)this.findViewById(R.id.subtitle);
        assert tv != null;
        // The catchphrase takes the place of the base date range, and the subtitle's visibility is
        // not changed here.
        tv.setText(item.getCatchphrase());

        //
        // Rating
        //

        View ratingsSeparatorView = this.findViewById(R.id.ratings_separator);
        ImageView iv = (ImageView)this.findViewById(R.id.rating);
        assert iv != null;
        TextView ratingCountTV = (TextView)this.findViewById(R.id.rating_count);
        assert ratingCountTV != null;

        // Follows the base rating rules. Zero keeps a blank slot of the image's size and collapses
        // the separator and count, while 1 to 5 pick the small images in the grid and the medium
        // ones in the list.
        int rating = item.getRating();
        if (rating == 0) {
            iv.setVisibility(INVISIBLE);
            if (ratingsSeparatorView != null) {
                ratingsSeparatorView.setVisibility(GONE);
            }
            ratingCountTV.setVisibility(GONE);
        }
        else {
            boolean small = mGrid;
            iv.setVisibility(VISIBLE);
            if (ratingsSeparatorView != null) {
                ratingsSeparatorView.setVisibility(VISIBLE);
            }
            switch (rating) {
                case 1:
                    iv.setImageResource(small ? R.drawable.rating_1_small : R.drawable.rating_1_medium);
                    break;
                case 2:
                    iv.setImageResource(small ? R.drawable.rating_2_small : R.drawable.rating_2_medium);
                    break;
                case 3:
                    iv.setImageResource(small ? R.drawable.rating_3_small : R.drawable.rating_3_medium);
                    break;
                case 4:
                    iv.setImageResource(small ? R.drawable.rating_4_small : R.drawable.rating_4_medium);
                    break;
                case 5:
                    iv.setImageResource(small ? R.drawable.rating_5_small : R.drawable.rating_5_medium);
                    break;
            }

            int ratingCount = item.getRatingCount();
            if (ratingCount == 0) {
                ratingCountTV.setVisibility(GONE);
            }
            else {
                ratingCountTV.setVisibility(VISIBLE);
                // For 12 ratings, the grid shows the number_of_ratings plural and the list shows
                // "(12)".
                ratingCountTV.setText(mGrid ? res.getQuantityString(R.plurals.number_of_ratings, ratingCount, ratingCount) : "(" + ratingCount + ")");
            }
        }

        //
        // Location
        //

        View vv = null;
        View distanceSeparatorView = this.findViewById(R.id.distance_separator);
        tv = (TextView)this.findViewById(R.id.location);
        assert tv != null;
        // An optional label, shown and hidden together with the distance and its separator.
        View view = this.findViewById(R.id.location_label);
        Location location = Locations.LISTENER.getLocationOrOverride();
        float latitude = item.getLatitude();
        float longitude = item.getLongitude();
        // NaN in either coordinate means the route has no position, so the whole distance group
        // collapses.
        if (Float.isNaN(latitude) || Float.isNaN(longitude)) {
            tv.setVisibility(GONE);
            if (view != null) {
                view.setVisibility(GONE);
            }
            if (distanceSeparatorView != null) {
                distanceSeparatorView.setVisibility(GONE);
            }
        }
        else {
            tv.setVisibility(VISIBLE);
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
            if (distanceSeparatorView != null) {
                distanceSeparatorView.setVisibility(VISIBLE);
            }
            float[] results = new float[1];
            // The distance in metres from the current or overridden location to the route point
            // lands in results[0], and is then formatted into the distance_away string.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
            float distance = results[0];
            tv.setText(res.getString(R.string.distance_away, Locations.formatDistance(distance)));
        }

        //
        // Transportations
        //

        int[] ivIDs = {R.id.transportation_img1, R.id.transportation_img2, R.id.transportation_img3};
        int[] vvIDs = {R.id.transportation_text1, R.id.transportation_text2, R.id.transportation_text3};
        Route.Transportation[] transportations = item.getTransportations();
        // Slots beyond the route's transports are hidden. Two transports fill slots 0 and 1 and
        // hide slot 2, and any transport past the third is not shown.
        for (int index = 0; index < 3; index++) {
            iv = (RequestFixedWidthImageView)this.findViewById(ivIDs[index]);
            assert iv != null;

            vv = this.findViewById(vvIDs[index]);
            assert vv != null;
            if (transportations.length <= index) {
                iv.setVisibility(GONE);
                vv.setVisibility(GONE);
            }
            else {
                Route.Transportation transportation = transportations[index];
                assert transportation != null;
                ((RequestFixedWidthImageView)iv).setBitmapAsync(transportation.getImageUrl(), false);
                iv.setVisibility(VISIBLE);
                // Duration and difficulty are looked up inside this slot's holder, because each
                // holder uses the same child ids.
                tv = (TextView)vv.findViewById(R.id.duration);
                assert tv != null;
                tv.setText(Times.formatDuration(transportation.getDuration()));
                tv = (TextView)vv.findViewById(R.id.difficulty);
                assert tv != null;
                switch (transportation.getDifficulty()) {
                    case EASY:
                        tv.setText(R.string.easy);
                        tv.setTextColor(COLOR_EASY);
                        break;
                    case MEDIUM:
                        tv.setText(R.string.medium);
                        tv.setTextColor(COLOR_MEDIUM);
                        break;
                    case HARD:
                        tv.setText(R.string.hard);
                        tv.setTextColor(COLOR_HARD);
                        break;
                    // Any other difficulty value leaves the label empty.
                    default:
                        tv.setText("");
                        break;
                }
                vv.setVisibility(VISIBLE);
            }
        }

        //
        // Length
        //

        tv = (TextView)this.findViewById(R.id.length);
        assert tv != null;
        float length = item.getLength();
        // A positive length shows the formatted distance. Zero or less blanks the text, and in
        // list mode the parent row becomes INVISIBLE so its space is kept. Grid cells change only
        // the text.
        if (length > 0) {
            if (!mGrid) {
                vv = (View)tv.getParent();
                assert vv != null;
                vv.setVisibility(VISIBLE);
            }
            tv.setText(Locations.formatDistance(length));
        }
        else {
            if (!mGrid) {
                vv = (View)tv.getParent();
                assert vv != null;
                vv.setVisibility(INVISIBLE);
            }
            tv.setText("");
        }

        //
        // Background color
        //

        if (!mGrid) {
            if (pager) {
                this.setBackgroundColor(0xFFF4F4F4);
            }
            else if (position % 2 != 0) {
                this.setBackgroundColor(App.Colors.ALTERNATE.getColor(source));
            }
            else {
                this.setBackgroundColor(Color.WHITE);
            }
        }
    }
}
