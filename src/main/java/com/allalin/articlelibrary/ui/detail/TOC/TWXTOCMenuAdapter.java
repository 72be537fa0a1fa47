/*
 * Shows a paged table-of-contents list for one collection: rows come from a Room paged query and
 * each row shows a styled title, a subtitle and a cover image. updateCollection builds the query
 * through the database helper, observes the resulting LiveData and passes each new PagedList to
 * submitList, where the DiffUtil callback decides which rows rebind. Tapping a row passes its
 * content item to the listener given at construction. The project given to the constructor decides
 * whether cover URLs are requested online or offline, while the project passed to updateCollection
 * only filters the query.
 */
package com.allalin.articlelibrary.ui.detail.TOC;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;
import com.allalin.articlelibrary.ui.base.TWXTopCropImageView;
import com.allalin.articlelibrary.util.categories.TWXString;

import java.io.File;
import java.util.Objects;

public final class TWXTOCMenuAdapter extends PagedListAdapter<TWXContentItemWithRelation, TWXTOCMenuAdapter.MenuViewHolder> {
    /**
     * Set only in the constructor and read when binding cover images; updateCollection does not
     * replace it.
     */
    private TWXProject project;
    private MenuItemSelectedListener menuItemSelectedListener;
    private final Context context;
    /**
     * LiveData from the latest updateCollection result, kept so the next result can detach its
     * observers; it is null until the first result arrives.
     */
    private LiveData<PagedList<TWXContentItemWithRelation>> observedItems;

    public TWXTOCMenuAdapter(Context context, MenuItemSelectedListener menuItemSelectedListener, TWXProject project) {
        super(new DiffUtil.ItemCallback<TWXContentItemWithRelation>() {
            @Override
            public boolean areItemsTheSame(TWXContentItemWithRelation oldItem, TWXContentItemWithRelation newItem) {
                // Identity is the content item's id, so an item that moves in the list keeps its
                // row instead of being removed and inserted again.
                return oldItem.item.getId().equals(newItem.item.getId());
            }

            @Override
            public boolean areContentsTheSame(TWXContentItemWithRelation oldItem, TWXContentItemWithRelation newItem) {
                // Contents are the texts and images a row shows from, so a changed title or cover
                // rebinds the row.
                return Objects.equals(oldItem.item.getTextLibrary(), newItem.item.getTextLibrary())
                        && Objects.equals(oldItem.item.getImageLibrary(), newItem.item.getImageLibrary());
            }
        });
        this.menuItemSelectedListener = menuItemSelectedListener;
        this.context = context;
        this.project = project;
    }

    /**
     * Builds the paged query and then observes it for as long as the owner lives. Each call stops
     * observing the query of the call before, so only the latest collection submits its list.
     */
    public void updateCollection(LifecycleOwner owner, TWXProject project, TWXCollection collection) {
        TWXDatabaseHelper.executeTask(context, new RoomCallback<LiveData<PagedList<TWXContentItemWithRelation>>>() {
            @Override
            public LiveData<PagedList<TWXContentItemWithRelation>> executeQuery(TWXDatabase database) {
                // The data source is filtered by both the project id and the collection id, and
                // the paged list loads it in pages of 50 items.
                return new LivePagedListBuilder<>(database.itemDao().getTocItemsDatasourceFromCollection(project.getId(), collection.getId()), 50).build();
            }

            @Override
            public void onResult(LiveData<PagedList<TWXContentItemWithRelation>> items) {
                if (observedItems != null) {
                    observedItems.removeObservers(owner);
                }
                observedItems = items;
                // The observer is tied to the owner's lifecycle, and submitList diffs each new
                // list against the current one with the callback given to the constructor.
                items.observe(owner, tocItems -> submitList(tocItems));
            }
        });
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.menu_toc_item_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {
        // getItem can return null for a placeholder position that is not loaded yet, and such a
        // row is left as it was last bound.
        TWXContentItemWithRelation itemWithRelation = getItem(position);

        if (itemWithRelation != null) {
            TWXContentItem item = itemWithRelation.item;
            // Only the first style of the relation is used, and with no style the text views are
            // cleared of whatever they showed for an earlier item.
            TWXItemStyle itemStyle = itemWithRelation.itemStyle.size() > 0 ? itemWithRelation.itemStyle.get(0) : null;

            // A relation with no item returns before the click listener and texts are set.
            if (item == null) {
                return;
            }

            // The listener is set again on every bind, so a recycled holder reports the item it
            // shows now, not an earlier one.
            holder.itemView.setOnClickListener(view -> menuItemSelectedListener.menuItemSelected(item));

            if (itemStyle != null && itemStyle.getTocStyle() != null) {
                // The style's title template is remapped against the item's text library by
                // TWXString.remapString, and the style's title transform is then applied; the
                // subtitle below follows the same two steps with its own template and transform.
                holder.textView.setText(itemStyle.transformString(TWXString.remapString(itemStyle.getTocStyle().getTocTitleText(), item.getTextLibrary()), itemStyle.getTocStyle().getTocTitleTextTransform()));
                holder.subtitleView.setText(itemStyle.transformString(TWXString.remapString(itemStyle.getTocStyle().getTocSubtitleText(), item.getTextLibrary()), itemStyle.getTocStyle().getTocSubtitleTextTransform()));
            } else {
                holder.textView.setText("");
                holder.subtitleView.setText("");
            }

            // Posting defers the work until the view has been laid out, so getWidth and getHeight
            // give measured sizes rather than 0; those sizes go into the cover URL, which is
            // requested online only when the project is not in offline mode.
            holder.imageView.post(() -> {
                if (project != null && !TextUtils.isEmpty(item.getCoverImageUrl(!project.isOfflineMode(), holder.imageView.getWidth(), holder.imageView.getHeight()))) {
                    String coverImageUrl = item.getCoverImageUrl(!project.isOfflineMode(), holder.imageView.getWidth(), holder.imageView.getHeight());

                    // A URL starting with http is loaded by Picasso from the network, and any
                    // other value is treated as a local file path.
                    if (coverImageUrl.startsWith("http") || coverImageUrl.startsWith("https")) {
                        Picasso.get().load(coverImageUrl).fit().centerInside().into(holder.imageView);
                    } else {
                        Picasso.get().load(new File(coverImageUrl)).fit().centerInside().into(holder.imageView);
                    }
                }
            });
        }
    }

    /**
     * Looks up the cell's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        final TextView subtitleView;
        final ConstraintLayout relLayout;
        final TWXTopCropImageView imageView;
        final View divider;

        MenuViewHolder(View itemView) {
            super(itemView);
            subtitleView = itemView.findViewById(R.id.menuSubtitleview);
            textView = itemView.findViewById(R.id.menuTextview);
            relLayout = itemView.findViewById(R.id.menuRelativeLayout);
            imageView = itemView.findViewById(R.id.menuImage);
            divider = itemView.findViewById(R.id.menuDivider);
        }

        final TextView textView;
    }

    /**
     * Receives the content item of the row the user tapped.
     */
    public interface MenuItemSelectedListener {
        void menuItemSelected(TWXContentItem contentItem);
    }
}
