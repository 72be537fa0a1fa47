package com.allalin.articlelibrary.data.room.interfaces;

import java.util.Locale;

/**
 * A style that the collection views apply to an item's texts.
 */
public interface TWXIStyle {
    /**
     * Applies a CSS-like text transform: "uppercase", "lowercase" or "capitalize"; any other value
     * leaves the text as it is.
     */
    default String transformString(String text, String transform) {
        if (text == null || transform == null) {
            return text;
        }
        // Transform names match in any letter case; Locale.ROOT keeps that match independent of
        // the device language.
        switch (transform.toLowerCase(Locale.ROOT)) {
            case "uppercase":
                return text.toUpperCase();
            case "lowercase":
                return text.toLowerCase();
            case "capitalize":
                StringBuilder builder = new StringBuilder(text);
                for (int i = 0; i < builder.length(); i++) {
                    // Uppercases the first character and each one after whitespace, leaving the
                    // rest as is: "the eIGER" becomes "The EIGER".
                    if (i == 0 || Character.isWhitespace(builder.charAt(i - 1))) {
                        builder.setCharAt(i, Character.toUpperCase(builder.charAt(i)));
                    }
                }
                return builder.toString();
            default:
                return text;
        }
    }
}
