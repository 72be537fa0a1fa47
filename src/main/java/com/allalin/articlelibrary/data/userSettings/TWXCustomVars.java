/*
 * Singleton that reads a project's custom variables from a private preferences file named
 * "TWXCustomVars." followed by the project id.
 */
package com.allalin.articlelibrary.data.userSettings;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom variables: key/values kept in preferences, one set a project.
 */
public class TWXCustomVars {
    private static final TWXCustomVars instance = new TWXCustomVars();

    public static TWXCustomVars getInstance() {
        return instance;
    }

    /**
     * Returns a new map, empty when the file has no entries; changing it does not write back to
     * the preferences.
     */
    public Map<String, String> all(Context context, String projectId) {
        Map<String, String> variables = new HashMap<>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences("TWXCustomVars." + projectId, Context.MODE_PRIVATE).getAll().entrySet()) {
            // String.valueOf turns every stored type into text; for example, an int 3 becomes "3"
            // and a boolean true becomes "true".
            variables.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return variables;
    }
}
