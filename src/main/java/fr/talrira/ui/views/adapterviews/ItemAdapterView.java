/*
 * Renders one listing entry as a view group with a single child. inflate adds a grid or list
 * layout chosen by the constructor flag, and onMeasure and onLayout pass the group's whole size
 * straight to that child. Callers bind data through link, which casts the entry to the view's item
 * type and hands it to doLink. doLink fills the title, subtitle, deals marker, rating, location,
 * label ratings and image, then picks a list background. Subclasses change the text through the
 * protected get hooks and the image through loadImage and loadDefaultImage, or replace doLink
 * outright. inflate must run before link, because each view lookup expects the inflated child.
 */
package fr.talrira.ui.views.adapterviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.talrira.core.App;
import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.formatters.Dates;
import fr.talrira.core.formatters.Text;
import fr.talrira.core.types.Item;
import fr.talrira.ui.R;
import fr.talrira.ui.widgets.RequestFixedWidthImageView;

/**
 * Only code constructors exist, so the lint check for a layout-inflation constructor is
 * suppressed.
 */
@SuppressLint("ViewConstructor")
public class ItemAdapterView<T extends Item.Overview> extends ViewGroup {
    /**
     * True selects the grid layout and the small rating images, and leaves the background alone.
     * False selects the list layout and its alternating row colours.
     */
    protected final boolean mGrid;
    /**
     * Kept for subclasses to choose a layout; RouteAdapterView uses it to pick a shorter list row.
     * It is separate from the fixedRowHeight argument passed to each link call.
     */
    protected final boolean mFixedRowHeight;

    public ItemAdapterView(@NotNull Context context) {
        // Defaults to the list layout with fixed row height.
        this(context, false, true);
    }

    public ItemAdapterView(@NotNull Context context, boolean grid, boolean fixedRowHeight) {
        super(context);
        mGrid = grid;
        mFixedRowHeight = fixedRowHeight;
    }

    public ItemAdapterView<T> inflate() {
        // Attaches the inflated layout under this group as its only child, and returns this so
        // construction and inflation can be chained.
        inflate(getContext(), mGrid ? R.layout.listing_grid_item : R.layout.listing_list_item, this);
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This view group always contains only one child view
        View v = getChildAt(0);
        assert v != null;
        // Positions are in the group's own coordinates, so the child starts at 0,0 and spans r - l
        // by b - t.
        v.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view group always contains only one child view
        View v = getChildAt(0);
        assert v != null;
        // The parent's specs pass through unchanged, so the group takes exactly the child's
        // measured size.
        v.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    @SuppressWarnings("unchecked")
    public final void link(Item.Overview item, int position, boolean pager, boolean fixedRowHeight) {
        // The caller must pass an entry that matches this view's item type. Through erasure this
        // cast checks nothing, so a mismatch surfaces as a ClassCastException only once an
        // overriding subclass method receives the entry.
        this.doLink((T)item, position, pager, fixedRowHeight);
    }

    @NotNull
    protected String getName(@NotNull T item) {
        return item.getName();
    }

    /**
     * Returns null when Dates.format yields null, which makes doLink hide the subtitle. Otherwise
     * it returns the formatted start-to-end range with its first letter capitalised.
     */
    protected String getSubtitle(@NotNull T item) {
        long startTime = item.getStartTime();
        long endTime = item.getEndTime();
        Resources res = this.getResources();
        assert res != null;
        String text = Dates.format(res, startTime, endTime);
        return text == null ? null : Text.capitalizeFirstLetter(text);
    }

    /**
     * When either coordinate is NaN, it returns the bare location name, which may be null and then
     * hides the view. Otherwise it measures the straight-line distance from the current or
     * overridden device location, formats it into the distance_away string, and appends the name
     * in brackets.
     */
    protected String getLocation(@NotNull T item, @NotNull Resources res, @NotNull TextView view) {
        String locationName = item.getLocationName();

        Location location = Locations.LISTENER.getLocationOrOverride();
        float latitude = item.getLatitude();
        float longitude = item.getLongitude();
        String locationText;
        if (Float.isNaN(latitude) || Float.isNaN(longitude)) {
            locationText = locationName;
        } else {
            float[] results = new float[1];
            // distanceBetween writes the distance in metres into results[0]. A one-element array
            // is enough because no bearings are requested.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
            float distance = results[0];
            assert res != null;
            locationText = res.getString(R.string.distance_away, Locations.formatDistance(distance));
            float availableWidthDp = 92;
            // Converts dp to pixels for the bracketed name alone: 92 dp at density 2.0 gives 184
            // px. The name is cut with an end ellipsis as measured with the target view's paint,
            // and the distance text does not count against this width.
            float availableWidth = availableWidthDp * res.getDisplayMetrics().density;
            if (locationName != null) {
                locationText += " (" + TextUtils.ellipsize(locationName, view.getPaint(), availableWidth, TextUtils.TruncateAt.END) + ")";
            }
        }
        return locationText;
    }

    /**
     * Hook for subclasses to dim the subtitle; the base keeps it fully opaque. It is applied only
     * when a subtitle is shown.
     */
    protected float getSubtitleAlpha() {
        return 1.0f;
    }

    @NotNull
    protected Item.LabelRating[] getLabelRatings(@NotNull T item) {
        return item.getLabelRatings();
    }

    /**
     * Sets visibility both ways for each part, so a recycled row never keeps state from its
     * previous entry. The deals, rating, ratings separator and label ratings views are checked for
     * null because a layout may omit them. The title, subtitle, location and image views are
     * expected to exist.
     */
    protected void doLink(@NotNull T item, int position, boolean pager, boolean fixedRowHeight) {
        String source = item.getSource();

        TextView tv = (TextView)this.findViewById(R.id.title);
        assert tv != null;
        tv.setText(this.getName(item));

        tv = (TextView)this.findViewById(R.id.subtitle);
        assert tv != null;
        String subtitle = this.getSubtitle(item);
        if (subtitle == null) {
            tv.setVisibility(GONE);
        }
        else {
            tv.setVisibility(VISIBLE);
            tv.setText(subtitle);
            tv.setAlpha(this.getSubtitleAlpha());
        }

        View vv = this.findViewById(R.id.deals);
        if (vv != null) {
            vv.setVisibility(item.hasDeals() ? VISIBLE : GONE);
        }

        Resources res = this.getResources();
        assert res != null;

        // A non-zero sticker resource takes the place of the star image and hides the rating
        // count.
        ImageView iv = (ImageView)this.findViewById(R.id.rating);
        if (iv != null) {
            int stickerImageResId = item.getStickerImageResourceId();
            View ratingsSeparatorView = this.findViewById(R.id.ratings_separator);
            TextView ratingCountTV = (TextView)this.findViewById(R.id.rating_count);
            assert ratingCountTV != null;

            if (stickerImageResId != 0) {
                ratingCountTV.setVisibility(GONE);
                iv.setVisibility(VISIBLE);
                iv.setImageResource(stickerImageResId);
            }
            else {
                int rating = item.getRating();
                // Zero means unrated. INVISIBLE keeps the image's space in the layout, while the
                // separator and the count collapse.
                if (rating == 0) {
                    iv.setVisibility(INVISIBLE);
                    if (ratingsSeparatorView != null) {
                        ratingsSeparatorView.setVisibility(GONE);
                    }
                    ratingCountTV.setVisibility(GONE);
                }
                else {
                    // Grid cells use the small star images and list rows the medium ones.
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
                        // For a count of 12, the grid shows the number_of_ratings plural for 12,
                        // while the list shows "(12)".
                        ratingCountTV.setText(mGrid ? res.getQuantityString(R.plurals.number_of_ratings, ratingCount, ratingCount) : "(" + ratingCount + ")");
                    }
                }
            }
        }

        tv = (TextView)this.findViewById(R.id.location);
        assert tv != null;
        // The target TextView is passed so getLocation can measure the name with this view's
        // paint.
        String location = this.getLocation(item, res, tv);
        if (location == null) {
            tv.setVisibility(GONE);
        }
        else {
            tv.setText(location);
            tv.setVisibility(VISIBLE);
        }

        TextView labelRatingsTV = (TextView)this.findViewById(R.id.label_ratings);
        if (labelRatingsTV != null) {
            // Cleared before the length check, so a hidden row holds no leftover symbols.
            labelRatingsTV.setText(null);
            Item.LabelRating[] labelRatings = this.getLabelRatings(item);
            if (labelRatings.length == 0) {
                labelRatingsTV.setVisibility(GONE);
            }
            else {
                labelRatingsTV.setVisibility(VISIBLE);
                StringBuilder sb = new StringBuilder();
                // Each label adds its symbol character repeated rating times. Labels with
                // characters a and b and ratings 2 and 1 give "aab", and a rating of zero or less
                // adds nothing.
                for (Item.LabelRating labelRating : labelRatings) {
                    char imageChar = labelRating.getImageChar();
                    int rating = labelRating.getRating();
                    for (int ri = 0; ri < rating; ri++) {
                        sb.append(imageChar);
                    }
                }
                labelRatingsTV.setText(sb.toString());
            }
        }

        RequestFixedWidthImageView imageView = (RequestFixedWidthImageView)this.findViewById(R.id.image);
        assert imageView != null;
        this.loadImage(imageView, item);

        // Grid cells keep their layout background. List rows use a fixed colour in a pager;
        // otherwise odd positions take the source's alternate colour and even ones white, so
        // positions 0, 1 and 2 give white, alternate, white.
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

    protected void loadDefaultImage(@NotNull RequestFixedWidthImageView imageView) {
        // Fetches the app-wide default image URL; subclasses may override this to set a local
        // drawable instead.
        imageView.setBitmapAsync(App.Images.DEFAULT.getUrl(), false);
    }

    protected void loadImage(@NotNull RequestFixedWidthImageView imageView, @NotNull T item) {
        String imageUrl = item.getImageUrl();
        // Clearing the old drawable first keeps a recycled view from showing the previous entry's
        // picture while the new one loads.
        imageView.setImageDrawable(null);
        // A null or empty URL, or one ending in "/", falls back to the default image.
        if (imageUrl == null || imageUrl.length() == 0 || imageUrl.endsWith("/")) {
            this.loadDefaultImage(imageView);
        }
        else {
            imageView.setBitmapAsync(imageUrl, true);
        }
    }
}
