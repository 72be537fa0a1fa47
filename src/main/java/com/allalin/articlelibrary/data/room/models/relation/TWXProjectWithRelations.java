package com.allalin.articlelibrary.data.room.models.relation;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXCustomFont;
import com.allalin.articlelibrary.data.room.models.TWXDuration;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of the application call: a project with everything it holds.
 */
public class TWXProjectWithRelations {
    /**
     * Gson matches fields without SerializedName by their Java name, so renaming one stops it from
     * being read. Any part missing from the JSON stays null, lists included.
     */
    public TWXProject project;
    public Entitlements entitlements;
    public List<TWXDuration> durations;
    public List<TWXCustomFont> fonts;
    @SerializedName("collection_styles") public List<TWXCollectionStyle> collectionStyles;
    public List<TWXCollection> collections;
    @SerializedName("item_styles") public List<TWXItemStyle> itemStyles;
    public List<TWXContentItem> items;

    /** The entitlements sign-in state that the server knows for the request's token. */
    public static class Entitlements {
        /**
         * Null when the JSON gives no token.
         */
        public String token;

        public String getToken() { return token; }
    }
}
