/*
 * Room entity for the projects table that Gson also fills from the server's JSON, and that is
 * passed between components as a Parcelable. Fields sent by the server map by their snake_case
 * keys, and setters change the locally kept ones. Parceling writes the fifteen strings as one
 * array, then the two dates as serializables, then the three booleans as one array, and CREATOR
 * reads them back in exactly that order. saveAdvancedFilterLog copies the advancedFilterLog flag
 * into the default shared preferences under ADVANCED_FILTER_LOG.
 */
package com.allalin.articlelibrary.data.room.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A publisher's project, as the application call sends it; owner, last uri, last visit, next full
 * reload, resource etag and entitlement token are kept locally.
 */
@Entity(tableName = "projects")
public class TWXProject implements Parcelable {
    /**
     * Preference key that saveAdvancedFilterLog writes the flag to; it is public, so readers of
     * the preferences can use the same key.
     */
    public static final String ADVANCED_FILTER_LOG = "kPreferenceAdvancedFilterLog";

    /**
     * The empty default satisfies Room's non-null primary key until Gson or createFromParcel
     * assigns the real id.
     */
    @PrimaryKey @NonNull public String id = "";
    public String title;
    public String owner;
    /**
     * Room and Gson match the column name and the JSON key literally, so both must stay exactly as
     * spelled here for existing rows and responses to be read.
     */
    @SerializedName("last_recieved_uri") @ColumnInfo(name = "last_recieved_uri") public String lastRecievedUri;
    @SerializedName("last_visit") @ColumnInfo(name = "last_visit") public Date lastVisit;
    @SerializedName("next_full_reload") @ColumnInfo(name = "next_full_reload") public Date nextFullReload;
    @SerializedName("resource_etag") @ColumnInfo(name = "resource_etag") public String resourceEtag;
    @SerializedName("entitlement_token") @ColumnInfo(name = "entitlement_token") public String entitlementToken;
    @SerializedName("nav_bar_background_color") @ColumnInfo(name = "nav_bar_background_color") public String navBarBackgroundColor;
    @SerializedName("nav_bar_tint_color") @ColumnInfo(name = "nav_bar_tint_color") public String navBarTintColor;
    @SerializedName("nav_bar_foreground_color") @ColumnInfo(name = "nav_bar_foreground_color") public String navBarForegroundColor;
    /**
     * Primitive, so a JSON body without this key leaves it false, and the column is stored as a
     * non-null integer.
     */
    @SerializedName("offline_mode") @ColumnInfo(name = "offline_mode") public boolean offlineMode;
    @SerializedName("privacy_policy_url") @ColumnInfo(name = "privacy_policy_url") public String privacyPolicyUrl;
    @SerializedName("privacy_policy_button_title") @ColumnInfo(name = "privacy_policy_button_title") public String privacyPolicyButtonTitle;
    @SerializedName("supports_entitlements") @ColumnInfo(name = "supports_entitlements") public boolean supportsEntitlements;
    @SerializedName("entitlements_login_title") @ColumnInfo(name = "entitlements_login_title") public String entitlementsLoginTitle;
    @SerializedName("entitlements_logout_title") @ColumnInfo(name = "entitlements_logout_title") public String entitlementsLogoutTitle;
    @SerializedName("entitlements_login_description") @ColumnInfo(name = "entitlements_login_description") public String entitlementsLoginDescription;
    @SerializedName("entitlements_logout_description") @ColumnInfo(name = "entitlements_logout_description") public String entitlementsLogoutDescription;
    /**
     * Read from the server, but it reaches the preferences only when saveAdvancedFilterLog is
     * called.
     */
    @SerializedName("advanced_filter_log") @ColumnInfo(name = "advanced_filter_log") public boolean advancedFilterLog;

    public String getId() { return id; }

    public String getTitle() { return title; }

    public String getOwner() { return owner; }

    public void setOwner(String owner) { this.owner = owner; }

    public String getLastRecievedUri() { return lastRecievedUri; }

    public void setLastRecievedUri(String lastRecievedUri) { this.lastRecievedUri = lastRecievedUri; }

    public Date getLastVisit() { return lastVisit; }

    public void setLastVisit(Date lastVisit) { this.lastVisit = lastVisit; }

    public Date getNextFullReload() { return nextFullReload; }

    public void setNextFullReload(Date nextFullReload) { this.nextFullReload = nextFullReload; }

    public String getResourceEtag() { return resourceEtag; }

    public void setResourceEtag(String resourceEtag) { this.resourceEtag = resourceEtag; }

    public String getEntitlementToken() { return entitlementToken; }

    public void setEntitlementToken(String entitlementToken) { this.entitlementToken = entitlementToken; }

    /**
     * True only for a non-null, non-empty token; for example, a null token gives false and so does
     * "".
     */
    public boolean hasEntitlementToken() { return entitlementToken != null && !entitlementToken.isEmpty(); }

    public boolean supportsEntitlements() { return supportsEntitlements; }

    public String getNavBarBackgroundColor() { return navBarBackgroundColor; }

    public void setNavBarBackgroundColor(String color) { this.navBarBackgroundColor = color; }

    public String getNavBarTintColor() { return navBarTintColor; }

    public void setNavBarTintColor(String color) { this.navBarTintColor = color; }

    public String getNavBarForegroundColor() { return navBarForegroundColor; }

    public void setNavBarForegroundColor(String color) { this.navBarForegroundColor = color; }

    public boolean isOfflineMode() { return offlineMode; }

    public String getPrivacyPolicyUrl() { return privacyPolicyUrl; }

    public String getPrivacyPolicyButtonTitle() { return privacyPolicyButtonTitle; }

    public String getEntitlementsLoginTitle() { return entitlementsLoginTitle; }

    public String getEntitlementsLogoutTitle() { return entitlementsLogoutTitle; }

    public String getEntitlementsLoginDescription() { return entitlementsLoginDescription; }

    public String getEntitlementsLogoutDescription() { return entitlementsLogoutDescription; }

    /** Keeps the project's advanced filter log setting in the app's preferences. */
    public void saveAdvancedFilterLog(Context context) {
        // apply() commits to memory at once and writes to disk in the background, so a read right
        // after this already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ADVANCED_FILTER_LOG, advancedFilterLog).apply();
    }

    /**
     * No file descriptors are written to the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The index order here is the contract with createFromParcel: index 0 is id and index 14
        // is entitlementsLogoutDescription. A new string field must be appended here and read at
        // the same index there.
        dest.writeStringArray(new String[]{id, title, owner, lastRecievedUri, resourceEtag, entitlementToken,
                navBarBackgroundColor, navBarTintColor, navBarForegroundColor, privacyPolicyUrl, privacyPolicyButtonTitle,
                entitlementsLoginTitle, entitlementsLogoutTitle, entitlementsLoginDescription, entitlementsLogoutDescription});
        // The dates go separately as Serializable objects, and a null date is written as null;
        // they must be read back in the same order, lastVisit first.
        dest.writeSerializable(lastVisit);
        dest.writeSerializable(nextFullReload);
        // The booleans go last, in the order offlineMode, supportsEntitlements, advancedFilterLog,
        // which matches b[0] to b[2] on the read side.
        dest.writeBooleanArray(new boolean[]{offlineMode, supportsEntitlements, advancedFilterLog});
    }

    /**
     * Rebuilds a project by reading the three blocks (strings, dates, booleans) in the order that
     * writeToParcel wrote them.
     */
    public static final Creator<TWXProject> CREATOR = new Creator<TWXProject>() {
        @Override
        public TWXProject createFromParcel(Parcel in) {
            TWXProject p = new TWXProject();
            // The array's length and order come from writeToParcel; an array shorter than 15 would
            // throw when s[14] is read.
            String[] s = in.createStringArray();
            p.id = s[0]; p.title = s[1]; p.owner = s[2]; p.lastRecievedUri = s[3]; p.resourceEtag = s[4];
            p.entitlementToken = s[5]; p.navBarBackgroundColor = s[6]; p.navBarTintColor = s[7];
            p.navBarForegroundColor = s[8]; p.privacyPolicyUrl = s[9]; p.privacyPolicyButtonTitle = s[10];
            p.entitlementsLoginTitle = s[11]; p.entitlementsLogoutTitle = s[12];
            p.entitlementsLoginDescription = s[13]; p.entitlementsLogoutDescription = s[14];
            // Cast back to Date; a null written for a missing date reads back as null.
            p.lastVisit = (Date) in.readSerializable();
            p.nextFullReload = (Date) in.readSerializable();
            boolean[] b = in.createBooleanArray();
            p.offlineMode = b[0];
            p.supportsEntitlements = b[1];
            p.advancedFilterLog = b[2];
            return p;
        }

        @Override
        public TWXProject[] newArray(int size) { return new TWXProject[size]; }
    };
}
