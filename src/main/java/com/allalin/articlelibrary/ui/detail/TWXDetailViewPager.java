/*
 * Pages through content items held by a TWXDetailViewPagerAdapter, which is created on the first
 * reloadData call and afterwards only receives new item lists. Navigation goes by position in
 * goToPage or by an item map's "id" entry in goToItem; both move the pager and, when that page's
 * fragment is a TWXDetailPageArticle, scroll it to the given inner page. Fragment lookups return
 * null when the adapter holds no live fragment at that position. Paging is switched through
 * isPagingEnabled, with defaultPagingEnabled as the value resetPagingEnabled restores, and
 * onNewPage loads the fragment at the new position while unloading every other live one.
 */
package com.allalin.articlelibrary.ui.detail;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage;
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle;
import com.allalin.pageslibrary.views.viewpager.TWXViewPager;

import java.util.List;
import java.util.Map;

public final class TWXDetailViewPager extends TWXViewPager {
    private TWXDetailViewPagerAdapter adapter;
    private boolean defaultPagingEnabled = true;

    public TWXDetailViewPager(Context context) {
        super(context, 0);
    }

    @Override
    public TWXDetailViewPagerAdapter getAdapter() {
        return adapter;
    }

    private int getItemIndex(String contentitemId) {
        // Linear search by the "id" entry of each item map; returns -1 when nothing matches or
        // there is no adapter yet.
        for (int i = 0; adapter != null && i < adapter.getItems().size(); i++) {
            Map<String, String> dictionary = adapter.getItems().get(i);
            String itemId = dictionary.get("id");
            TWXLogger.debug("TWX INDEX OF DETAIL" + i + ":" + contentitemId + "==" + itemId);
            // contentitemId must be non-null because equals is called on it; a map with a null
            // "id" simply never matches.
            if (contentitemId.equals(itemId)) {
                return i;
            }
        }

        return -1;
    }

    public boolean goToPage(int page, int scrollTo, boolean animated) {
        // Without an adapter the count is 0, so every page number is rejected.
        int count = this.getAdapter() != null ? this.getAdapter().getCount() : 0;

        if (page < 0 || page >= count) {
            return false;
        } else {
            this.setCurrentItem(page, animated);
            // The fragment is looked up after setCurrentItem; if the adapter has not created it
            // yet the lookup gives null and no scroll happens.
            TWXDetailPage fragment = this.getDetailPage(page);
            if (fragment != null && fragment instanceof TWXDetailPageArticle) {
                ((TWXDetailPageArticle) fragment).scrollToPage(scrollTo);
            }

            return true;
        }
    }

    public boolean goToItem(String itemId, int pageNumber, boolean animated) {
        int index = this.getItemIndex(itemId);
        int count = this.getAdapter() != null ? this.getAdapter().getCount() : 0;

        // An unknown id gives -1 and returns false; e.g. items with ids a, b, c and itemId b
        // select index 1.
        if (index < 0 || index >= count) {
            return false;
        } else {
            this.setCurrentItem(index, animated);
            TWXDetailPage detailFragment = this.getDetailPage(index);
            if (detailFragment instanceof TWXDetailPageArticle) {
                ((TWXDetailPageArticle) detailFragment).scrollToPage(pageNumber);
            }

            return true;
        }
    }

    public void reloadData(FragmentManager fragmentManager, TWXProject project, TWXCollection collection, TWXCollectionStyle style, List<Map<String, String>> items, String contentItemId, int pageNumber) {
        try {
            if (this.adapter == null) {
                // Project, collection, style, start item and page number are fixed by this first
                // call; later calls only replace the item list.
                this.adapter = new TWXDetailViewPagerAdapter(fragmentManager, project, collection, style, items, contentItemId, pageNumber);
                this.setAdapter(this.adapter);
            }

            adapter.setItems(items);
        } catch (Exception e) {
            TWXLogger.error(e);
        }
    }

    public void setDefaultPagingEnabled(boolean enabled) {
        this.defaultPagingEnabled = enabled;
    }

    public void resetPagingEnabled() {
        // Restores the value given by setDefaultPagingEnabled, which is true unless changed.
        this.isPagingEnabled = this.defaultPagingEnabled;
    }

    public TWXDetailPage getCurrentDetailPage() {
        return this.getAdapter() != null ? this.getAdapter().getFragmentByPosition(this.getCurrentItem()) : null;
    }

    private TWXDetailPage getDetailPage(int pageNumber) {
        return this.adapter == null ? null : this.adapter.getFragmentByPosition(pageNumber);
    }

    public TWXContentItem getCurrentContentItem() {
        return this.getContentItem(this.getCurrentItem());
    }

    public TWXContentItem getContentItem(int pageNumber) {
        if (this.adapter == null) {
            return null;
        } else {
            TWXDetailPage fragment = this.getDetailPage(pageNumber);
            return fragment != null ? fragment.getContentItem() : null;
        }
    }

    public List<Map<String, String>> getItems() {
        return this.adapter != null ? this.adapter.getItems() : null;
    }

    @Override
    public void enable() {
        this.isPagingEnabled = true;
    }

    @Override
    public void disable() {
        this.isPagingEnabled = false;
    }

    @Override
    public void onNewPage(int position) {
        // Requires an adapter; only fragments still registered in its sparse array are visited, so
        // destroyed pages get no unload call.
        for (int i = 0; i < adapter.getFragments().size(); i++) {
            Fragment fragment = adapter.getFragments().valueAt(i);

            if (fragment instanceof TWXDetailPage) {
                TWXDetailPage page = (TWXDetailPage) fragment;

                if (page.getPosition() == position) {
                    page.onLoad();
                } else {
                    page.onUnload();
                }
            }
        }
    }

    public boolean isFragmentVisible(TWXDetailPage fragment) {
        // Compares the fragment's own stored position with the pager's current item.
        return fragment.getPosition() == this.getCurrentItem();
    }
}
