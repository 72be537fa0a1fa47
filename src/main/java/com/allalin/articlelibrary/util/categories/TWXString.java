package com.allalin.articlelibrary.util.categories;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TWXString {
    /**
     * A key is one or more characters other than braces, so "{}" stays as text and in "{a{b}}"
     * only "{b}" is replaced.
     */
    private static final Pattern KEY = Pattern.compile("\\{([^{}]+)\\}");

    /**
     * Fills each {key} of the text with that key's entry of the library; a key that the library
     * lacks becomes empty. For "{title} - {author}" with title "Spring" and no author: "Spring - ".
     */
    public static String remapString(String text, Map<String, String> library) {
        // A null text gives null.
        if (text == null) {
            return null;
        }
        Matcher matcher = KEY.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = library != null ? library.get(matcher.group(1)) : null;
            // quoteReplacement keeps any $ and \ in a value literal.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : ""));
        }
        return matcher.appendTail(result).toString();
    }
}
