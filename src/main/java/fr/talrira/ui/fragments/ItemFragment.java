package fr.talrira.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.talrira.core.Bundleable;
import fr.talrira.core.NotNull;
import fr.talrira.core.Selection;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.People;
import fr.talrira.core.types.Pictures;
import fr.talrira.core.types.Route;
import fr.talrira.core.types.Web;
import fr.talrira.ui.views.ListingView;
import fr.talrira.ui.views.PeopleView;
import fr.talrira.ui.widgets.RequestFixedWidthImageView;

/**
 * Shows one detailed item, which it keeps in its arguments (the item's bundle).
 */
public class ItemFragment<T extends Item.Detailed> extends Fragment {
    private T mItem;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItem = (T) Bundleable.Extractor.fromBundle(getArguments());
    }

    /**
     * People show in a PeopleView, any other listing (a route too) in a ListingView, a web item
     * in a WebView, pictures one under the other; anything else by its name.
     */
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mItem instanceof People.Detailed) {
            return new PeopleView(getActivity(), (People.Detailed) mItem, (ItemFragment<People.Detailed>) this);
        } else if (mItem instanceof Listing.Detailed) {
            if (mItem instanceof Route.Section) {
                Selection.MANAGER.setRouteSection((Route.Section) mItem);
            }
            return new ListingView(getActivity(), (Listing.Detailed) mItem, this);
        } else if (mItem instanceof Web.Prebuilt) {
            final WebView webView = new WebView(getActivity());
            webView.loadUrl(((Web.Prebuilt) mItem).getUrl());
            return webView;
        } else if (mItem instanceof Pictures.Detailed) {
            final LinearLayout pictures = new LinearLayout(getActivity());
            pictures.setOrientation(LinearLayout.VERTICAL);
            for (String url : ((Pictures.Detailed) mItem).getPictureUrls()) {
                final RequestFixedWidthImageView picture = new RequestFixedWidthImageView(getActivity());
                pictures.addView(picture);
                picture.setBitmapAsync(url, false);
            }
            final ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(pictures);
            return scrollView;
        }
        final TextView name = new TextView(getActivity());
        name.setText(mItem.getName());
        return name;
    }

    /**
     * @param locked true while a detail pager covers the item: its options are hidden.
     */
    public void setOptionsLocked(final boolean locked) {
        setMenuVisibility(!locked);
    }
}
