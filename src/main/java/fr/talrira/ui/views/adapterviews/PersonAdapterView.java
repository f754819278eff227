/*
 * Binds a person entry by running the base binding, then adjusting the controls that only a person
 * row has. The user's own entry (isSelf) gets a visibility switch styled from its
 * visible-to-others status, while other people get the chat control and an activity badge based on
 * their last activity. The subtitle is the social status text or "-". Label ratings are always
 * empty, so that row stays hidden. In list mode the location line of the own entry states whether
 * it is visible to others. The default picture is a local account icon rather than a remote image.
 */
package fr.talrira.ui.views.adapterviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fr.talrira.core.App;
import fr.talrira.core.NotNull;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Person;
import fr.talrira.ui.R;
import fr.talrira.ui.widgets.RequestFixedWidthImageView;

@SuppressLint("ViewConstructor")
public class PersonAdapterView extends ItemAdapterView<Person.Overview> {
    public PersonAdapterView(@NotNull Context context, boolean grid, boolean fixedRowHeight) {
        super(context, grid, fixedRowHeight);
    }

    @Override
    public PersonAdapterView inflate() {
        // These person layouts must still carry the ids the base doLink expects, plus
        // visibility_switch, chat and activity_indicator.
        inflate(this.getContext(), mGrid ? R.layout.listing_grid_person : R.layout.listing_list_person, this);
        return this;
    }

    @Override
    protected String getSubtitle(@NotNull Person.Overview item) {
        // A null or empty status becomes "-", so this subtitle is never null and the base never
        // hides it.
        String status = item.getSocialStatus().getStatus();
        if (status == null || status.length() == 0) {
            status = "-";
        }
        return status;
    }

    @NotNull
    @Override
    protected Item.LabelRating[] getLabelRatings(@NotNull Person.Overview item) {
        // An empty array makes the base hide the label ratings row.
        return new Item.LabelRating[0];
    }

    @Override
    protected void doLink(@NotNull Person.Overview item, int position, boolean pager, boolean fixedRowHeight) {
        // The base binding runs first, so each background set below overrides the one it chose.
        super.doLink(item, position, pager, fixedRowHeight);

        View visibilityLabelView = this.findViewById(R.id.visibility_label);

        FrameLayout switchView = (FrameLayout)this.findViewById(R.id.visibility_switch);
        assert switchView != null;

        View pv = this.findViewById(R.id.chat);
        assert pv != null;

        ImageView badgeIV = (ImageView)this.findViewById(R.id.activity_indicator);
        assert badgeIV != null;

        String source = App.get().getSource();
        if (item.isSelf()) {
            pv.setVisibility(GONE);
            if (visibilityLabelView != null) {
                visibilityLabelView.setVisibility(VISIBLE);
            }
            switchView.setVisibility(VISIBLE);

            // The selected state, badge, tint and knob side all follow isVisibleToOthers. Visible
            // gives a green badge, a green-tinted track and right gravity; hidden gives a gray
            // badge, no tint and left gravity.
            boolean selected = item.getSocialStatus().isVisibleToOthers();
            switchView.setSelected(selected);
            badgeIV.setImageResource(selected ? R.drawable.activity_green_badge : R.drawable.activity_gray_badge);
            Drawable background = switchView.getBackground();
            assert background != null;
            // Passing null removes a tint left on the drawable by an earlier bind of a visible
            // entry.
            background.setColorFilter(selected ? new PorterDuffColorFilter(0xFF40C080, PorterDuff.Mode.SRC_ATOP) : null);
            switchView.setForegroundGravity(selected ? Gravity.RIGHT : Gravity.LEFT);
            // Outside a pager, the own row takes the alternate colour whatever its position, in
            // grid mode as well.
            if (pager) {
                this.setBackgroundColor(0xFFF4F4F4);
            }
            else {
                this.setBackgroundColor(App.Colors.ALTERNATE.getColor(source));
            }
        }
        else {
            pv.setVisibility(VISIBLE);
            if (visibilityLabelView != null) {
                visibilityLabelView.setVisibility(GONE);
            }
            switchView.setVisibility(GONE);

            // Active means the last activity was at most 3,600,000 ms (one hour) ago: 59 minutes
            // gives the green badge and 61 minutes the orange one.
            boolean active = System.currentTimeMillis() - item.getLastActivityTime() <= 3600000;
            badgeIV.setImageResource(active ? R.drawable.activity_green_badge : R.drawable.activity_orange_badge);
            if (!mGrid) {
                if (pager) {
                    this.setBackgroundColor(0xFFF4F4F4);
                }
                else {
                    this.setBackgroundColor(Color.WHITE);
                }
            }
            else {
                // A recycled cell drops the colour that the own entry gave it.
                this.setBackgroundResource(0);
            }
        }
    }

    @Override
    protected String getLocation(@NotNull Person.Overview item, @NotNull Resources res, @NotNull TextView view) {
        String locationText;
        // In list mode the own entry shows its visibility status in place of a distance. Grid
        // cells and other people get the base distance text.
        if (!mGrid && item.isSelf()) {
            boolean selected = item.getSocialStatus().isVisibleToOthers();
            locationText = res.getString(selected ? R.string.visible_to_others : R.string.hidden_to_others);
        }
        else {
            locationText = super.getLocation(item, res, view);
        }
        return locationText;
    }

    @Override
    protected void loadDefaultImage(@NotNull RequestFixedWidthImageView imageView) {
        // Sets a local icon at once instead of fetching the default URL.
        imageView.setImageResource(R.drawable.ic_account);
    }
}
