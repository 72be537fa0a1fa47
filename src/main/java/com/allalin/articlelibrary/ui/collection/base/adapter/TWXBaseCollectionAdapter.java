package com.allalin.articlelibrary.ui.collection.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXCustomFont;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;
import com.allalin.articlelibrary.util.categories.TWXString;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import needle.Needle;

/**
 * Cells of a collection's items, each with its styled title and its cover; subclasses load the
 * items and lay them out.
 */
public abstract class TWXBaseCollectionAdapter extends RecyclerView.Adapter<TWXBaseCollectionAdapter.CellViewHolder> {
    protected final String tag;
    protected final TWXProject project;
    protected final Context context;
    protected final CollectionAdapterListener listener;
    protected TWXCollection collection;
    protected RecyclerView recyclerView;
    protected List<TWXCustomFont> fonts;
    /**
     * Starts empty so that getItemCount works before the first setItems.
     */
    private List<TWXContentItemWithRelation> items = new ArrayList<>();

    public TWXBaseCollectionAdapter(String tag, TWXProject project, Context context, CollectionAdapterListener listener) {
        this.tag = tag;
        this.project = project;
        this.context = context;
        this.listener = listener;
    }

    /**
     * True lets every content type through processContentItems.
     */
    protected abstract boolean allowWebContent();

    protected abstract TWXIStyle getStyle(TWXContentItemWithRelation contentItemWithRelation);

    /**
     * Receives the filtered items on the main thread.
     */
    protected abstract void preparingContentItemsAreDone(List<TWXContentItemWithRelation> newItems);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Leaves out web content (what the detail pages show in the web viewer) unless it is allowed,
     * then hands the items over on the main thread.
     */
    protected void processContentItems(List<TWXContentItemWithRelation> contentItems) {
        List<TWXContentItemWithRelation> prepared = new ArrayList<>();
        for (TWXContentItemWithRelation itemWithRelation : contentItems) {
            // String.valueOf turns a missing type into "null", which is dropped unless web content
            // is allowed, rather than failing.
            String type = String.valueOf(itemWithRelation.item.getContentType()).toLowerCase();
            // Articles, images and movies are always kept; every other type needs allowWebContent.
            if (allowWebContent() || type.equals("indesign-article") || type.equals("image") || type.equals("movie")) {
                prepared.add(itemWithRelation);
            }
        }
        // The filtering may run off the main thread; the result is handed over on the main thread,
        // where the adapter and its views may be changed.
        Needle.onMainThread().execute(() -> preparingContentItemsAreDone(prepared));
    }

    public void setItems(List<TWXContentItemWithRelation> items) {
        // The list is kept as given, and every cell is redrawn.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CellViewHolder(LayoutInflater.from(context).inflate(R.layout.collection_item_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {
        TWXContentItemWithRelation itemWithRelation = items.get(position);
        TWXContentItem item = itemWithRelation.item;
        TWXIStyle style = getStyle(itemWithRelation);
        // Only a TWXItemStyle has a TOC style; without one the cell shows the plain title.
        TWXItemStyle.TWXTocStyle tocStyle = style instanceof TWXItemStyle ? ((TWXItemStyle) style).getTocStyle() : null;

        // The TOC title template's {keys} are filled from the item's text library, then
        // transformed as the style says.
        holder.titleView.setText(tocStyle != null ? style.transformString(TWXString.remapString(tocStyle.getTocTitleText(), item.getTextLibrary()), tocStyle.getTocTitleTextTransform()) : item.getTitle());
        // The tag tells the listener which adapter the tap came from.
        holder.itemView.setOnClickListener(view -> listener.onItemTapped(item, tag));

        // Posted so that the cover url is sized for the laid-out cell.
        holder.imageView.post(() -> {
            String url = item.getCoverImageUrl(!project.isOfflineMode(), holder.imageView.getWidth(), holder.imageView.getHeight());
            // An empty url loads nothing, so a reused cell keeps the image it had; a url not
            // starting with http is read as a local file.
            if (!TextUtils.isEmpty(url)) {
                (url.startsWith("http") ? Picasso.get().load(url) : Picasso.get().load(new File(url))).fit().centerCrop().into(holder.imageView);
            }
        });
    }

    /**
     * Holds the cover and title views of one cell.
     */
    public static class CellViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleView;

        CellViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.cellImage);
            titleView = itemView.findViewById(R.id.cellTitle);
        }
    }

    public interface CollectionAdapterListener {
        /** The adapter shows this many items now; tag tells which adapter it is. */
        void onNewSize(int size, boolean reload, String tag);

        void onItemTapped(TWXContentItem contentItem, String tag);
    }
}
