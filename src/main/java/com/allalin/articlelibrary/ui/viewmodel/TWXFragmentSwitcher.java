package com.allalin.articlelibrary.ui.viewmodel;

import android.os.Bundle;

/**
 * The activity that hosts the dialog screens: shows another screen (0 settings, 2 login, 5 web
 * view) with the given arguments, and sets the title.
 */
public interface TWXFragmentSwitcher {
    /**
     * The tag names the screen's back stack entry; the bundle may be null.
     */
    void switchFragment(int type, String tag, Bundle bundle);

    void updateTitle(String title);
}
