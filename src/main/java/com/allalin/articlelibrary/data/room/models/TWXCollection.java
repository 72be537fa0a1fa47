/*
 * Room entity and Gson model of one collection, also Parcelable so it can be passed between
 * Android components. Gson and Room use the same snake_case names for its fields. writeToParcel
 * packs the six strings into one array and the two flags into another. CREATOR reads them back by
 * position, so both sides must keep the same order.
 */
package com.allalin.articlelibrary.data.room.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A collection of a project; is_offline is kept locally once its items are downloaded.
 */
@Entity(tableName = "collections")
public class TWXCollection implements Parcelable {
    /**
     * Starts as an empty string so a freshly built object has a non-null primary key.
     */
    @PrimaryKey @NonNull public String id = "";
    @SerializedName("project_id") @ColumnInfo(name = "project_id") public String projectId;
    public String title;
    @SerializedName("product_identifier") @ColumnInfo(name = "product_identifier") public String productIdentifier;
    @SerializedName("purchase_title") @ColumnInfo(name = "purchase_title") public String purchaseTitle;
    @SerializedName("purchase_info") @ColumnInfo(name = "purchase_info") public String purchaseInfo;
    @SerializedName("is_free") @ColumnInfo(name = "is_free") public boolean free;
    /**
     * Local download state; a server object replaces it on insert unless its JSON carries the
     * flag.
     */
    @SerializedName("is_offline") @ColumnInfo(name = "is_offline") public boolean offline;

    public String getId() { return id; }

    public String getTitle() { return title; }

    public String getProductIdentifier() { return productIdentifier; }

    public String getPurchaseTitle() { return purchaseTitle; }

    public String getPurchaseInfo() { return purchaseInfo; }

    public boolean isFree() { return free; }

    public void setFree(boolean free) { this.free = free; }

    public void setOffline(boolean offline) { this.offline = offline; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fixed positions: id 0, projectId 1, title 2, productIdentifier 3, purchaseTitle 4,
        // purchaseInfo 5.
        dest.writeStringArray(new String[]{id, projectId, title, productIdentifier, purchaseTitle, purchaseInfo});
        // free is at index 0 and offline at index 1.
        dest.writeBooleanArray(new boolean[]{free, offline});
    }

    public static final Creator<TWXCollection> CREATOR = new Creator<TWXCollection>() {
        @Override
        public TWXCollection createFromParcel(Parcel in) {
            TWXCollection c = new TWXCollection();
            String[] s = in.createStringArray();
            // A new field must take the same index here and in writeToParcel, or values shift into
            // the wrong fields.
            c.id = s[0]; c.projectId = s[1]; c.title = s[2]; c.productIdentifier = s[3]; c.purchaseTitle = s[4]; c.purchaseInfo = s[5];
            boolean[] b = in.createBooleanArray();
            c.free = b[0];
            c.offline = b[1];
            return c;
        }

        @Override
        public TWXCollection[] newArray(int size) { return new TWXCollection[size]; }
    };
}
