/*
 * Builds one fragment per item map, choosing the page class from the map's "contentType" and
 * passing along project, collection, style and the "id". Each fragment built by getItem is
 * recorded in a SparseArray by position and removed in destroyItem, so lookups by position or by
 * id only find pages that are currently alive. The start item id is consumed the first time its
 * page is built, so only that page opens at startNumber. setItems swaps the list and, since
 * getItemPosition returns POSITION_NONE, makes the pager rebuild its pages; failures in
 * instantiateItem and getItem are logged and replaced by a blank Fragment.
 */
package com.allalin.articlelibrary.ui.detail;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageImage;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageMovie;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageWebviewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class TWXDetailViewPagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<TWXDetailPage> views;
    /**
     * Live TWXDetailPage fragments keyed by pager position; filled in getItem and cleared in
     * destroyItem.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private List<Map<String, String>> items;
    private TWXProject project;
    private TWXCollection collection;
    private TWXCollectionStyle style;
    private String startItemId;
    /**
     * Inner page number given to the article page of the start item.
     */
    private final int startNumber;

    public TWXDetailViewPagerAdapter(FragmentManager fm, TWXProject project, TWXCollection collection, TWXCollectionStyle style, List<Map<String, String>> items, String startItemId, int startNumber) {
        super(fm);
        this.items = items;
        this.project = project;
        this.collection = collection;
        this.style = style;
        this.startItemId = startItemId;
        this.startNumber = startNumber;
    }

    @Override
    public int getCount() {
        // items must be non-null here, as the count is read straight from the list.
        return this.items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        try {
            return super.instantiateItem(container, position);
        } catch (Exception e) {
            TWXLogger.error(e);
        }

        return new Fragment();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Dropping the entry keeps lookups from returning a fragment the pager has destroyed.
        this.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    private int getPositionForItem(String itemId) {
        for (int i = 0; i < this.items.size(); i++) {
            String id = this.items.get(i).get("id");
            // Objects.equals tolerates null on either side; the first match wins, so with
            // duplicate ids the lower position is used.
            if (Objects.equals(id, itemId)) {
                return i;
            }
        }

        return -1;
    }

    public TWXDetailPage getFragmentByItemId(String itemId) {
        int index = this.getPositionForItem(itemId);
        // Returns null when the id is absent, or its page is not alive or not a TWXDetailPage.
        return index >= 0 && index < this.items.size() && this.fragments.get(index) instanceof TWXDetailPage ? (TWXDetailPage) this.fragments.get(index) : null;
    }

    @Nullable
    public TWXDetailPage getFragmentByPosition(int position) {
        return position >= 0 && position < this.items.size() && this.fragments.get(position) instanceof TWXDetailPage ? (TWXDetailPage) this.fragments.get(position) : null;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        try {
            String itemId = this.items.get(position).get("id");
            String contentType = this.items.get(position).get("contentType");
            TWXDetailPage fragment = null;

            // A map with no content type gets a blank Fragment that is not recorded in fragments.
            if (contentType == null) {
                return new Fragment();
            }

            int startNumber = 0;

            // Only the first page created for the start item opens at the requested page number
            if (itemId != null && itemId.equals(this.startItemId)) {
                // E.g. with startNumber 5, the first article built for that id gets 5; when the
                // page is rebuilt after setItems, it gets 0.
                this.startItemId = null;
                startNumber = this.startNumber;
            }

            try {
                // Matching ignores case; only articles receive startNumber, and any type other
                // than the three named ones opens in TWXDetailPageWebviewer.
                if (contentType.equalsIgnoreCase("indesign-article")) {
                    fragment = TWXDetailPageArticle.newInstance(position, this.project, this.collection, this.style, itemId, startNumber);
                } else if (contentType.equalsIgnoreCase("image")) {
                    fragment = TWXDetailPageImage.newInstance(position, this.project, this.collection, this.style, itemId);
                } else if (contentType.equalsIgnoreCase("movie")) {
                    fragment = TWXDetailPageMovie.newInstance(position, this.project, this.collection, this.style, itemId);
                } else {
                    fragment = TWXDetailPageWebviewer.newInstance(position, this.project, this.collection, this.style, itemId);
                }
            } catch (Exception e) {
                TWXLogger.error(e);
            }

            if (fragment != null) {
                this.fragments.put(position, fragment);
                return fragment;
            }
        } catch (Exception e) {
            TWXLogger.error(e);
        }

        return new Fragment();
    }

    public SparseArray<Fragment> getFragments() {
        return this.fragments;
    }

    public List<Map<String, String>> getItems() {
        return this.items;
    }

    public void setItems(List<Map<String, String>> items) {
        // The list is kept by reference and must be non-null, since getCount and the id lookups
        // read it directly.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is rebuilt after setItems, so no page keeps showing an item of the old list.
        return POSITION_NONE;
    }
}
