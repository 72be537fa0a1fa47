/*
 * Room entity and Gson model of one content item, also Parcelable so it can be passed between
 * Android components. Server fields map by their snake_case names. last_visit and
 * content_url_string are local state that an object parsed from the server carries only if its
 * JSON does. Besides plain accessors, the class locates the downloaded content file and builds
 * cover URLs with a requested size. writeToParcel and CREATOR use one fixed order: strings, sort
 * order, flags, both maps, then the visit date.
 */
package com.allalin.articlelibrary.data.room.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.allalin.articlelibrary.kits.TWXFileKit;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 * A content item of a collection; last_visit and content_url_string are kept locally.
 */
@Entity(tableName = "items")
public class TWXContentItem implements Parcelable {
    /**
     * Starts as an empty string so a freshly built object has a non-null primary key.
     */
    @PrimaryKey @NonNull public String id = "";
    @SerializedName("project_id") @ColumnInfo(name = "project_id") public String projectId;
    @SerializedName("collection_id") @ColumnInfo(name = "collection_id") public String collectionId;
    @SerializedName("item_style_id") @ColumnInfo(name = "item_style_id") public String itemStyleId;
    /**
     * The DAO queries order a collection's items by this value.
     */
    @SerializedName("sort_order") @ColumnInfo(name = "sort_order") public int sortOrder;
    public String title;
    @SerializedName("content_type") @ColumnInfo(name = "content_type") public String contentType;
    @SerializedName("product_identifier") @ColumnInfo(name = "product_identifier") public String productIdentifier;
    @SerializedName("purchase_title") @ColumnInfo(name = "purchase_title") public String purchaseTitle;
    @SerializedName("purchase_info") @ColumnInfo(name = "purchase_info") public String purchaseInfo;
    @SerializedName("is_free") @ColumnInfo(name = "is_free") public boolean free;
    @SerializedName("has_content") @ColumnInfo(name = "has_content") public boolean hasContent;
    /** Image urls by name; "cover" is the item's cover. */
    @SerializedName("image_library") @ColumnInfo(name = "image_library") public Map<String, String> imageLibrary;
    /** Texts by name, filled into the styles' texts by TWXString.remapString. */
    @SerializedName("text_library") @ColumnInfo(name = "text_library") public Map<String, String> textLibrary;
    /**
     * Stored as epoch milliseconds through DateTypeConverter.
     */
    @SerializedName("last_visit") @ColumnInfo(name = "last_visit") public Date lastVisit;
    /**
     * Added by the 12-to-16 migration, so rows from before it hold NULL.
     */
    @SerializedName("content_url_string") @ColumnInfo(name = "content_url_string") public String contentUrlString;

    public String getId() { return id; }

    public String getCollectionId() { return collectionId; }

    public String getTitle() { return title; }

    public String getContentType() { return contentType; }

    public String getProductIdentifier() { return productIdentifier; }

    public String getPurchaseTitle() { return purchaseTitle; }

    public String getPurchaseInfo() { return purchaseInfo; }

    public boolean isFree() { return free; }

    public void setFree(boolean free) { this.free = free; }

    public boolean isHasContent() { return hasContent; }

    public Map<String, String> getImageLibrary() { return imageLibrary; }

    public Map<String, String> getTextLibrary() { return textLibrary; }

    public void setLastVisit(Date lastVisit) { this.lastVisit = lastVisit; }

    public void setContentUrlString(String contentUrlString) { this.contentUrlString = contentUrlString; }

    /** Whether the item's content has been downloaded into the app's content folder. */
    public boolean isDownloaded(Context context) {
        // Checks only that the file exists, not its size or whether the download finished.
        return getContentFile(context).exists();
    }

    /** Where the item's downloaded content is kept. */
    public File getContentFile(Context context) {
        // The id is appended to TWXFileKit.contentPath as it is, with no separator added here: a
        // path of /x/content/ and id 42 give /x/content/42.
        return new File(TWXFileKit.contentPath(context) + id);
    }

    /**
     * The cover url; online it asks the server for the given size, offline it is the full image
     * that the offline download cached.
     */
    public String getCoverImageUrl(boolean online, int width, int height) {
        // Returns null when there is no image library or no "cover" entry.
        String url = imageLibrary != null ? imageLibrary.get("cover") : null;
        // With no cover, offline, or with a width or height of zero or less, the stored url is
        // returned unchanged.
        if (url == null || !online || width <= 0 || height <= 0) {
            return url;
        }
        // Example: img/c.jpg at 300 by 200 gives img/c.jpg?width=300&height=200, while
        // img/c.jpg?v=2 becomes img/c.jpg?v=2&width=300&height=200.
        return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten strings by index, from id at 0 to contentUrlString at 9; createFromParcel reads them
        // back by the same positions.
        dest.writeStringArray(new String[]{id, projectId, collectionId, itemStyleId, title, contentType,
                productIdentifier, purchaseTitle, purchaseInfo, contentUrlString});
        dest.writeInt(sortOrder);
        // free is at index 0 and hasContent at index 1.
        dest.writeBooleanArray(new boolean[]{free, hasContent});
        // Parcel writes a null map as a marker that readHashMap turns back into null.
        dest.writeMap(imageLibrary);
        dest.writeMap(textLibrary);
        // Date is Serializable, so lastVisit goes through Java serialization, and a null date
        // reads back as null.
        dest.writeSerializable(lastVisit);
    }

    /**
     * Unchecked because readHashMap returns a raw HashMap that is assigned to Map<String, String>.
     */
    @SuppressWarnings("unchecked")
    public static final Creator<TWXContentItem> CREATOR = new Creator<TWXContentItem>() {
        @Override
        public TWXContentItem createFromParcel(Parcel in) {
            TWXContentItem c = new TWXContentItem();
            String[] s = in.createStringArray();
            c.id = s[0]; c.projectId = s[1]; c.collectionId = s[2]; c.itemStyleId = s[3]; c.title = s[4];
            c.contentType = s[5]; c.productIdentifier = s[6]; c.purchaseTitle = s[7]; c.purchaseInfo = s[8];
            c.contentUrlString = s[9];
            c.sortOrder = in.readInt();
            boolean[] b = in.createBooleanArray();
            c.free = b[0];
            c.hasContent = b[1];
            // A null class loader is enough here because the maps hold only strings.
            c.imageLibrary = in.readHashMap(null);
            c.textLibrary = in.readHashMap(null);
            c.lastVisit = (Date) in.readSerializable();
            return c;
        }

        @Override
        public TWXContentItem[] newArray(int size) { return new TWXContentItem[size]; }
    };
}
